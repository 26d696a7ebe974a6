/*
 * Checked exception wrapping a SOAP fault, with its message taken from the fault's b field; the
 * longer constructor also records endpoint and SOAP action.
 */
package com.renvaro.services;

import org.ksoap2.repackage.SoapFault;

public class FaultException extends Exception
{
	private SoapFault fault;
	private String endpoint;
	private String soapAction;

	public FaultException(SoapFault fault)
	{
		super(fault.b);
		this.fault = fault;
	}

	public FaultException(SoapFault fault, String endpoint, String soapAction)
	{
		this(fault);
		this.endpoint = endpoint;
		this.soapAction = soapAction;
	}
}
