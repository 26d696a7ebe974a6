/*
 * A GeneralSecurityException subtype, so handlers of that base type also catch it.
 */
package com.renvaro.business;

import java.security.GeneralSecurityException;

public class EncryptionUnavailableException extends GeneralSecurityException
{
	public EncryptionUnavailableException(){
		super();
	}
	
	public EncryptionUnavailableException(String detailMessage){
		super(detailMessage);
	}
}
