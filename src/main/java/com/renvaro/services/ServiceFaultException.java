package com.renvaro.services;

public class ServiceFaultException extends Exception
{
	private ServiceFaultDetail fault;
	private String context;
	private String detail;

	public ServiceFaultException(ServiceFaultDetail fault)
	{
		super(fault.getMessage());
		this.fault = fault;
	}

	public ServiceFaultException(ServiceFaultDetail fault, String context, String detail)
	{
		this(fault);
		this.context = context;
		this.detail = detail;
	}

	public ServiceFaultDetail getFault()
	{
		return fault;
	}
}
