/*
 * Pulls an error code and message out of a SOAP fault. When fault.d has children, its first child
 * must hold a ServiceFault element in the service namespace with ErrorCode and Message children.
 * Otherwise, a fault whose a field equals a:ActionNotSupported maps to code 50012 with the fault's
 * b text. Every other case yields null.
 */
package com.renvaro.services;

import org.kxml2.kdom.Element;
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
		return fault.d != null && fault.d.getChildCount() > 0 ?
			fromServiceFaultElement(fault.d.getElement(0)) :
			fault.a.equals("a:ActionNotSupported") ? new ServiceFaultDetail(50012, fault.b) : null;
	}

	private static ServiceFaultDetail fromServiceFaultElement(Element element)
	{
		return element.getChildCount() >= 1 && element.indexOf("http://schemas.vendor.example/2009/01/Mobile", "ServiceFault", 0) != -1 ?
			parseErrorDetail(element.getElement("http://schemas.vendor.example/2009/01/Mobile", "ServiceFault")) :
			null;
	}

	private static ServiceFaultDetail parseErrorDetail(Element element)
	{
		ServiceFaultDetail result = null;
		try
		{
			Element code = element.getElement("http://schemas.vendor.example/2009/01/Mobile", "ErrorCode");
			Element message = element.getElement("http://schemas.vendor.example/2009/01/Mobile", "Message");
			// ErrorCode 42 with Message Denied gives code 42; ErrorCode 4x makes parseInt throw,
			// which is caught, so null is returned.
			result = code != null && message != null ? new ServiceFaultDetail(Integer.parseInt(code.getText(0)), message.getText(0)) : null;
		}
		catch (NumberFormatException e)
		{
		}
		return result;
	}
}
