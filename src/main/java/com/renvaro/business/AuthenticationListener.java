/*
 * Callback notified when an authentication event is raised.
 */
package com.renvaro.business;

public interface AuthenticationListener
{
	void onAuthenticationEvent(AuthenticationEvent authenticationEvent);
}
