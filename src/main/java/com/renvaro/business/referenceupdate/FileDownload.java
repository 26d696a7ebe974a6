/*
 * Retrieves one manifest item and remembers whether the server still knows it, for the update
 * command list written later. download first asks isUpToDate whether a verified copy already
 * exists; otherwise it fetches the item whole, or, above 131072 transport bytes, block by block
 * into a partial file that can be resumed, and onCompleted runs in both cases. Fetched data is
 * decompressed when the item is compressed, checked against the manifest checksum and stored at
 * getItemFile. Progress is counted in transport bytes and forwarded to listeners, and writeTo
 * emits the subclass's move or replace commands unless the item was reported unknown.
 */
package com.renvaro.business.referenceupdate;

import android.util.Log;

import com.renvaro.android.app.AppContext;
import com.renvaro.common.CompressedTextCodec;
import com.renvaro.common.Event;
import com.renvaro.business.R;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.DownloadReferenceDataBlockRequest;
import com.renvaro.business.requests.DownloadReferenceDataItemRequest;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.referencedata.CompositeManifestItem;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

abstract class FileDownload extends FileOperation implements ProgressListener, Closeable{

	private FileUpdater updater;
	private ProgressHandler progressHandler = new ProgressHandler();
	
	/**
	 * Running total of transport bytes counted by addProgress; isUpToDate resets it to zero when
	 * it discards a stale file.
	 */
	private int downloadedBytes;
	
	/**
	 * Set when the server reports the item unknown; writeTo then writes nothing for this item.
	 */
	private boolean itemRemoved;
	
	private boolean closed = false;
	
	protected FileDownload(ManifestItem item, RetrievalState verifier) {
		super(item, verifier);
	}
	
	public void addProgressListener(ProgressListener l){
		this.progressHandler.addListener(l);
	}
	
	public void removeProgressListener(ProgressListener l){
		this.progressHandler.removeListener(l);
	}
	
	/**
	 * Share of the transport size done, e.g. 65536 of 131072 bytes gives 50.0; the float factor
	 * keeps the division from truncating.
	 */
	public float getPercentComplete() {
		return 100.0F * getDownloadedBytes() / this.getItem().getTransportSize();
	}
	
	public int getDownloadedBytes() {
		return this.downloadedBytes;
	}

	/**
	 * Resource becomes MoveUpdateItem, Database DatabaseFileDownload, LaunchWidget
	 * LaunchWidgetFileDownload and Archive ArchiveDownload, whose cast throws ClassCastException
	 * unless the item is a CompositeManifestItem; Binary and any other type throw
	 * IllegalArgumentException.
	 */
	static FileDownload create(ManifestItem item, RetrievalState verifier) {
		if (item.getFileType() == FileType.Binary) {
			throw new IllegalArgumentException("Cannot create FileDownload: Binary FileType is not supported");
		}
		
		FileDownload result;
			
		if (item.getFileType() == FileType.Resource) {
			result = new MoveUpdateItem(item, verifier);
		} else if (item.getFileType() == FileType.Database) {
			result = new DatabaseFileDownload(item, verifier);
		}  else if (item.getFileType() == FileType.LaunchWidget) {
			result = new LaunchWidgetFileDownload(item, verifier);
		} else if (item.getFileType() == FileType.Archive) {
		    result = new ArchiveDownload((CompositeManifestItem)item, verifier);
		} else {
			throw new IllegalArgumentException(String.format("Cannot create FileDownload: unknown FileType '%s'", item.getFileType()));
		}
				
		return result;
	
	}
	
	public void download () 
			throws ArchivesNotSupportedException, DownloadCancelledException, 
				DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException {

		ManifestItem item = this.getItem();
		String itemReportString = String.format(
			"Reference Update :: *** Getting %1$s item %2$s, file size = %3$d, transport size = %4$d ***",
			item.getFileType(), item.getFileName(), item.getFileSize(), item.getTransportSize()
		);
		Log.v("1stTouch.ReferenceUpdate.FileDownload", itemReportString);

		if (this.isUpToDate()) {
			Log.v("1stTouch.ReferenceUpdate.FileDownload", "Reference Update :: Item already exists");
		} else {
			this.downloadItem();
		}

		// Runs even when the item was already present or was reported removed, so subclasses can
		// record completion on every call.
		this.onCompleted();
	}

