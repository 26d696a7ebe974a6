package com.renvaro.business.requests;

/**
 * The Enum CommsRequestType.
 */
public enum CommsRequestType
{
	/** The request is to make a request to the web services. */
	Request,

	/** The request is to upload information to the web services. */
	Upload,

	/** The request is to download information from the web services. */
	Download
}
