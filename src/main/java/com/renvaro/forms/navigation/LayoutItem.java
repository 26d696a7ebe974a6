/*
 * Marks form elements that shape page layout instead of holding a control.
 */
package com.renvaro.forms.navigation;

public interface LayoutItem
{
	LayoutType getLayoutType();
}
