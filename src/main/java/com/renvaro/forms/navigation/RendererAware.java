/*
 * Implemented by controls that need the navigator, which createControl passes in as their
 * renderer.
 */
package com.renvaro.forms.navigation;

public interface RendererAware {
	public void setRenderer(NavigationListener navigationListener);
}
