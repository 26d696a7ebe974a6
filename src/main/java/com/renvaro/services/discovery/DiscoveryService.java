/*
 * Looks up a service's address by type name with a single SOAP call. getServiceAddress builds the
 * request, creates its envelope and registers the response type on it. readAddress then executes
 * the call and returns the address text.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SoapClientBase;

import java.net.URL;

/**
 * Client for the discovery service, which looks up the address of a service by its type.
 */
public class DiscoveryService extends SoapClientBase {

    public DiscoveryService(URL sharedProxyUrl, boolean keepAlive) {
        super(sharedProxyUrl, keepAlive);
    }
    
    public String getServiceAddress(String serviceType) throws ServiceFaultException
    {
		GetServiceAddressRequest request = new GetServiceAddressRequest(serviceType);
		RequestEnvelope envelope = newRequest(request, false);
		
		GetServiceAddressResponse.registerTypes(envelope);
		return readAddress(envelope, request.getSoapAction());
	}

	private String readAddress(RequestEnvelope envelope, String soapAction)
	{
		ServiceCall<GetServiceAddressResponse> call = new ServiceCall<GetServiceAddressResponse> (envelope, soapAction, null);
		try
		{
			GetServiceAddressResponse response = execute(call);

			// No response gives an empty string, while a response whose address was never set or
			// was set to null gives null, so callers must handle both.
			return response == null ? "" : response.getAddress();
		}
		catch (RuntimeException e)
		{
			throw e;
		}
	}

}
