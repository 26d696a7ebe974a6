/*
 * Request for GetUserPermissions, carrying one user name as property 0, named userName. As with
 * GetUser, the constructor is protected, so only this package or a subclass can create it, and the
 * value is set with setUserName.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetUserPermissions extends ServiceOperation {

    private String userName;
    
	protected GetUserPermissions() {
		super("GetUserPermissions");
	}

	@Override
	public String getSoapAction() {
		return "http://tempuri.org/IIdentityService/GetUserPermissions";
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	@Override
	public Object getProperty(final int index) {
		switch (index) {
		case 0:
			return this.userName;
		default:
			// Only index 0 is valid, matching the count of 1.
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(final int index, final Hashtable table, final g info) {
		switch (index) {
		case 0:
			info.h = "userName";
			info.l = g.b;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@SuppressWarnings("ternary")
	@Override
	public void setProperty(final int index, final Object value) {
		switch (index) {
		case 0:
			// Null stays null and any other value is stored through toString.
			this.userName = value == null ? null : value.toString();
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
