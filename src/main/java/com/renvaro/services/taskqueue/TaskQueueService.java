/*
 * SOAP client for the task queue: each public call fills a request object, wraps it in an envelope
 * from newRequest, registers the matching response types on that envelope, runs it through execute
 * and unwraps the response. A null response becomes null, or 0 for the resource length.
 * saveTaskEvent is the only call that skips type registration and uses invoke instead of execute.
 * The namespace constant is package-private and is read by the data types in this package.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SoapClientBase;

import java.net.URL;
import java.util.List;
import java.util.UUID;

public class TaskQueueService extends SoapClientBase
{
    /**
     * Shared with TaskData, TaskMessage, TaskEventData, TaskUpdateInfo and TaskUpdateInfoList;
     * changing it changes the namespace their properties are written in.
     */
    static String namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";

    public TaskQueueService(URL serviceUrl, boolean keepAlive, String username, String password)
    {
        super(serviceUrl, keepAlive, username, password);
    }

    public void acknowledgeTaskMessage(TaskMessage message) throws ServiceFaultException
    {
        // Goes through sendTaskMessage and ignores the TaskData it returns.
        sendTaskMessage(message);
    }

    public List<TaskUpdateInfo> getTaskUpdates(List<UUID> taskIds, String userName, DataFormat format) throws ServiceFaultException
    {
        // Uses GetExistingTaskUpdates2Request; getTaskUpdatesById takes the same arguments but
        // builds GetTaskUpdates2Request.
        GetExistingTaskUpdates2Request request = new GetExistingTaskUpdates2Request();
        request.setTaskIds(taskIds);
        request.setUserName(userName);
        request.setFormat(format);

        RequestEnvelope request2 = this.newRequest(request);
        // Response types are registered on the envelope before execute runs it, the order each
        // typed call here follows.
        GetExistingTaskUpdates2Response.registerTypes(request2);
        return this.parseTaskUpdates(request2, request.getSoapAction());
    }

    private List<TaskUpdateInfo> parseTaskUpdates(RequestEnvelope e, String action)
    {
        GetExistingTaskUpdates2Response result = this.execute(new ServiceCall<GetExistingTaskUpdates2Response>(e, action));
        // A missing response is returned as null, not as an empty list.
        return result == null ? null : result.getItems();
    }

    public TaskInfo getTaskInfo(UUID taskId, DataFormat format) throws ServiceFaultException
    {
        GetTask2Request request = new GetTask2Request();
        request.setTaskId(taskId);
        request.setFormat(format);

        RequestEnvelope request2 = this.newRequest(request);
        GetTask2Response.registerTypes(request2);
        return this.parseTaskInfo(request2, request.getSoapAction());
    }

    private TaskInfo parseTaskInfo(RequestEnvelope e, String action)
    {
        GetTask2Response result = this.execute(new ServiceCall<GetTask2Response>(e, action));
        // Yields the single TaskInfo, or null when no response object came back.
        return result == null ? null : result.getResult();
    }

    public List<TaskUpdateInfo> getTaskUpdatesById(List<UUID> taskIds, String userName, DataFormat format) throws ServiceFaultException
    {
        GetTaskUpdates2Request request = new GetTaskUpdates2Request();
        request.setTaskIds(taskIds);
        request.setUserName(userName);
        request.setFormat(format);

        RequestEnvelope request2 = this.newRequest(request);
        GetTaskUpdates2Response.registerTypes(request2);
        return this.parseTaskUpdatesById(request2, request.getSoapAction());
    }

    private List<TaskUpdateInfo> parseTaskUpdatesById(RequestEnvelope e, String action)
    {
        GetTaskUpdates2Response result = this.execute(new ServiceCall<GetTaskUpdates2Response>(e, action));
        // The same null-to-null rule as parseTaskUpdates, applied to the other request type.
        return result == null ? null : result.getItems();
    }

    public void retractTaskMessage(TaskMessage message) throws ServiceFaultException
    {
        // Does the same as acknowledgeTaskMessage in this class, sending through sendTaskMessage
        // and dropping its result.
        sendTaskMessage(message);
    }

    public TaskData sendTaskMessage(TaskMessage message) throws ServiceFaultException
    {
        SendRequestRequest request = new SendRequestRequest();
        request.setMessage(message);

        RequestEnvelope request2 = this.newRequest(request);
        SendRequestResponse.registerTypes(request2);
        // The response's result is returned as a TaskData, or null when the response is missing.
        return this.parseTaskData(request2, request.getSoapAction());
    }

    private TaskData parseTaskData(RequestEnvelope e, String action)
    {
        SendRequestResponse result = this.execute(new ServiceCall<SendRequestResponse>(e, action));
        return result == null ? null : result.getResult();
    }

    public void saveTaskEvent(TaskEventData dataBlock) throws ServiceFaultException
    {
        SendTaskEventDataRequest request = new SendTaskEventDataRequest();
        request.setDataBlock(dataBlock);

        RequestEnvelope request2 = this.newRequest(request);
        // No response types are registered because no result is read.
        this.processSaveTaskEventResponse(request2, request.getSoapAction());
    }

    private void processSaveTaskEventResponse(RequestEnvelope e, String action)
    {
        // The call returns no result
        this.invoke(e, action);
    }

    public int getResourceLength(String resourceName) throws ServiceFaultException
    {
        GetResourceRequest request = new GetResourceRequest();
        request.setFileName(resourceName);

        RequestEnvelope request2 = this.newRequest(request);
        GetResourceResponse.registerTypes(request2);
        return this.parseResourceLength(request2, request.getSoapAction());
    }

    public int parseResourceLength(RequestEnvelope e, String action)
    {
        GetResourceResponse result = this.execute(new ServiceCall<GetResourceResponse>(e, action));
        // A missing response reads as length 0.
        return result == null ? 0 : result.getResult();
    }

    public byte[] getResourceData(String resourceName, int offset, int byteCount) throws ServiceFaultException
    {
        GetResourceDataRequest request = new GetResourceDataRequest();
        request.setFileName(resourceName);
        // The request carries an offset and a byte count; for example, for a length of 10000 read
        // in 4096-byte pieces, the offsets are 0, 4096 and 8192, with 1808 bytes for the last
        // piece.
        request.setFileOffset(offset);
        request.setNumberOfBytes(byteCount);

        RequestEnvelope request2 = this.newRequest(request);
        GetResourceDataResponse.registerTypes(request2);
        return this.parseResourceData(request2, request.getSoapAction());
    }

    public byte[] parseResourceData(RequestEnvelope e, String action)
    {
        GetResourceDataResponse response = this.execute(new ServiceCall<GetResourceDataResponse>(e, action));
        // Returns the response content bytes, or null when there is no response.
        return response == null ? null : response.getContent();
    }
}
