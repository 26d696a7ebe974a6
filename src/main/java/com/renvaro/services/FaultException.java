package com.renvaro.services;

import org.ksoap2.repackage.SoapFault;

public class FaultException extends Exception
{
	private SoapFault fault;
	private String context;
	private String detail;

	public FaultException(SoapFault fault)
	{
		super(fault.b);
		this.fault = fault;
	}

	public FaultException(SoapFault fault, String context, String detail)
	{
		this(fault);
		this.context = context;
		this.detail = detail;
	}
}
