package com.renvaro.services;

import org.a.a.a.a;
import org.ksoap2.repackage.SoapFault;

public class ServiceFaultDetail
{
	private int code;
	private String message;

	public ServiceFaultDetail(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public static ServiceFaultDetail fromSoapFault(SoapFault fault)
	{
		return fault.d != null && fault.d.e() > 0 ?
			fromServiceFaultElement(fault.d.g(0)) :
			fault.a.equals("a:ActionNotSupported") ? new ServiceFaultDetail(50012, fault.b) : null;
	}

	private static ServiceFaultDetail fromServiceFaultElement(a element)
	{
		return element.e() >= 1 && element.a("http://schemas.vendor.example/2009/01/Mobile", "ServiceFault", 0) != -1 ?
			parseErrorDetail(element.c("http://schemas.vendor.example/2009/01/Mobile", "ServiceFault")) :
			null;
	}

	private static ServiceFaultDetail parseErrorDetail(a element)
	{
		ServiceFaultDetail result = null;
		try
		{
			a code = element.c("http://schemas.vendor.example/2009/01/Mobile", "ErrorCode");
			a message = element.c("http://schemas.vendor.example/2009/01/Mobile", "Message");
			result = code != null && message != null ? new ServiceFaultDetail(Integer.parseInt(code.h(0)), message.h(0)) : null;
		}
		catch (NumberFormatException e)
		{
		}
		return result;
	}
}
