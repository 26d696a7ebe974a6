/*
 * Response for GetExistingTaskUpdates2 whose item list is handled by TaskUpdatesResponse.
 * registerTypes gives the envelope this class for the response element, and TaskUpdateInfoList
 * plus a marshaller built with the same result name for the GetExistingTaskUpdates2Result element.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.RequestEnvelope;

public class GetExistingTaskUpdates2Response extends TaskUpdatesResponse {
	private static TaskUpdateInfoArray resultInfo = new TaskUpdateInfoArray(
			"GetExistingTaskUpdates2Result");

	public GetExistingTaskUpdates2Response() {
		super("GetExistingTaskUpdates2Response");
	}

	static void registerTypes(RequestEnvelope envelope) {
		envelope.a("http://tempuri.org/",
				"GetExistingTaskUpdates2Response",
				GetExistingTaskUpdates2Response.class);
		envelope.a("http://tempuri.org/",
				"GetExistingTaskUpdates2Result", TaskUpdateInfoList.class,
				resultInfo);
	}

	@Override
	protected String getResultName() {
		return "GetExistingTaskUpdates2Result";
	}
}
