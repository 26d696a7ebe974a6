/*
 * Request for the GetExistingTaskUpdates2 operation; its fields, properties and SOAP action all
 * come from TaskQueueRequest.
 */
package com.renvaro.services.taskqueue;

public class GetExistingTaskUpdates2Request extends TaskQueueRequest {
	public GetExistingTaskUpdates2Request() {
		super("GetExistingTaskUpdates2");
	}
}
