/*
 * Sends a batch of operatives' GPS coordinates to the GPS service and does not use any reply.
 * insertOperativesCoordinates wraps the list in an OperativeGpsCoordinateArray, sets it on the
 * request and builds the envelope. It then hands the envelope to sendEnvelope, which calls invoke
 * with the request's SOAP action.
 */
package com.renvaro.services.gps;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.SoapClientBase;

import java.net.URL;
import java.util.List;

/**
 * Client for the GPS service, which receives operatives' coordinates.
 */
public class GpsService extends SoapClientBase {
	
    public GpsService(URL sharedProxyUrl, boolean keepAlive,
			String userName, String authToken) 
    {
		super(sharedProxyUrl, keepAlive, userName, authToken);
	}

	public void insertOperativesCoordinates(List<OperativeGpsCoordinate> gpsCoordinates)
    {
        InsertOperativesCoordinatesRequest request = new InsertOperativesCoordinatesRequest();
        request.setGpsCoordinates(new OperativeGpsCoordinateArray(gpsCoordinates));

		RequestEnvelope envelope = newRequest(request);

		sendEnvelope(envelope, request.getSoapAction());
    }
    
    public void sendEnvelope(RequestEnvelope envelope, String soapAction)
	{
		invoke(envelope, soapAction);
	}
}
