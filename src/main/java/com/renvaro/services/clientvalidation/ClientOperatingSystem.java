/*
 * Client platforms, sent by constant name as ClientDetails property 0.
 */
package com.renvaro.services.clientvalidation;

public enum ClientOperatingSystem
{
	Android,
	IOS,
	WindowsPhone,
	WindowsRT
}
