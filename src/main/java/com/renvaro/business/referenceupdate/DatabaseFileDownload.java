/*
 * Downloads a database manifest item into the download directory and later writes the move command
 * that places it in the databases directory. The paths of the downloaded file and its companion
 * '.checksum' file are fixed in the constructor and checked to stay inside the download directory.
 * When the checksum file holds the manifest checksum, isUpToDate skips the download without
 * rereading the data, and onCompleted writes that file after each download so later runs can take
 * the shortcut. For an update, a deleteforreplace line for the current database file precedes the
 * move line.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.FileUtils;
import com.renvaro.common.StringUtils;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.referencedata.ManifestItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

public class DatabaseFileDownload extends FileDownload {
	
	private File itemFile;
	private File checksumFile;
	
	public DatabaseFileDownload(ManifestItem item, RetrievalState verifier) {
		super(item, verifier);
		
		File downloadDirectory = new File(UpdateContext.getDownloadDirectory(), ".");
		// Both paths are built once, so a file name that escapes the download directory makes
		// construction itself fail with IllegalArgumentException.
		this.itemFile = within(downloadDirectory, new File(UpdateContext.getDownloadDirectory(), this.getItem().getFileName()));
		this.checksumFile = within(downloadDirectory, new File(UpdateContext.getDownloadDirectory(), StringUtils.concat(new CharSequence[]{this.getItem().getFileName(), ".checksum"})));
	}
	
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
	
	@Override
	protected File getItemFile() {
		return this.itemFile;
	}

	@Override
	protected String getKey() {
		// The request key is the file name with its version removed by
		// ResourceFileManager.stripVersion.
		return ResourceFileManager.stripVersion(this.getItem().getFileName());
	}
	
	@Override
	protected boolean isUpToDate() throws IOException, NoSuchAlgorithmException {
		if (this.checksumFile.exists()) {
			String existingChecksum;
			existingChecksum = FileUtils.readText(this.checksumFile);
			boolean upToDate;

			if (existingChecksum.equals(getItem().getChecksum())) {
				super.addProgress(getItem().getTransportSize());
				upToDate = true;
			} else {
				// On a stale checksum both files are deleted and false is returned, so download
				// fetches the item again from nothing.
				this.checksumFile.delete();
				this.itemFile.delete();
				upToDate = false;
			}
			
			return upToDate;
		} else {
			return super.isUpToDate();
		}		
	}
	
	@Override
	protected File getTargetFile() {
		return within(new File(ResourceFileManager.getDatabasesDirectory(), "."), new File(ResourceFileManager.getDatabasesDirectory(), this.getItem().getFileName()));
	}
	
	@Override
	protected File getReplaceFile() throws FileNotFoundException {
		return ResourceFileManager.getDatabaseFile(ResourceFileManager.stripVersion(this.getItem().getFileName()));
	}
	
	@Override
	protected void onCompleted() throws IOException {
		if (!this.checksumFile.exists()) {
			FileUtils.writeText(this.checksumFile, this.getItem().getChecksum());			
		}
	}
	
	@Override
	protected void writeCommand(Writer writer) throws IOException {
		writer.write(formatCommand("move", this.itemFile, this.getTargetFile()));
	}

	@Override
	protected void writeReplaceCommand(Writer writer) throws IOException {
		writer.write(formatCommand("deleteforreplace", this.getReplaceFile()));
		this.writeCommand(writer);
	}

}
