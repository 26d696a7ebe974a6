/*
 * Sends one task event's payload to the server, either as a single request or as a series of
 * blocks whose progress survives restarts. forTaskEvent builds a new uploader or resumes one from
 * a progress file shared by every instance in the messages directory. upload2 then runs the send
 * on the calling thread and records the outcome in the uploaded, cancelled, retrying and lastError
 * fields for the caller to read. A private lock guards activeRequest so that cancel, called from
 * another thread, reaches whichever request is in flight.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.FileUtils;
import com.renvaro.common.JsonDates;
import com.renvaro.common.StringUtils;
import com.renvaro.common.Constants;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.requests.CommsRequest;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.requests.SendEventRequest;
import com.renvaro.business.requests.SendEventRequest2;
import com.renvaro.logging.AppLog;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.DataFormat;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEventUploader implements Closeable
{
    /**
     * Taken from the event's local task id; together with messageName it decides whether a saved
     * progress file belongs to the event being sent, and it drives equals and hashCode.
     */
    private UUID unscheduledTaskId;
    /**
     * isScheduled compares this against Constants.EMPTY_UUID, and toString uses that result to
     * pick which id to print.
     */
    private UUID scheduledTaskId;
    private String messageName;
    private boolean completionEvent;
    private UUID eventId;
    private DateTime sentAt;
    private boolean dataCompressed;
    private DataFormat dataFormat;
    /**
     * Set to the payload length; computeBlocks derives the block layout from it.
     */
    private int bytesToSend;
    private int blockSize;
    private int finalBlockSize;
    private int blockCount;
    /**
     * Number of blocks already acknowledged. It is saved after each success, so a resumed upload
     * starts at the first block not yet confirmed.
     */
    private int currentBlockIndex;
    /**
     * The outcome flags below are written by the upload methods and read by the caller through the
     * public getters.
     */
    private boolean uploaded;
    private boolean cancelled;
    private boolean retrying;
    private Throwable lastError;

    private String userName;

    private boolean closed = false;
    /**
     * The request currently being sent, or null. It is only touched under lock in the upload paths
     * and cancel.
     */
    private CommsRequest activeRequest;

    /**
     * Static and created lazily, so every uploader shares one file and only one block upload's
     * progress can be held on disk at a time.
     */
    private static File uploadFile;
    private static File getUploadFile()
    {
        if(uploadFile == null) uploadFile = new File(TaskEventManager.getMessagesDirectory(), "upload.xml");
        return uploadFile;
    }

    /**
     * Nothing in this class assigns this flag, so the constructor, forTaskEvent and upload2 take
     * the block path.
     */
    private static boolean inBlocksSupported = true;

    /**
     * Not part of the saved JSON; forTaskEvent reattaches it from the event after loading from
     * file.
     */
    private byte[] payload;
    private TaskEvent taskEvent;
    private Object lock = new Object();

    public TaskEventUploader()
    {
    }

    public UUID getUnscheduledTaskId()
    {
        return unscheduledTaskId;
    }
    public void setUnscheduledTaskId(UUID unscheduledTaskId)
    {
        this.unscheduledTaskId = unscheduledTaskId;
    }

    public UUID getScheduledTaskId()
    {
        return scheduledTaskId;
    }
    public void setScheduledTaskId(UUID scheduledTaskId)
    {
        this.scheduledTaskId = scheduledTaskId;
    }

    public String getMessageName()
    {
        return messageName;
    }
    public void setMessageName(String messageName)
    {
        this.messageName = messageName;
    }

    public boolean isCompletionEvent()
    {
        return completionEvent;
    }
    public void setCompletionEvent(boolean completionEvent)
    {
        this.completionEvent = completionEvent;
    }

    public boolean isScheduled()
    {
        return !Constants.EMPTY_UUID.equals(scheduledTaskId);
    }

    public UUID getEventId()
    {
        return eventId;
    }
    public void setEventId(UUID eventId)
    {
        this.eventId = eventId;
    }

    public DateTime getSentAt()
    {
        return sentAt;
    }
    public void setSentAt(DateTime sentAt)
    {
        this.sentAt = sentAt;
    }

    public boolean isDataCompressed()
    {
        return dataCompressed;
    }
    public void setDataCompressed(boolean dataCompressed)
    {
        this.dataCompressed = dataCompressed;
    }

    public DataFormat getDataFormat()
    {
        return dataFormat;
    }
    public void setDataFormat(DataFormat dataFormat)
    {
        this.dataFormat = dataFormat;
    }

    public int getBytesToSend()
    {
        return bytesToSend;
    }
    public void setBytesToSend(int bytesToSend)
    {
        this.bytesToSend = bytesToSend;
    }

    public int getBlockSize()
    {
        return blockSize;
    }
    public void setBlockSize(int blockSize)
    {
        this.blockSize = blockSize;
    }

    public int getFinalBlockSize()
    {
        return finalBlockSize;
    }
    public void setFinalBlockSize(int finalBlockSize)
    {
        this.finalBlockSize = finalBlockSize;
    }

    public int getBlockCount()
    {
        return blockCount;
    }
    public void setBlockCount(int blockCount)
    {
        this.blockCount = blockCount;
    }

    public int getCurrentBlockIndex()
    {
        return currentBlockIndex;
    }
    public void setCurrentBlockIndex(int currentBlockIndex)
    {
        this.currentBlockIndex = currentBlockIndex;
    }

    /**
     * Copies identity, format and payload from the event. Block layout is computed only in block
     * mode, so otherwise the block fields stay zero.
     */
    private TaskEventUploader(TaskEvent taskEvent)
    {
        this.taskEvent = taskEvent;
        this.setUnscheduledTaskId(this.taskEvent.getLocalTaskId());
        this.setScheduledTaskId(this.taskEvent.getMessage().getTaskId());
        this.setMessageName(this.taskEvent.getMessage().getMessageName());
        this.setEventId(this.taskEvent.getEventId());
        this.setCompletionEvent(this.taskEvent.isCompletionEvent());
        this.setDataCompressed(this.taskEvent.getMessage().getTaskData().isCompressed());

        this.payload = this.taskEvent.getMessage().getTaskData().getContent();
        this.setDataFormat(this.taskEvent.getMessage().getTaskData().getFormat());
        this.setBytesToSend(this.payload.length);

        this.setSentAt(this.taskEvent.getMessage().getSentAt());
        this.setUserName(this.taskEvent.getUserName());

        if(inBlocksSupported) this.computeBlocks();
    }

    /**
     * A file is reused only if it names the same local task id and message name as the event. A
     * mismatch, or any exception while loading, discards it and starts a fresh uploader whose
     * first save overwrites the file.
     */
    public static TaskEventUploader forTaskEvent(TaskEvent taskEvent)
    {
        AppLog.log("TaskEventUploader", LogLevel.Trace, String.format("++get(TaskEvent: MessageName=%1$s)", taskEvent.getMessage().getMessageName()));
        TaskEventUploader upload = null;
        if(inBlocksSupported)
        {
        	AppLog.log("TaskEventUploader", LogLevel.Trace, "Upload in blocks is supported");
            if(getUploadFile().exists())
            {
                try 
                {
                	AppLog.log("TaskEventUploader", LogLevel.Trace, String.format("Loading from existing file: %1$s", getUploadFile()));
					upload = loadFromFile(getUploadFile());
					upload.payload = taskEvent.getMessage().getTaskData().getContent();
					
					// Reaching this branch means the file held progress for a different event, and
					// that progress is replaced.
					if(!upload.getUnscheduledTaskId().equals(taskEvent.getLocalTaskId()) || StringUtils.compare(upload.getMessageName(), taskEvent.getMessage().getMessageName(), true) != 0)
					{
	                	AppLog.log("TaskEventUploader", LogLevel.Error, String.format("Unexpected Task Event Upload. Expected %1$s.%2$s, actual was %3$s.%4$s", taskEvent.getLocalTaskId(), taskEvent.getMessage().getMessageName(), upload.getUnscheduledTaskId(), upload.getMessageName()));
						upload = new TaskEventUploader(taskEvent);
						upload.saveToFile();
					}
				} 
                catch (Exception e) 
				{
                	AppLog.logError("TaskEventUploader", e, "Error loading TaskEventUploader");
					upload = new TaskEventUploader(taskEvent);
					upload.saveToFile();
				}
            }
            else 
            {
            	AppLog.log("TaskEventUploader", LogLevel.Trace, "Creating new TaskEventUploader");
				upload = new TaskEventUploader(taskEvent);
				upload.saveToFile();
            }
        }
		else 
		{
        	AppLog.log("TaskEventUploader", LogLevel.Trace, "Upload in blocks is not supported");
			upload = new TaskEventUploader(taskEvent);
		}

        return upload;
    }

	/**
	 * Reads the whole file as text and parses it with the application's JSON mapper. IO or parse
	 * errors propagate to forTaskEvent, which falls back to a new uploader.
	 */
	private static TaskEventUploader loadFromFile(File file) throws IOException 
    {
		AppLog.log("TaskEventUploader", LogLevel.Trace, String.format("Loading task event from file %1$s", file.getAbsolutePath()));
		String strContent = FileUtils.readText(file);
    	
		JSONObject content = AppContext.getJsonMapper().readValue(strContent, JSONObject.class);
		AppLog.log("TaskEventUploader", LogLevel.Trace, String.format("File content: %1$s", strContent));
		return fromJson(content);
	}

	/**
	 * Restores only the fields written by toJson, so taskEvent and payload stay null and the
	 * outcome flags start false. Missing numbers become 0 through optInt, while a missing or
	 * unknown DataFormat makes valueOf throw.
	 */
	private static TaskEventUploader fromJson(JSONObject content)	
	{
		TaskEventUploader upload = new TaskEventUploader();
		upload.setBlockCount(content.optInt("BlockCount"));
		upload.setBlockSize(content.optInt("BlockSize"));
		upload.setBytesToSend(content.optInt("BytesToSend"));
		upload.setCurrentBlockIndex(content.optInt("CurrentBlockIndex"));
		upload.setDataFormat(DataFormat.valueOf(content.optString("DataFormat")));
		upload.setEventId(TaskEvent.readUuid(content, "EventId"));
		upload.setFinalBlockSize(content.optInt("FinalBlockSize"));
		upload.setCompletionEvent(content.optBoolean("IsCompletionEvent"));
		upload.setDataCompressed(content.optBoolean("IsDataCompressed"));
		upload.setUnscheduledTaskId(TaskEvent.readUuid(content, "LocalTaskId"));
		// The isNull check keeps an explicit JSON null as a Java null instead of the text
		// optString would return for it.
		upload.setMessageName(content.isNull("MessageName") ? null : content.optString("MessageName"));
		upload.setSentAt(JsonDates.parseDateTime(content, "SentAt", "yyyy/MM/dd HH:mm:ss"));
		upload.setScheduledTaskId(TaskEvent.readUuid(content, "TaskId"));
		upload.setUserName(content.optString("UserName"));

		return upload;
	}

	// Splits the payload into blocks of at most 32768 bytes; the last block takes the remainder.
	private void computeBlocks() {
        // The count is rounded up, and the bytes are then split nearly evenly. For example, 70000
        // bytes gives 70000/32768 = 2 with a remainder, so blockCount is 3, blockSize is 70000/3 =
        // 23333 and finalBlockSize is 70000 - 23333*2 = 23334. An exact multiple such as 65536
        // gives 2 blocks of 32768. Zero bytes gives 0 blocks, so the send loop does nothing.
        this.blockCount = this.bytesToSend / 32768;
        if((this.bytesToSend % 32768) > 0)
        {
            ++this.blockCount;
            this.blockSize = this.bytesToSend / this.blockCount;
            this.finalBlockSize = this.bytesToSend - (this.blockSize * (this.blockCount - 1));
        }
        else 
        {
            this.finalBlockSize = 32768;
            this.blockSize = 32768;
        }
    }

    /**
     * Chooses whole-payload or block upload. Either way it returns only after the send attempt
     * finishes, with the outcome left in the fields.
     */
    public void upload2()
    {
    	AppLog.log("TaskEventUploader", LogLevel.Trace, "++upload()");

        if(inBlocksSupported)
        {
        	uploadInBlocks2();
        }
        else 
        {
        	sendEvent2();
        }
    }

	/**
	 * Sends the entire payload in one request built by the task event. The outcome is read from
	 * the request right after send2 returns.
	 */
	private void sendEvent2() {
    	
    	AppLog.log("TaskEventUploader", LogLevel.Trace, "++sendEvent()");
		try
		{
	    	SendEventRequest2 request;
	    	synchronized (lock) 
			{
				request = taskEvent.createRequest();
		    	activeRequest = request;
			}
	    	
    		CommsScheduler.Instance.send2(request);
    		
    		this.lastError = request.getException();
    		this.retrying = request.isRetrying();
    		this.cancelled = request.isCancelled();
    		this.uploaded = request.isSucceeded();
		}
		finally
		{
			// Closing and clearing under the lock means a later cancel finds no request and does
			// nothing.
			synchronized (lock) 
			{
				if(activeRequest != null)
				{
					activeRequest.close();
					activeRequest = null;
				}
					
			}
		}
	}

	/**
	 * Reuses one request for every block. Each pass appends the next slice and sends it; on
	 * success it advances the index and saves progress, so a restart resumes at the next block.
	 */
	private void uploadInBlocks2()
    {
    	AppLog.log("TaskEventUploader", LogLevel.Trace, "++uploadInBlocks()");
    	SendEventRequest sendRequest = null;
		try
		{
			synchronized (lock) 
			{
	    		sendRequest = new SendEventRequest(this, this.getUserName());
		    	activeRequest = sendRequest;
			}
			// Cleared at the start so that only the completion check in finally can set it.
			this.uploaded = false;
	    	while(this.currentBlockIndex < this.blockCount)
	    	{
	        	AppLog.log("TaskEventUploader", LogLevel.Trace, String.format("Uploading block %1$d of %2$d", this.currentBlockIndex, this.blockCount));
	        	// The offset is blockSize times the index, and only the last block uses
	        	// finalBlockSize. With 70000 bytes, block 2 starts at 46666 and takes 23334 bytes,
	        	// ending exactly at 70000.
	        	sendRequest.appendEventData(this.payload, this.blockSize * this.currentBlockIndex, this.currentBlockIndex < (this.blockCount - 1) ? this.blockSize : this.finalBlockSize);
	    		CommsScheduler.Instance.send2(sendRequest);
	    		
	    		if(sendRequest.isSucceeded())
	    		{
		        	AppLog.log("TaskEventUploader", LogLevel.Trace, "Upload of block succeeded");
	    			++this.currentBlockIndex;
		    		this.saveToFile();
	    		}
	    		else 
	    		{
		    		// On cancel the loop stops with the index and the file left as they were, so a
		    		// later call resumes from the same block.
		    		if(sendRequest.isCancelled())
		    		{
			        	AppLog.log("TaskEventUploader", LogLevel.Trace, "Upload of block cancelled");
		    			this.cancelled = true;
		    			break;
		    		}
		    		else 
		    		{
		    			this.retrying = sendRequest.isRetrying();
		    			this.lastError = sendRequest.getException();
		    			
		    			// A handled fault has already moved currentBlockIndex. Clearing lastError
		    			// and continuing lets the loop either resend or end, depending on where
		    			// the handler left the index.
		    			if(this.handleServiceFaults2())
		    			{
		    				// The fault was handled, so the error is not kept
		    				if(this.lastError != null)
		    				{
					        	AppLog.log("TaskEventUploader", LogLevel.Warning, this.lastError, "Failed to upload block due to handled exception: " + (this.retrying ? "retrying" : "not retrying"));
		    				}
		    				else 
		    				{
					        	AppLog.log("TaskEventUploader", LogLevel.Warning, "Failed to upload block (NO EXCEPTION SUPPLIED): " + (this.retrying ? "retrying" : "not retrying"));
		    				}
		    				this.lastError = null;
		    			}
		    			else 
		    			{
		    				// We had an error so break out 
		    				if(this.lastError != null)
		    				{
					        	AppLog.log("TaskEventUploader", LogLevel.Warning, this.lastError, "Failed to upload block due to unhandled exception: " + (this.retrying ? "retrying" : "not retrying"));
		    				}
		    				else 
		    				{
					        	AppLog.log("TaskEventUploader", LogLevel.Warning, "Failed to upload block (NO EXCEPTION SUPPLIED): " + (this.retrying ? "retrying" : "not retrying"));
		    				}
		    				// On an unhandled failure, retrying and lastError stay set for the
		    				// caller, and the progress file is kept.
		    				break;
		    			}

		    		}
	    		}
	    	}
		}
		finally
		{
			synchronized (lock) 
			{
				if(activeRequest != null)
				{
					activeRequest.close();
					activeRequest = null;
				}
					
			}

			// This runs in finally, so it also covers a fault handler that jumped the index to
			// blockCount. Only then is the upload marked done and its progress file removed.
			if(this.currentBlockIndex == this.blockCount)
	    	{
				this.uploaded = true;
    			this.deleteFile();
	    	}
		}
    }

	/**
	 * Returns true only for a ServiceFaultException carrying one of three codes, after adjusting
	 * currentBlockIndex. Any other error, or a null lastError, returns false and ends the loop.
	 */
	private boolean handleServiceFaults2() 
	{
    	AppLog.log("TaskEventUploader", LogLevel.Trace, "++handleServiceFaults()");
		if(this.lastError instanceof ServiceFaultException)
		{
			ServiceFaultException fault = (ServiceFaultException)this.lastError;
			
			if(fault.getFault().getCode() == 58011)
			{
				// If the block was lost then reset the block index to send the last block again.
				AppLog.logError(fault);
				--this.currentBlockIndex;
				this.saveToFile();
				return true;
			}
			else if(fault.getFault().getCode() == 58000)
			{
				// If we can't find the task, mark all blocks as sent and report no error.
				AppLog.log(LogLevel.Warning, "Failed to send task event data because task was unknown; error has been ignored");
				// No file delete here; uploadInBlocks2's finally deletes it because the index now
				// equals blockCount.
				this.currentBlockIndex = this.blockCount;
				return true;
			}
			else if(fault.getFault().getCode() == 58003)
			{
				// The event has already been received, so there is nothing left to do.
				AppLog.log(LogLevel.Warning, "The task event has already been received");
				this.currentBlockIndex = this.blockCount;
				this.deleteFile();
				return true;
			}
		}
		return false;
	}

    private void deleteFile()
    {
    	AppLog.log("TaskEventUploader", LogLevel.Trace, "++delete()");
		getUploadFile().delete();
    }

    /**
     * Writes the current state as JSON, creating the file if needed. Failures are only logged, so
     * the upload goes on and the file may keep older progress.
     */
    private void saveToFile()
    {
    	AppLog.log("TaskEventUploader", LogLevel.Trace, "++save()");
		try 
		{
            String contents = this.toJson();
            if(!getUploadFile().exists()) getUploadFile().createNewFile();
			FileUtils.writeText(getUploadFile(), contents);
		}
		catch (Exception e) 
		{
            AppLog.logError(e, AppContext.getContext().getString(R.string.business_error_saving_event_update, this.toString()));
		}
    }
    
    /**
     * The keys match those read by fromJson, and SentAt uses the same pattern as the parser so the
     * value round-trips. A null id, date or format throws here, and saveToFile catches it.
     */
    private String toJson() throws JSONException, IOException
	{
    	JSONObject content = new JSONObject();
    	content.put("BlockCount", this.getBlockCount());
    	content.put("BlockSize", this.getBlockSize());
    	content.put("BytesToSend", this.getBytesToSend());
    	content.put("CurrentBlockIndex", this.getCurrentBlockIndex());
    	content.put("DataFormat", this.getDataFormat().name());
    	content.put("EventId", this.getEventId());
    	content.put("FinalBlockSize", this.getFinalBlockSize());
    	content.put("IsCompletionEvent", this.isCompletionEvent());
    	content.put("IsDataCompressed", this.isDataCompressed());
    	content.put("LocalTaskId", this.getUnscheduledTaskId().toString());
    	content.put("MessageName", this.getMessageName());
    	content.put("SentAt", this.getSentAt().toString("yyyy/MM/dd HH:mm:ss"));
    	content.put("TaskId", this.getScheduledTaskId().toString());
    	content.put("UserName", this.getUserName());

    	return AppContext.getJsonMapper().writerWithDefaultPrettyPrinter().writeValueAsString(content); 
	}

	/**
	 * Two uploaders are equal when they share the local task id and have equal message names. This
	 * matches hashCode, which combines the same two fields.
	 */
	@Override
    public boolean equals(Object obj)
    {
        boolean same = false;
        if(obj != null && obj instanceof TaskEventUploader)
        {
            TaskEventUploader taskEventUploader1 = (TaskEventUploader)obj;
            if(taskEventUploader1 != null &&
                     this.getUnscheduledTaskId().equals(taskEventUploader1.getUnscheduledTaskId()) &&
                     taskEventUploader1.getMessageName() != null &&
                     taskEventUploader1.getMessageName().equals(this.getMessageName()))
            {
                same = true;
            }
        }

        return same;
    }

    @Override
    public int hashCode()
    {
        return this.getUnscheduledTaskId().hashCode() ^ this.getMessageName().hashCode();
    }

    /**
     * Affects only a request currently in flight; holding the lock stops it racing with the
     * finally blocks that close and clear activeRequest.
     */
    public void cancel()
    {
    	synchronized (this.lock) 
		{
	        if(this.activeRequest != null) this.activeRequest.cancel();
		}
    }

    public boolean isUploaded()
    {
        return uploaded;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean isRetrying()
    {
        return retrying;
    }

    public Throwable getLastError()
    {
        return lastError;
    }

    @Override
    public String toString()
    {
        return this.isScheduled() ?
                            String.format("%1$s event (Id = %2$s) for scheduled task %3$s", this.messageName, this.eventId.toString(), this.scheduledTaskId.toString()) :
                            String.format("%1$s event (Id = %2$s) for unscheduled task %3$s", this.messageName, this.eventId.toString(), this.unscheduledTaskId.toString());
    }

	/**
	 * Closes any in-flight request once; later calls do nothing because of the closed flag.
	 */
	@Override
	public void close() throws IOException
	{
		if(!this.closed)
		{
			if(activeRequest != null)
			{
				activeRequest.close();
				activeRequest = null;
			}
			
			this.closed  = true;
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
