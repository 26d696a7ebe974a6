package com.renvaro.services;

public class SslTrustInitialisationException extends Exception
{
	public SslTrustInitialisationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SslTrustInitialisationException(String message)
	{
		super(message);
	}
}
