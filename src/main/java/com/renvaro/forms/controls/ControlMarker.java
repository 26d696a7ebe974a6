/*
 * Empty marker interface: it declares no methods for implementers.
 */
package com.renvaro.forms.controls;

public interface ControlMarker {
}
