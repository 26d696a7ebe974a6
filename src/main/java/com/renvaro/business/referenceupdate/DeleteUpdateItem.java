package com.renvaro.business.referenceupdate;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.referencedata.ManifestItem;

/**
 * A file deletion item from the update manifest.
 */
public class DeleteUpdateItem extends FileDeletion {
	/**
	 * Gets the path to the (latest) resource file described by this request.
	 */
	private File getFile() {
		return ResourceFileManager.getResourcePath(getItem().getFileName());
	}

	/**
	 * Creates a DeleteUpdateItem file deletion request for the given manifest item.
	 * 
	 * @param item
	 *            Manifest item.
	 */
	public DeleteUpdateItem(ManifestItem item, RetrievalState session) {
		super(item, session);
	}

	/**
	 * Writes this file request to the given stream.
	 */
	@Override
	protected void writeCommand(Writer stream) throws IOException {
		// Any ".." segment, split on either slash, is rejected so the delete command never names a
		// file outside the resource directory. Nothing is written in that case.
		for (String segment : getItem().getFileName().split("[/\\\\]")) {
			if ("..".equals(segment)) {
				throw new IOException("File name is outside the resource directory: " + getItem().getFileName());
			}
		}
		stream.write(this.formatCommand("delete", this.getFile()));
	}
}
