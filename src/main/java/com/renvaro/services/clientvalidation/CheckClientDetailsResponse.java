/*
 * Holds the ClientValidationResult read back from the CheckClientDetails call as a single property
 * at index 0. registerTypes must be applied to the request envelope before it is executed, as
 * ClientValidationService.checkClientDetails does. It pairs the response name and the result name
 * with these two classes.
 */
package com.renvaro.services.clientvalidation;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class CheckClientDetailsResponse
	extends
		ServiceResponse
{
	private ClientValidationResult result;
	
	public CheckClientDetailsResponse( )
	{
		super( "CheckClientDetailsResponse" );
	}
	
	@SuppressWarnings( "unchecked" )
	static void registerTypes( RequestEnvelope envelope )
	{
		envelope.a( ClientValidationService.NAMESPACE,
			"CheckClientDetailsResponse",
			CheckClientDetailsResponse.class );

		// The result name is paired with a different namespace string from the response name,
		// which uses the service namespace.
		envelope.a( "http://tempuri.org/",
			"CheckClientDetailsResult",
			ClientValidationResult.class );
	}
	
	public ClientValidationResult getResult( )
	{
		return result;
	}
	
	@Override
	public Object getProperty( int index )
	{
		switch( index )
		{
			case 0:
			{
				return( result );
			}
			default:
				throw( new IndexOutOfBoundsException( ) );
		}
	}

	@Override
	public int getPropertyCount( )
	{
		return 1;
	}

	@Override
	public void getPropertyInfo( int index, @SuppressWarnings( "rawtypes" ) Hashtable properties, g info )
	{
		switch( index )
		{
			case 0:
			{
				info.h = "CheckClientDetailsResult";
				info.l = ClientValidationResult.class;
				break;
			}
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}

	@Override
	public void setProperty( int index, Object value )
	{
		switch( index )
		{
			case 0:
			{
				// Only set here, so getResult returns null until setProperty has been called with
				// index 0.
				result = (ClientValidationResult)value;
				break;
			}
			default:
				throw ( new IndexOutOfBoundsException( ) );
		}
	}
}
