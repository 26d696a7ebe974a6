/*
 * Six size levels in ascending order, Small first and XXXL last.
 */
package com.renvaro.forms.display;

public enum ControlBinding {
	Small,
	Normal,
	Large, 
	ExtraLarge,
	XXL,
	XXXL
}
