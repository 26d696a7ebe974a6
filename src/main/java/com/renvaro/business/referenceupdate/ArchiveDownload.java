package com.renvaro.business.referenceupdate;

import android.util.Log;

import com.renvaro.common.FileUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.ReferenceDataDownload;
import com.renvaro.business.requests.ReferenceItemDownload;
import com.renvaro.business.requests.ReferencePagedDownload;
import com.renvaro.business.R;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.referencedata.CompositeManifestItem;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestAction;
import com.renvaro.services.referencedata.ManifestItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a set of reference items as one ZIP archive. It fetches the archive manifest, then
 * downloads the archive whole or in resumable blocks. It verifies the archive and each file in it,
 * copies the files to the download directory and records move commands for them.
 */
public class ArchiveDownload extends FileDownload
{
	private List<String> instructions = new ArrayList<String>();
	private ManifestItem manifest = null;

	@Override
	public ManifestItem getItem()
	{
		// Always the composite archive item passed to the constructor.
		return this.getArchiveItem();
	}
	
	/**
	 * Initializes an instance of ArchiveDownload
	 * @param archiveItem The archive file to download 
	 */
	public ArchiveDownload(CompositeManifestItem archiveItem, RetrievalState state)
	{
		super(archiveItem, state);
	}

	/** {@inheritDoc} */
	@Override
	public void download() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException
	{
		Log.v("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: *** Getting archive item"));

		this.downloadItem();

