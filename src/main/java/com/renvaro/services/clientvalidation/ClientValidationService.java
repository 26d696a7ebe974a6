package com.renvaro.services.clientvalidation;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.SoapClientBase;

import java.net.URL;

public class ClientValidationService
	extends
		SoapClientBase
{
	/**
	 * Read by the request, response and type registrations. CheckClientDetailsRequest copies it
	 * into its SOAP action when that class first loads.
	 */
	static String NAMESPACE = "http://schemas.1sttouch.com/2009/01/Mobile";

	/**
	 * Create a new instance of this class.
	 * 
	 * @param uri
	 *            The URI to use when connecting to the service.
	 * @param keepAlive
	 *            True to call the service over the keep-alive HTTPS transport.
	 * @param username
	 *            The username to use when authenticating against the service.
	 * @param password
	 *            The password to use when authenticating against the service.
	 */
	public ClientValidationService( URL uri, boolean keepAlive, String username, String password )
	{
		super( uri, keepAlive, username, password );
	}
	
	/**
	 * Check the version of the client against minimum requirements.
	 * @param clientDetails Details of the client making the call.
	 * @return A {@link ClientValidationResult} detailing whether
	 * the request succeeded or failed.  If failed it will detail the
	 * reason and provide a URL to a suitable update.
	 */
	public ClientValidationResult checkClientDetails( ClientDetails clientDetails )
	{
		// The envelope is built from the request, then the response types are registered on it.
		// Both steps must happen before readResult executes it.
		final CheckClientDetailsRequest request = new CheckClientDetailsRequest( );

		request.setClientDetails( clientDetails );

		final RequestEnvelope envelope = newRequest( request );

		CheckClientDetailsResponse.registerTypes( envelope );

		return readResult( envelope, request.getSoapAction( ) );
	}

	/**
	 * Execute a soap action and return a {@link ClientValidationResult}.
	 * 
	 * @param envelope
	 *            The envelope to execute.
	 * @param action
	 *            The SOAP action.
	 * @return A {@link ClientValidationResult} containing details of the result.
	 */
	public ClientValidationResult readResult( RequestEnvelope envelope, String action )
	{
		// The response is dereferenced directly, so execute must return one. The result inside it
		// may still be null if the reply did not carry one.
		final CheckClientDetailsResponse result = execute( new ServiceCall<CheckClientDetailsResponse>( envelope,
			action ) );

		return( result.getResult( ) );
	}
}