	/**
	 * A file counts as current only if it exists, its length equals the manifest file size and its
	 * stream checksum verifies; the full transport size is then credited as progress. Otherwise an
	 * existing file is deleted and the byte counter reset, so stale data is never reused.
	 */
	protected boolean isUpToDate() throws IOException, NoSuchAlgorithmException {
		boolean result=false;

		File file = this.getItemFile();
		ManifestItem item = this.getItem();
		RetrievalState verifier = this.getVerifier();

		if (file.exists()) {
			if (file.length() == item.getFileSize()) {
				FileInputStream inputStream=null;
				try {
					inputStream = new FileInputStream(file);
					if (verifier.verifyStreamChecksum(inputStream, item.getChecksum())) {
						this.addProgress(item.getTransportSize());
						result=true;
						return result;
					}
				} finally {
					if(inputStream!=null){
						inputStream.close();
					}
				}
			}

			this.downloadedBytes=0;
			AppLog.log(LogLevel.Information, "Download invalid so deleting " + file.getName());
			file.delete();
		}
		return result;
	}
	
	protected abstract File getItemFile();
	
	private File getPartialFile() {
		File file = this.getItemFile();
				
		// The partial file sits beside the item file with a leading underscore, e.g. x.db becomes
		// _x.db, so an incomplete download never takes the item file's name.
		return new File(file.getParentFile(), "_" + file.getName());
	}

	private void downloadItem() 
			throws DownloadCancelledException, DownloadFailedException, InvalidDataException, 
				IOException, NoSuchAlgorithmException {
		ManifestItem item = this.getItem();

		try {
			// Items above 131072 transport bytes (128 KiB) go block by block so an interrupted
			// transfer can resume; smaller ones come in one request.
			if (item.getTransportSize() > 131072)
				this.downloadInBlocks();
			else
				this.downloadWhole();
		} catch (UnknownReferenceDataItemException e) {
			// The server no longer knows the item; the flag makes writeTo skip it, and download
			// still completes normally.
			this.itemRemoved = true;
			Log.i(
				"1stTouch.ReferenceUpdate.FileDownload", 
				String.format("Reference Update :: file '%1$s' no longer exists", item.getFileName())
			);
		} 
	}

	private void downloadInBlocks() 
			throws DownloadCancelledException, DownloadFailedException, InvalidDataException, 
				IOException, NoSuchAlgorithmException{
		ManifestItem item = this.getItem();
		Log.i(
			"1stTouch.ReferenceUpdate.FileDownload",
			String.format("Reference Update :: Downloading file '%1$s' in blocks", item.getFileName())
		);		

		File file = this.getPartialFile();

		int blockCount;
		int blockSize;
		int lastBlockSize;
		
		// blockCount rounds up, and when there is a remainder the size is spread evenly with the
		// rest in the last block: 300001 bytes give 3 blocks of 100000 with a last block of
		// 100001, while 262144 gives 2 full blocks of 131072.
		blockCount = item.getTransportSize() / 131072;
		if (item.getTransportSize() % 131072 > 0) {
			blockCount++;
			blockSize = item.getTransportSize() / blockCount;
			lastBlockSize = item.getTransportSize() - (blockSize * (blockCount - 1));
		} else {
			blockSize = 131072;
			lastBlockSize = blockSize;
		}
				
		try {								
			if (!file.exists()) {
				file.createNewFile();
			}

			// A partial file that already holds the full transport size skips the network and goes
			// straight to decompressing or renaming.
			if (file.length() < item.getTransportSize()) {
				//at least one block left to download			
				this.downloadBlocks(file, blockCount, blockSize, lastBlockSize);
			}

			// The partial file holds transport bytes: compressed data is expanded into the item
			// file and the partial deleted, while uncompressed data is renamed into place.
			if (item.isCompressed()) {
				CompressedTextCodec.decompressFile(file, this.getItemFile());
				file.delete();
			} else {
				file.renameTo(this.getItemFile());
			}

			this.verifyFile();
		} 
		catch (UnknownReferenceDataItemException e) {
			this.itemRemoved = true;
			Log.i(
				"1stTouch.ReferenceUpdate.FileDownload", 
				String.format("Reference Update :: file '%s' no longer exists", item.getFileName())
			);
		} 
	}
	
	/**
	 * Checks the length against the manifest file size before hashing, then the checksum; on
	 * either failure the stream is closed and the item file deleted before InvalidDataException is
	 * thrown.
	 */
	private void verifyFile() throws InvalidDataException, IOException, NoSuchAlgorithmException {
		RetrievalState verifier = this.getVerifier();
		FileInputStream inputStream=null;
		try {
			inputStream = new FileInputStream(this.getItemFile());
			File file = this.getItemFile();
			ManifestItem item = this.getItem();
		
			if (file.length() != item.getFileSize()) {
				inputStream.close();
				file.delete();
	
				throw new InvalidDataException(String.format(
					AppContext.getInstance().getString(R.string.business_downloaded_file_length_mismatch),
					item.getFileName()));
			}
	
			if (!verifier.verifyStreamChecksum(inputStream, item.getChecksum())) {
				inputStream.close();
				file.delete();
	
				throw new InvalidDataException();
			}
		} finally {
			if(inputStream!=null){
				inputStream.close();
			}
		}
	}
	
