/*
 * Request for the GetTaskUpdates2 operation; its fields, properties and SOAP action all come from
 * TaskQueueRequest.
 */
package com.renvaro.services.taskqueue;

public class GetTaskUpdates2Request extends TaskQueueRequest {

	public GetTaskUpdates2Request() {
		super("GetTaskUpdates2");
	}

}
