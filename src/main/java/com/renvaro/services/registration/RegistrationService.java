/*
 * SOAP client for the registration service, with one call. sendRequest wraps a TaskMessage in a
 * SendRequest operation, registers the reply types on the envelope, runs it through execute and
 * returns the TaskData result, or null when no response comes back. Unlike ReferenceDataService,
 * it passes no credentials to the base class.
 */
package com.renvaro.services.registration;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SoapClientBase;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;

import java.net.URL;

public class RegistrationService extends SoapClientBase {

	static String namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Registration";

	public RegistrationService(final URL serviceUrl, final boolean keepAlive) {
		super(serviceUrl, keepAlive);
	}

	public TaskData sendRequest(TaskMessage taskMessage) throws ServiceFaultException {
		SendRequest request = new SendRequest();
		request.setMessage(taskMessage);

		final RequestEnvelope requestEnvelope = newRequest(request, false);
		SendRequestResponse.registerTypes(requestEnvelope);

		return parseResponse(requestEnvelope, request.getSoapAction());
	}

	private TaskData parseResponse(RequestEnvelope requestEnvelope,
			String soapAction) {
		final SendRequestResponse response = execute(new ServiceCall<SendRequestResponse>(
				requestEnvelope, soapAction));
		return response == null ? null : response.getResult();
	}

}