	private void downloadBlocks(File file, int blockCount, int blockSize, int lastBlockSize) 
			throws DownloadCancelledException, DownloadFailedException, 
				UnknownReferenceDataItemException, IOException {
		
		int blockIndex;
		FileOutputStream fileStream=null;
		try {
			/* If the downloaded partial file is not a multiple of the block size
			 * then the data it contains is unusable.
			 */
			int downloadedBytes = (int)file.length();
			// Resume works only on whole blocks: with 100000-byte blocks, 200000 bytes on disk
			// resume at block index 2, but 150000 bytes are discarded and the download restarts at
			// block 0.
			if (downloadedBytes > 0 && downloadedBytes % blockSize > 0) {
				Log.i(
						"1stTouch.ReferenceUpdate.FileDownload",
						String.format("Reference Update :: Downloaded data (%d bytes) is not a multiple of the block length (%d) so discarding data", downloadedBytes, blockSize)
				);
				file.delete();
				file.createNewFile();
				blockIndex = 0;
			} else {
				blockIndex = (int)file.length() / blockSize; //first block not yet downloaded			
			}
			fileStream = new FileOutputStream(file, true);
			DownloadReferenceDataBlockRequest blockRequest=null;
			try{
				blockRequest=new DownloadReferenceDataBlockRequest(this.getKey());
				boolean lastBlock;
				do {
					// The loop runs at least once and goes from blockIndex to blockCount - 1; each
					// offset is blockIndex times blockSize, and only the final block asks for
					// lastBlockSize.
					lastBlock = blockIndex == blockCount - 1;
					blockRequest.setOffset(blockIndex * blockSize);
					blockRequest.setLength(lastBlock ? lastBlockSize : blockSize);
					Log.v(
							"1stTouch.ReferenceUpdate.FileDownload",
							String.format("Reference Update :: downloading block %1$d of %2$d (%3$d bytes) at offset %4$d", blockIndex + 1, blockCount, blockRequest.getLength(), blockRequest.getOffset())
							);
					byte[] blockData;
		
					blockData = this.readBlock(blockRequest);
					// Each block is appended as it arrives, so after an interruption the next run
					// finds the blocks written so far and checks them.
					fileStream.write(blockData);
		
					blockIndex++;
				} while (!lastBlock);
			}finally{
				if(blockRequest!=null){
					blockRequest.close();
				}
			}
		} finally {
			if(fileStream!=null){
				fileStream.close();
			}
		}
	}

	
	/**
	 * Sends the request through CommsScheduler and maps its outcome: cancellation to
	 * DownloadCancelledException, success to progress plus the block data, fault code 56004 or
	 * 56000 to UnknownReferenceDataItemException, and any other failure to a logged
	 * DownloadFailedException that carries the request's recoverability.
	 */
	private byte[] readBlock(DownloadReferenceDataBlockRequest blockRequest) 
			throws DownloadCancelledException, DownloadFailedException, 
				UnknownReferenceDataItemException {
		
		ServiceFaultException serviceFaultException;
		
		CommsScheduler.Instance.send2(blockRequest);

		if (blockRequest.isCancelled()) {
			throw new DownloadCancelledException();
		} else {
			if (blockRequest.isSucceeded()) {
				this.addProgress(blockRequest.getLength());
				return blockRequest.getData();
			} else {
				Throwable t = blockRequest.getException();
				
				if (t != null && t instanceof ServiceFaultException) {
					serviceFaultException = (ServiceFaultException)t;
					
					if (serviceFaultException.getFault().getCode() == 56004 || 	
						serviceFaultException.getFault().getCode() == 56000) {
						throw new UnknownReferenceDataItemException();
					}
				}
				
				String message = String.format(
					AppContext.getInstance().getString(R.string.business_download_failed_exception_message),
					this.getItem().getFileName()
				);
					
				AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Error, t, message);
				
				throw new DownloadFailedException(message, t, blockRequest.isExceptionRecoverable());							
			}
		}
	}
	
	/**
	 * Fetches the item in one request with the same outcome mapping as readBlock; on success
	 * saveContent verifies and writes the data before the transport size is credited, so a
	 * checksum failure adds no progress.
	 */
	private void downloadWhole() 
			throws DownloadCancelledException, DownloadFailedException, 
				UnknownReferenceDataItemException, InvalidDataException, 
				IOException, NoSuchAlgorithmException {		
		ManifestItem item = this.getItem();
		
		Log.i(
			"1stTouch.ReferenceUpdate.FileDownload", 
			String.format("Reference Update :: Downloading complete file '%s'", item.getFileName())
		);
		
		DownloadReferenceDataItemRequest itemRequest = null;	
		try
		{
			itemRequest = new DownloadReferenceDataItemRequest(this.getKey());

			CommsScheduler.Instance.send2(itemRequest);

			if (itemRequest.isCancelled()) {
				throw new DownloadCancelledException();
			} else
			{
				if (!itemRequest.isSucceeded()) {
					Throwable t = itemRequest.getException();

					if (t != null && t instanceof ServiceFaultException) {
						ServiceFaultException exception = (ServiceFaultException) t;

						if (exception.getFault().getCode() == 56004 ||
								exception.getFault().getCode() == 56000) {
							throw new UnknownReferenceDataItemException();
						}
					}

					String message = String.format(
							AppContext.getInstance().getString(R.string.business_download_failed_exception_message),
							this.getItem().getFileName()
					);

					AppLog.log("ReferenceUpdate.FileDownload", LogLevel.Error, t, message);

					throw new DownloadFailedException(message, t, itemRequest.isExceptionRecoverable());
				} else {
					Log.i(
							"1stTouch.ReferenceUpdate.FileDownload",
							String.format("Reference Update :: Successfully downloaded file '%s'", item.getFileName())
					);
					this.saveContent(itemRequest.getDownloadedData());
					this.addProgress(item.getTransportSize());
				}
			}
		}finally{
			if(itemRequest!=null){
				itemRequest.close();
			}
		}
	}
	
	protected abstract String getKey();

	@Override
	public void onProgress(Event<Integer> e) {
		this.addProgress(e.getValue());
	}
	
	/**
	 * Adds the increment to the running total and, only when listeners exist, fires an event
	 * carrying the increment rather than the total.
	 */
	public void addProgress(int amount) {
		
		this.downloadedBytes += amount;
		
		if (this.progressHandler.hasListeners()) {
			Event<Integer> e = new Event<Integer>(this, amount);
			this.progressHandler.fire(e);
		}
	}

	/**
	 * The checksum is computed over the decompressed content, so a mismatch throws
	 * InvalidDataException before anything is written; otherwise the item file is overwritten in
	 * full.
	 */
	protected void saveContent(byte[] value) 
			throws InvalidDataException, IOException, NoSuchAlgorithmException {
		RetrievalState verifier;
		ManifestItem item;
		File file;
		byte[] content;
		
		verifier = this.getVerifier();
		item = this.getItem();
		file = this.getItemFile();
		content = value;
		
		if (item.isCompressed()) {
			Log.i("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: Decompressing file '%s'", file.getPath()));
			
			content = CompressedTextCodec.decompress(content);			
		}
				
		Log.i("1stTouch.ReferenceUpdate.FileDownload", "Reference Update :: Verifying downloaded file checksum");
		
		if (!verifier.verifyChecksum(content, item.getChecksum())) {
			throw new InvalidDataException(String.format(
				AppContext.getInstance().getString(R.string.business_downloaded_invalid_file_content), 
				item.getFileName()));
		} else {
			//Write the file.
			
			if (!file.exists()) {
				file.createNewFile();	
			}
			
			
			FileOutputStream fileStream = null;
			
			try {
				fileStream = new FileOutputStream(file);
				fileStream.write(content);
			} finally {
				if (fileStream != null) {
					fileStream.close();
				}
			}			
		}
	}
	
	/**
	 * Hook run at the end of every download call; it does nothing here.
	 */
	protected void onCompleted() throws IOException {		
	}
	
	@Override
	void writeTo(Writer writer) throws IOException {
		// Add items get the plain command and Update items the replace command; any other action,
		// and an item the server no longer knows, writes nothing.
		if (!this.itemRemoved) {
			switch (this.getItem().getAction()) {
				case Add:
					this.writeCommand(writer);
					break;
				case Update:
					this.writeReplaceCommand(writer);
					break;
			}
		}
	}
	
	protected abstract void writeCommand(Writer writer) throws IOException;
	
	protected abstract File getTargetFile();

	protected abstract File getReplaceFile() throws FileNotFoundException;

	protected abstract void writeReplaceCommand(Writer writer) throws IOException;
	
	/**
	 * Runs only once: cancels and closes the updater when one is set, then marks this download
	 * closed.
	 */
	@Override
	public void close() {
		if (!this.closed) {
			if (this.updater != null) {
				this.updater.cancel();
				this.updater.close();
			}
			
			this.closed = true;
		}
	}

	public boolean isClosed() {
		return this.closed;
	}
}
