/*
 * Holds the manifest item and checksum verifier shared by every download and deletion, and formats
 * the tab-separated command lines they write.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

abstract class FileOperation {

	private ManifestItem item;
	private RetrievalState verifier;
	
	public ManifestItem getItem() {
		return this.item;
	}
	
	public RetrievalState getVerifier() {
		return this.verifier;
	}
	
	protected FileOperation(ManifestItem item, RetrievalState verifier) {
		this.item = item;
		this.verifier = verifier;
	}
	
	/**
	 * Produces command, tab, path, tab, path and a newline, e.g. "move\t/a/x\t/b/x\n"; paths are
	 * written as given, not canonicalised.
	 */
	protected String formatCommand(String command, File f1, File f2) {
		return String.format("%1$s\t%2$s\t%3$s\n", command, f1.getPath(), f2.getPath());
	}
	
	protected String formatCommand(String command, File f) {
		return String.format("%1$s\t%2$s\n", command, f.getPath());
	}
	
	abstract void writeTo(Writer writer) throws IOException;
	
}
