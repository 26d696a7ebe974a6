/*
 * Request body for GetServiceAddress with one string property, serviceType, taken from the
 * constructor. The accessors do not look at the index: getProperty returns serviceType for any
 * index, and setProperty replaces it, keeping null as null and otherwise storing the value's
 * toString.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

 public class GetServiceAddressRequest extends ServiceOperation
 {
	 private String serviceType;
	 
	 protected GetServiceAddressRequest(String serviceType)
	 {
		 super("GetServiceAddress");
		 this.serviceType = serviceType;
	 }
	 
	public String getSoapAction() {
		return "http://tempuri.org/IDiscoveryService/GetServiceAddress";
	}

	@Override
	public Object getProperty(int index) 
	{
		return this.serviceType;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			g propertyInfo) {
		propertyInfo.h = "serviceType";
		propertyInfo.l = g.b;
	}

	@Override
	public void setProperty(int index, Object value) {
		this.serviceType = value == null? null : value.toString();
	}

 }