		this.onCompleted();
	}
	
	/** Gets the archiveItem data file */
	public CompositeManifestItem getArchiveItem() { return (CompositeManifestItem)super.getItem(); }

	// MULTIPLE ITEMS DOWNLOAD METHODS

	private void downloadItem() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException
	{
		try
		{
			// An unknown item ends the download without error, so download() still goes on to
			// onCompleted.
			this.requestManifest();
		}
		catch (UnknownReferenceDataItemException ex)
		{
			// Do nothing, an unknown item is skipped
		}

	}

	/**
	 * Requests the archive manifest and then downloads the archive itself
	 */
	private void requestManifest() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, InvalidDataException, IOException, NoSuchAlgorithmException
	{
		ReferenceItemDownload retrieval = null;
		
		try
		{
			AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Requesting archive of " + this.getArchiveItem().getItems().size() + " items");
			
			retrieval = new ReferenceItemDownload(this.getArchiveItem().getItems());
	        CommsScheduler.Instance.send2(retrieval);

	        // Handle a cancellation if we are cancelled
	        if (retrieval.isCancelled())
	            throw new DownloadCancelledException();

	        // Report a failure
	        if (!retrieval.isSucceeded())
	        {
	            Throwable t = retrieval.getException();
	            if (t != null && t instanceof ServiceFaultException)
	            {
	                ServiceFaultException ex = (ServiceFaultException)t;
	                // Fault codes 56004 and 56000 are treated as an unknown item and 50012 as
	                // archives not being supported; any other fault falls through to a download
	                // failure.
	                if (ex.getFault().getCode() == 56004
	                    || ex.getFault().getCode() == 56000)
	                {
	                    throw new UnknownReferenceDataItemException();
	                }
	                else if (ex.getFault().getCode() == 50012)
						throw new ArchivesNotSupportedException("Ref data as an archive not supported by the server");
	            }

	            String message = String.format(AppContext.getContext().getString(R.string.business_download_failed_exception_message), this.getArchiveItem().getFileName());
	            AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Error, t, message);

	            // Whether the failure may be retried is taken from the request.
	            throw new DownloadFailedException(message, t, retrieval.isExceptionRecoverable());
	        }

	        AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Archive manifest successfully retrieved");
	        
			// The data that is returned is a manifest of the ZIP file contents, we need to get the ZIP
			this.manifest = retrieval.getResult();

			// Runs inside the try, so the manifest request stays open until the archive download
			// has finished and is closed in finally.
			this.downloadArchive();
		}
		finally
		{
			if (retrieval != null)
				retrieval.close();
		}
	}

    /**
     * Transport sizes above 131072 bytes are downloaded in blocks, which can resume after an
     * interruption; this threshold matches maxItemSize in downloadInBlocks.
     */
    private void downloadArchive() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, InvalidDataException, IOException, NoSuchAlgorithmException
	{
		// If the file size is bigger than a set limit then we're going to
		// download in chunks. So, we're going to download locally and verify
		// the file when everything has been downloaded.
		if(this.manifest.getTransportSize() > 131072)
		{
			this.downloadInBlocks();
		}
		// If the file is within our limits we request all the content and
		// write the local file using the whole bytes
		else
		{
			this.downloadWhole2();
		}
	}

	/**
	 * Downloads into archive.part. That file is kept when a block is cancelled or fails, so a
	 * later run resumes from the whole blocks already on disk. It is deleted after success, for an
	 * unknown item, or for invalid data.
	 */
	private void downloadInBlocks() throws DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException
	{
		Log.i("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: Downloading archive in blocks"));

		File partFile = archivePartFile();

		// Work out our block size in B, not MB. 
		int maxItemSize = 131072;
		int fileSize = this.manifest.getTransportSize();
		int total = fileSize;
		int blockLength = 0;
		int lastBlockLength = 0;
		int blockCount = 0;

		// Splits the size into equal blocks of at most 131072 bytes, with the remainder of the
		// division added to the last block. For 300001 bytes: 3 blocks of 100000, the last one
		// 100001. For 262144 bytes: 2 blocks of 131072. Only sizes above 131072 reach here, so
		// there are always at least two blocks.
		blockCount = total / maxItemSize;
		blockLength = maxItemSize;
		if (total % maxItemSize > 0)
		{
			blockCount++;
			blockLength = total / blockCount;
			int finalBlockLength = blockLength * (blockCount - 1);
			lastBlockLength = total - finalBlockLength;
		}
		else
			lastBlockLength = maxItemSize;

		try
		{
			// Create the part file if it doesn't exist yet
			if (!partFile.exists())
			{
				if (!partFile.getParentFile().exists())
					partFile.getParentFile().mkdirs();

				partFile.createNewFile();
			}

			// Split the content in to chunks - write to the local ZIP file
			if (partFile.length() < this.manifest.getTransportSize())
				this.downloadBlocks(partFile, blockCount, blockLength, lastBlockLength);

			// Also reached when the part file was already at full size, in which case nothing is
			// fetched again.
			byte[] data = FileUtils.readBytes(partFile);
			this.verifyAndExtract(data);

			// Delete the part file
			if (partFile.exists())
				partFile.delete();
		}
		catch (UnknownReferenceDataItemException ex)
		{
			// If the file isn't known then delete the part file and continue as normal
			if (partFile.exists())
				partFile.delete();
		}
		catch (InvalidDataException ex)
		{
			// Invalid data must not be reused, so delete the part file before reporting
			if (partFile.exists())
				partFile.delete();
			throw ex;
		}
	}

	/**
	 * Actually downloads each block of the archive file
	 */
	private void downloadBlocks(File zipFile, int blockCount, int blockLength, int lastBlockLength) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, IOException
	{
		FileOutputStream fileOutput = null;
		ReferencePagedDownload retrieval = null;

		try
		{
			int i = 0;

			// Resuming relies on the file holding only whole blocks. A length that is not a
			// multiple of blockLength means a partly written block, so everything is discarded.
			// For 200000 bytes with blockLength 100000, downloading resumes at block index 2,
			// offset 200000.
			int fileLength = (int)zipFile.length();
			if (fileLength > 0 && fileLength % blockLength > 0)
			{
				Log.i("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: Downloaded archive data (%d bytes) is not a multiple of the block length (%d) so discarding data", fileLength, blockLength));

				// Re-create the file
				zipFile.delete();
				zipFile.createNewFile();
			}
			else
			{
				// Work out if we have any part of the file downloaded already - it is possible that someone
				// closed the app in the middle of a DL
				i = (int) zipFile.length() / blockLength;
			}

			// Append to whatever has already been downloaded
			fileOutput = new FileOutputStream(zipFile, true);

			// One request object is reused for every block; only its offset and size change.
			retrieval = new ReferencePagedDownload(this.getArchiveItem().getItems());
			boolean isLastBlock;
			do
			{
				// The last block length needed to be set so we can calculate the correct block size
				isLastBlock = (i == blockCount - 1);
				// setPage takes a byte offset, not a page number.
				retrieval.setPage(blockLength * i);
				retrieval.setPageSize(isLastBlock ? lastBlockLength : blockLength);

				Log.v("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: downloading archive block %1$d of %2$d (%3$d bytes) at offset %4$d", i + 1, blockCount, retrieval.getPageSize(), retrieval.getPage()));

				byte[] data = this.downloadBlock(retrieval);

				// Blocks are appended in order, so the file length stays a multiple of blockLength
				// until the last block is written.
				fileOutput.write(data);
				i++;
			} while (!isLastBlock);
		}
		finally
		{
			try
			{
				if (retrieval != null)
					retrieval.close();
			}
			finally
			{
				// Nested finally so the file stream is still closed if closing the request throws.
				if (fileOutput != null)
					fileOutput.close();
			}
		}
	}

	/**
	 * Actually downloads the next block in the archive
	 */
	private byte[] downloadBlock(ReferencePagedDownload retrieval) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException
	{
		byte[] result = null;

		CommsScheduler.Instance.send2(retrieval);

		// Handle a cancellation if we are cancelled
		if (retrieval.isCancelled())
			throw new DownloadCancelledException();

		// Progress counts the requested page size, not the number of bytes actually returned.
		if (retrieval.isSucceeded())
		{
			// Add the progress
			this.addProgress(retrieval.getPageSize());

			// Get the downloaded data
			result = retrieval.getResult();
		}
		else
		{
			Throwable t = retrieval.getException();
			if (t != null && t instanceof ServiceFaultException)
			{
				// Unlike the manifest request, fault 50012 is not mapped here and ends as a
				// download failure.
				ServiceFaultException ex = (ServiceFaultException)t;
				if (ex.getFault().getCode() == 56004
					|| ex.getFault().getCode() == 56000)
				{
					throw new UnknownReferenceDataItemException();
				}
			}

			String message = String.format(AppContext.getContext().getString(R.string.business_download_failed_exception_message), this.getArchiveItem().getFileName());
			AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Error, t, message);

			throw new DownloadFailedException(message, t, retrieval.isExceptionRecoverable());
		}

		return result;
	}

	/**
	 * Single request for archives of at most 131072 bytes; the whole archive is held in memory
	 * before verification.
	 */
	private void downloadWhole2() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, InvalidDataException, IOException, NoSuchAlgorithmException
	{
		ReferenceDataDownload retrieval = null;

		try
		{
			retrieval = new ReferenceDataDownload(this.getArchiveItem().getItems());
	        CommsScheduler.Instance.send2(retrieval);

	        // Handle a cancellation if we are cancelled
	        if (retrieval.isCancelled())
	            throw new DownloadCancelledException();

	        // Report a failure
	        if (!retrieval.isSucceeded())
	        {
	            Throwable t = retrieval.getException();
	            if(t != null && t instanceof ServiceFaultException)
	            {
	                ServiceFaultException ex = (ServiceFaultException)t;
	                if (ex.getFault().getCode() == 56004
	                    || ex.getFault().getCode() == 56000)
						throw new UnknownReferenceDataItemException();
					else if(ex.getFault().getCode() == 50012)
						throw new ArchivesNotSupportedException("Ref data as an archive not supported by the server");
	            }
	            String message = String.format(AppContext.getContext().getString(R.string.business_download_failed_exception_message), this.getArchiveItem().getFileName());
	            AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Error, t, message);

	            throw new DownloadFailedException(message, t, retrieval.isExceptionRecoverable());
	        }
	        byte[] zippedData = retrieval.getResult();
	        this.verifyAndExtract(zippedData);
		}
		finally
		{
			if (retrieval != null)
				retrieval.close();
		}
	}
	// VERIFICATION AND EXTRACTION METHODS

	/**
	 * Verifies the archive's checksum and then extracts it's contents
	 * 
	 * @param zippedData The downloaded archive
	 */
	protected void verifyAndExtract(byte[] zippedData) throws InvalidDataException, IOException, NoSuchAlgorithmException
	{
		ManifestItem item = this.getArchiveItem();
		final File zipFile = archiveZipFile();
	
		// Verify if we have the correct data - if we don't then something's gone wrong during DL
		Log.i("1stTouch.ReferenceUpdate.FileDownload", "Reference Update :: Verifying downloaded archive checksum");
		// The archive checksum is checked before anything is written, so mismatched data never
		// reaches archive.zip.
		if (checksumMatches(manifest, zippedData))
		{
			if (!zipFile.exists())
			{
				if (!zipFile.getParentFile().exists())
					zipFile.getParentFile().mkdirs();

				zipFile.createNewFile();
			}

			FileOutputStream fileOutput = null;
			try
			{
				// Overwrites any earlier archive.zip rather than appending to it.
				fileOutput = new FileOutputStream(zipFile);
				fileOutput.write(zippedData);
			}
			finally
			{
				if (fileOutput != null)
					fileOutput.close();
			}
			AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Local archive written successfully");
		}
		else
		{
			throw new InvalidDataException(String.format(AppContext.getContext().getString(R.string.business_downloaded_invalid_file_content), item.getFileName()));
		}

		// The extract dir needs to be cleaned out, otherwise we can get conflicts between
		// sequential downloads
		final File extractDir = extractDir();
		if (!extractDir.exists())
		{
			extractDir.mkdirs();
		}
		else
		{
			for (File oldFile : extractDir.listFiles())
			{
				oldFile.delete();
			}
		}
		// Unzip the contents to the working directory.
		boolean success = unzip(zipFile, extractDir);

		// We need to explicitly handle the file if we cannot extract the result
		if (!success)
		{
			// unzip reports any IOException as false, including an entry that resolves outside
			// extractDir.
			throw new InvalidDataException("Couldn't extract ZIP file");
		}

		for (File extractedFile : extractDir.listFiles())
		{
			AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Extracted file from archive: " + extractedFile.getName());
		}
		AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Local archive extracted successfully");

		// Now verify the checksum of all the contained files.
		for (ManifestItem zipItem : this.getArchiveItem().getItems())
		{
			// Each manifest item must sit at the top of extractDir with the exact size and
			// checksum. The size is compared first, before the file is read.
			File targetFile = extractedFileFor(zipItem);
			if (targetFile == null || !targetFile.exists())
			{
				AppLog.log(
					"ReferenceUpdate.FileDownload",
					LogLevel.Error,
					"Failed to find expected file in archive: " + zipItem.getFileName());
				throw new InvalidDataException("Archive is missing file " + zipItem.getFileName());
			}
			if (targetFile.length() != zipItem.getFileSize())
			{
				throw new InvalidDataException("Archive contains file " + targetFile.getName() + " but is unexpected size");
			}
			FileInputStream input = null;
			try
			{
				input = new FileInputStream(targetFile);
				if(!this.getVerifier().verifyStreamChecksum(input, zipItem.getChecksum()))
				{
					throw new InvalidDataException();
				}
			}
			finally
			{
				input.close();
			}
		}
		AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Archive's extracted files verified successfully");

		File downloadDir = downloadDir();
		// Now copy all extracted files to the download dir and delete the extracted files.
		for (File extractedFile : extractDir.listFiles())
		{
			// Every extracted file is copied, including any not named in the manifest. Each is
			// deleted after copying, so extractDir ends up empty.
			FileUtils.copy(extractedFile, new File(downloadDir, extractedFile.getName()));
			extractedFile.delete();
		}
		AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Archive's extracted files copied to download dir successfully");

		// Built only after the files are in the download dir, because the move commands use them
		// as the source.
		buildInstructions();
		AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Archive-derived instructions written OK");

		// Delete the zip file now we have finished with it.
		zipFile.delete();
		AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Information, "Local archive deleted");
	}

	private File extractedFileFor(ManifestItem zipItem)
	{
		return new File(extractDir(), zipItem.getFileName());
	}
	
    /**
     * Reads the MD5 of the whole archive as an unsigned number and compares it with the manifest
     * checksum parsed as hex. Letter case and leading zeros in the hex string do not affect the
     * match. A missing MD5 provider yields false, which the caller reports as invalid data.
     */
    private boolean checksumMatches(ManifestItem manifest2, byte[] zippedData)
    {
        boolean retVal = false;
        try
        {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] digest = md5Digest.digest(zippedData);
            BigInteger number = new BigInteger(1, digest);
            System.out.println(number);
            BigInteger archiveCheckSum = new BigInteger(manifest2.getChecksum(), 16);
            retVal = number.equals(archiveCheckSum);
        }
        catch (NoSuchAlgorithmException e)
        {
			// Shouldn't really ever get in here, but hey ho!
        }
        return retVal;
    }
    
	/**
 	* Extracts all files from zipFile into destDir.
 	* Returns true if it is successful, false if it is not.
 	*/
	private static boolean unzip(File zipFile, File destDir)
	{
		boolean retVal = false;
		try
		{
			FileInputStream in = new FileInputStream(zipFile);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));

			byte buffer[] = new byte[1024];

			// Loop through all of the files in the zip file.
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null)
		    {
				// Each entry is checked against destDir's canonical path plus a separator before
				// it is written. Names using .. are rejected, as are sibling directories that
				// merely share destDir's name prefix, and the whole unzip then returns false.
				String fileName = entry.getName();

                // Make the directories.
                if (!destDir.exists())
                    destDir.mkdirs();

                // Write out the contents of the file.
                File localZipFile = new File(destDir, fileName);
                // Refuse entries that would be written outside the target directory
                if (!localZipFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator))
                    throw new IOException("Archive entry outside the target directory: " + fileName);
                FileOutputStream out = new FileOutputStream(localZipFile);
                int bytesRead;

                while ((bytesRead = zin.read(buffer)) != -1)
                    out.write(buffer, 0, bytesRead);

                // Close the data streams.
                out.close();
                zin.closeEntry();
			}

			// Close the stream to the zip file.
			zin.close();
			// True only when every entry was read and written without an IOException.
			retVal = true;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return retVal;
	}

	// MANIFEST BASED METHODS

	@Override
	protected File getItemFile()
	{
		// The archive has no single file, key or target. Work is done per contained item in
		// verifyAndExtract and buildInstructions, so these hooks must not be called on this class.
		throw new UnsupportedOperationException("Not supported on this class");
	}

	@Override
	protected String getKey()
	{
		throw new UnsupportedOperationException("Not supported on this class");
	}

	@Override
	protected File getTargetFile()
	{
		throw new UnsupportedOperationException("Not supported on this class");
	}

	@Override
	protected File getReplaceFile()
	{
		throw new UnsupportedOperationException("Not supported on this class");
	}

	@Override
	protected boolean isUpToDate()
	{
		// The archive is always downloaded
		return false;
	}

	// INSTRUCTION RELATED METHODS

	/**
	 * Extracts renaming information from the archive's contents
	 */
	void buildInstructions() throws FileNotFoundException
	{
		// Clear any original commands
		this.instructions.clear();
		// Sources are in the download dir, where verifyAndExtract copied them.
		File sourceDir = downloadDir();
		// Get the resource directories the files end up in
		File resourcesDir = ResourceFileManager.getResourcesDirectory();
		File databasesDir = ResourceFileManager.getDatabasesDirectory();
		File launchWidgetsDir = ResourceFileManager.getLaunchWidgetDirectory();

		for (ManifestItem item : this.getArchiveItem().getItems())
		{
			File source = new File(sourceDir, item.getFileName());
			File previousFile = null;

			// Try and work out the offline file to replace
			if (item.getAction() == ManifestAction.Update)
			{
				// The file to replace is looked up by the name with its version stripped, while
				// the new file keeps its versioned name.
				if (item.getFileType() == FileType.Resource)
					previousFile = ResourceFileManager.resolveResource(
						ResourceFileManager.stripVersion(item.getFileName()));
				else if (item.getFileType() == FileType.Database)
					previousFile = ResourceFileManager.getDatabaseFile(
						ResourceFileManager.stripVersion(item.getFileName()));
				else if (item.getFileType() == FileType.LaunchWidget)
					previousFile = ResourceFileManager.getLaunchWidgetFile(
							ResourceFileManager.stripVersion(item.getFileName()));  
			}

			// Check which directory we're writing this file to, depending on it's original type
			File targetDir = null;
			// A file type other than Resource, Database or LaunchWidget stops the whole build with
			// an exception, even for actions that produce no command.
			if (item.getFileType() == FileType.Resource)
				targetDir = resourcesDir;
			else if (item.getFileType() == FileType.Database)
				targetDir = databasesDir;
			else if (item.getFileType() == FileType.LaunchWidget)
				targetDir = launchWidgetsDir;
			else
				throw new IllegalStateException(
					"Unexpected file type in archive: " + item.getFileType() + " with name " + item.getFileName());

			// Add the correct commands
			File target = new File(targetDir, item.getFileName());
			// Update deletes the old file before moving the new one in; other actions add no
			// commands.
			switch (item.getAction())
			{
				case Add:
					this.instructions.add(this.formatCommand("move", source, target));
					break;
				case Update:
					this.instructions.add(this.formatCommand("deleteforreplace", previousFile));
					this.instructions.add(this.formatCommand("move", source, target));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Commands are separated by a newline followed by a carriage return. The list is cleared
	 * afterwards, so a second call writes nothing until buildInstructions runs again.
	 */
	@Override
	void writeTo(Writer writer) throws IOException
	{
		// Get each of the commands and write them to the writer
		for (String command : this.instructions)
		{
			writer.write(command);
			writer.write("\n\r");
		}

		// Clear the command list
		this.instructions.clear();
	}

	@Override
	protected void writeCommand(Writer writer)
	{
		// Commands come only from writeTo, which writes the whole archive's list.
		throw new UnsupportedOperationException("Method not implemented");
	}

	@Override
	protected void writeReplaceCommand(Writer writer)
	{
		throw new UnsupportedOperationException("Method not implemented");
	}

	// HELPER METHODS

	/**
	 * Returns the part file we're writing the zip contents in to
	 */
	private static File archivePartFile()
	{
		// Fixed name, so an interrupted download is found and resumed on the next run.
		return new File(UpdateContext.getArchiveDownloadDirectory(), "archive.part");
	}
	
	/**
	 * Returns the local archive file the verified zip contents are written to
	 */
	private static File archiveZipFile()
	{
		return new File(UpdateContext.getArchiveDownloadDirectory(), "archive.zip");
	}

	/**
	 * Returns the directory the files should be extracted into
	 */
	private static File extractDir()
	{
		return UpdateContext.getArchiveUnpackDirectory();
	}
	
	/**
	 * Returns the directory the extracted files are moved into
	 * 
	 * @return the download dir
	 */
	private static File downloadDir()
	{
		return UpdateContext.getDownloadDirectory();
	}
}
