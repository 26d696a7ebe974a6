/*
 * Reply to GetServiceAddress holding one string property, the GetServiceAddressResult element,
 * which is read back through getAddress. registerTypes passes the response element name and this
 * class to the envelope before the call runs. For any index, setProperty stores the value's
 * toString or null, and getProperty returns the address.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetServiceAddressResponse extends ServiceResponse
 {
	private String address;
	
	public GetServiceAddressResponse()
	{
		super("GetServiceAddressResponse");
	}

	static void registerTypes(RequestEnvelope envelope) 
	{
		envelope.a("http://tempuri.org/", "GetServiceAddressResponse",
				GetServiceAddressResponse.class);
	}

	public String getAddress() {
		return address;
	}

	@Override
	public Object getProperty(int propertyIndex)
	{
		return address;
	}

	@Override
	public int getPropertyCount() 
	{
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			g propertyInfo) 
	{
		propertyInfo.h = "GetServiceAddressResult";
		propertyInfo.l = g.b;
	}

	@Override
	public void setProperty(int index, Object value) 
	{
		this.address = value == null? null : value.toString();
	}

 }
