/*
 * Layout markers; page and column breaks end the page being laid out, while Hidden causes no
 * break.
 */
package com.renvaro.forms.navigation;

public enum LayoutType
{
	PageBreak,
	ColumnBreak,
	Hidden
}
