/*
 * Base for operations that write a deletion command for a manifest item; writeTo only delegates to
 * the subclass's writeCommand. The create factory picks the subclass from the item's file type.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;

import java.io.IOException;
import java.io.Writer;

public abstract class FileDeletion extends FileOperation {
	
	protected FileDeletion(ManifestItem item, RetrievalState verifier) {
		super(item, verifier);
	}
	
	/**
	 * Database maps to DatabaseFileDeletion, Resource to DeleteUpdateItem and LaunchWidget to
	 * LaunchWidgetFileDeletion; Binary and any other file type throw IllegalArgumentException.
	 */
	static FileDeletion create(ManifestItem item, RetrievalState verifier) {
		if (item.getFileType() == FileType.Binary) {
			throw new IllegalArgumentException("Cannot create FileDeletion: Binary FileType is not supported");
		}
			
		FileDeletion update;
		
		if (item.getFileType() == FileType.Database) {
			update = new DatabaseFileDeletion(item, verifier);
		} else if (item.getFileType() == FileType.Resource) {
			update = new DeleteUpdateItem(item, verifier);
		} else if (item.getFileType() == FileType.LaunchWidget) {
			update = new LaunchWidgetFileDeletion(item, verifier);
		} else {
			throw new IllegalArgumentException(String.format("Cannot create FileDeletion: unknown FileType '%s'", item.getFileType().name()));
		}
		
		return update;
	}
	
	@Override
	void writeTo(Writer writer) throws IOException {		
		this.writeCommand(writer);		
	}
	
	protected abstract void writeCommand(Writer writer) throws IOException;
}
