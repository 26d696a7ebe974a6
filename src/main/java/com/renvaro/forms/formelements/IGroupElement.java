/*
 * Group element contract: a form element that holds a form item and has an id.
 */
package com.renvaro.forms.formelements;

public interface IGroupElement extends FormElement, FormItemHolder {

    String getId();
}
