/*
 * Checked exception carrying a ServiceFaultDetail whose message becomes the exception message; the
 * longer constructor also stores endpoint and SOAP action.
 */
package com.renvaro.services;

public class ServiceFaultException extends Exception
{
	private ServiceFaultDetail fault;
	private String endpoint;
	private String soapAction;

	public ServiceFaultException(ServiceFaultDetail fault)
	{
		super(fault.getMessage());
		this.fault = fault;
	}

	public ServiceFaultException(ServiceFaultDetail fault, String endpoint, String soapAction)
	{
		this(fault);
		this.endpoint = endpoint;
		this.soapAction = soapAction;
	}

	public ServiceFaultDetail getFault()
	{
		return fault;
	}
}
