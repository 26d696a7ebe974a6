/*
 * The kinds of change an incoming item group record can ask for.
 */
package com.renvaro.forms.structure;

public enum ChangeAction
{
    Add,
    Update,
    Remove
}
