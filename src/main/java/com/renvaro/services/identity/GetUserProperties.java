/*
 * Request for GetUserProperties, carrying one user name as property 0, named userName. Reads and
 * writes by index go through getUserName and setUserName rather than touching the field directly.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetUserProperties extends ServiceOperation {

    private String userName;
    
	public GetUserProperties() {
		super("GetUserProperties");
	}

	@Override
	public String getSoapAction() {
		return "http://tempuri.org/IIdentityService/GetUserProperties";
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
		case 0:
			return getUserName();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(final int index, final Hashtable table, final g pi) {
		switch (index) {
		case 0:
			pi.h = "userName";
			pi.l = g.b;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
		case 0:
			// Unlike the other requests, null is stored as an empty string. A non-String value
			// throws ClassCastException instead of being converted with toString.
			setUserName(value == null 
						? ""
						: (String) value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
		
	}
}
