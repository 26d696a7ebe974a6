/*
 * SOAP client that fetches every device setting in one call. getAllDeviceSettings builds the empty
 * request, wraps it in an envelope and registers the response types on it, then parseSettings
 * executes the call and unwraps the list.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.SoapClientBase;

import java.net.URL;
import java.util.List;

public class DeviceSettingsService extends SoapClientBase {

	public DeviceSettingsService(URL sharedProxyUrl, boolean keepAlive,
			String userName, String authToken)
	{
		super(sharedProxyUrl, keepAlive, userName, authToken);
	}

	public List<DeviceSetting> getAllDeviceSettings()
	{
		GetAllDeviceSettingsRequest request = new GetAllDeviceSettingsRequest();
		RequestEnvelope envelope = newRequest(request);
		// The response types are registered on this envelope before parseSettings runs the call
		// with it.
		GetAllDeviceSettingsResponse.registerTypes(envelope);

		return parseSettings(envelope, request.getSoapAction());
	}

	private List<DeviceSetting> parseSettings(RequestEnvelope envelope,
			String soapAction)
	{
		ServiceCall<GetAllDeviceSettingsResponse> call = new ServiceCall<GetAllDeviceSettingsResponse>(
				envelope, soapAction);

		GetAllDeviceSettingsResponse response = execute(call);

		// A null response yields null rather than an empty list; a non-null response always yields
		// a list, because getSettings creates one when none was set.
		return response == null ? null : response.getSettings();
	}

}
