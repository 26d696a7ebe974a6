/*
 * Writes a delete command for a launch widget manifest item. Before the target path is resolved,
 * the item's file name is checked against the launch widget directory, and a name that climbs out
 * of it aborts the write with an IllegalArgumentException.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.referencedata.ManifestItem;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class LaunchWidgetFileDeletion extends FileDeletion {

	private File getTargetFile() {
		within(new File(ResourceFileManager.getLaunchWidgetDirectory(), "."), new File(ResourceFileManager.getLaunchWidgetDirectory(), this.getItem().getFileName()));
		return ResourceFileManager.getLaunchWidgetPath(this.getItem().getFileName());
	}
	
	/**
	 * Compares canonical paths, with a separator appended to the base, so a sibling directory
	 * sharing the prefix cannot pass as inside; an IOException becomes an
	 * IllegalArgumentException.
	 */
	private static File within(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException(String.format("File '%s' lies outside '%s'", file.getPath(), base.getPath()));
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return file;
	}

	public LaunchWidgetFileDeletion(ManifestItem item, RetrievalState verifier) {
		super(item, verifier);
	}
	
	@Override
	protected void writeCommand(Writer writer) throws IOException {
		writer.write(formatCommand("delete", getTargetFile()));
	}

}
