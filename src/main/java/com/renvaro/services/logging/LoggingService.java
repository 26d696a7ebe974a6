/*
 * SOAP client for two logging operations. Each public method fills a request object from its
 * arguments, wraps it in an envelope with newRequest, registers the matching response class on
 * that envelope, and passes envelope and SOAP action to execute through a private helper. Neither
 * operation returns data to the caller; whatever execute returns is discarded. Unlike
 * MessagingService, the constructor gives SoapClientBase no user name or token.
 */
package com.renvaro.services.logging;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SoapClientBase;

import java.net.URL;
import java.util.UUID;

public class LoggingService extends SoapClientBase {
    public LoggingService(URL url, boolean keepAlive) {
        super(url, keepAlive);
    }

    public void addLogEntryAttachment(UUID logEntryId, String fileName, byte[] fileData) throws ServiceFaultException {
        AddLogEntryAttachment request = new AddLogEntryAttachment();
        request.setLogEntryId(logEntryId);
        request.setFileName(fileName);
        request.setFileData(fileData);
        // The false flag goes to the two-argument newRequest; MessagingService uses the
        // one-argument form instead.
        RequestEnvelope requestEnvelope = newRequest(request, false);
        // Must run on this same envelope after it is built and before execute is called with it.
        AddLogEntryAttachmentResponse.registerTypes(requestEnvelope);
        parseAddLogEntryAttachmentResponse(requestEnvelope, request.getSoapAction());
    }

    private void parseAddLogEntryAttachmentResponse(RequestEnvelope requestEnvelope, String soapAction) {
        execute(new ServiceCall<AddLogEntryAttachmentResponse>(requestEnvelope, soapAction));
    }

    /**
     * Same sequence as addLogEntryAttachment, but this method declares no ServiceFaultException.
     */
    public void addMobileLogData(String environment, String user, byte[] compressedLogFile) {
        AddMobileLogData request = new AddMobileLogData();
        request.setEnvironment(environment);
        request.setUser(user);
        request.setCompressedLogFile(compressedLogFile);
        RequestEnvelope requestEnvelope = newRequest(request, false);
        AddMobileLogDataResponse.registerTypes(requestEnvelope);
        parseAddMobileLogDataResponse(requestEnvelope, request.getSoapAction());
    }

    private void parseAddMobileLogDataResponse(RequestEnvelope requestEnvelope, String soapAction) {
        execute(new ServiceCall<AddMobileLogDataResponse>(requestEnvelope, soapAction));
    }
}
