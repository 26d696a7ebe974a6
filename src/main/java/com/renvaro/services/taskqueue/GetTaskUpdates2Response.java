/*
 * Response for GetTaskUpdates2 built on TaskUpdatesResponse, which uses getResultName to name its
 * single list property. registerTypes binds the same element name to TaskUpdateInfoList through a
 * marshaller created with that name.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.RequestEnvelope;

public class GetTaskUpdates2Response extends TaskUpdatesResponse {
	private static TaskUpdateInfoArray resultInfo = new TaskUpdateInfoArray(
			"GetTaskUpdates2Result");

	public GetTaskUpdates2Response() {
		super("GetTaskUpdates2Response");
	}

	static void registerTypes(RequestEnvelope envelope) {
		envelope.a("http://tempuri.org/",
				"GetTaskUpdates2Response",
				GetTaskUpdates2Response.class);
		envelope.a("http://tempuri.org/",
				"GetTaskUpdates2Result", TaskUpdateInfoList.class,
				resultInfo);
	}

	@Override
	protected String getResultName() {
		return "GetTaskUpdates2Result";
	}

}
