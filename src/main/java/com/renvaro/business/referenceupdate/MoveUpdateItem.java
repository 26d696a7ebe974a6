/*
 * Turns a downloaded manifest item into instructions that move the file from the download
 * directory to the same relative name under the resources directory; for a replacement, a
 * deleteforreplace instruction for the existing resource, looked up by its version-stripped name,
 * is written before the move.
 */
package com.renvaro.business.referenceupdate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.referencedata.ManifestItem;

/**
 * A file move item from the update manifest.
 */
public class MoveUpdateItem extends FileDownload {

	/**
	 * Creates a MoveUpdate file request for the given manifest item and
	 * session.
	 * 
	 * @param item
	 *            Manifest item.
	 * @param session
	 *            Update session.
	 */
	public MoveUpdateItem(ManifestItem item, RetrievalState session) {
		super(item, session);
	}

	@Override
	protected File getItemFile() {
		return resolveWithin(UpdateContext.getDownloadDirectory(), this.getItem().getFileName());
	}

	@Override
	protected String getKey() {
		return ResourceFileManager.stripVersion(this.getItem().getFileName());
	}

	@Override
	protected File getTargetFile() {
		return resolveWithin(ResourceFileManager.getResourcesDirectory(), this.getItem().getFileName());
	}

	/**
	 * Both paths are compared in canonical form, with a trailing separator on the base so a
	 * sibling such as "res2" cannot pass as inside "res". For example, base /data/res and name
	 * "../x" give /data/x, which does not start with "/data/res/", so an IllegalArgumentException
	 * is thrown; an IOException during resolution is rethrown the same way.
	 */
	private static File resolveWithin(File base, String name) {
		File file = new File(base, name);
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("File name is outside its directory: " + name);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Unable to resolve file name: " + name, e);
		}
		return file;
	}

	@Override
	protected File getReplaceFile() throws FileNotFoundException {
		return ResourceFileManager.resolveResource(ResourceFileManager.stripVersion(this.getItem().getFileName()));
	}

	@Override
	protected void writeCommand(Writer stream) throws IOException {
		stream.write(this.formatCommand("move", this.getItemFile(), this.getTargetFile()));
	}

	@Override
	protected void writeReplaceCommand(Writer stream) throws IOException {
		// Uses multiple instructions
		stream.write(this.formatCommand("deleteforreplace", this.getReplaceFile()));
		this.writeCommand(stream);
	}
}
