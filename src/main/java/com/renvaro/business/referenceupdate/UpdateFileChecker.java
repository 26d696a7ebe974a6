/*
 * Update rule tested per manifest item by file type and base name through the four abstract
 * checks.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.FileType;

public abstract class UpdateFileChecker {
	public abstract boolean isActive();

	public abstract boolean isOptional();

	public abstract boolean accepts(FileType fileType, String fileName);

	public abstract boolean rejects(FileType fileType, String fileName);
}
