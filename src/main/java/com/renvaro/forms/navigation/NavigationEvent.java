/*
 * Events telling the view what lies at the end of the page just shown.
 */
package com.renvaro.forms.navigation;

public enum NavigationEvent {
	Navigate,
    EndOfBranch,
    EndOfForm,
    EndOfGroup,
    EndOfReadOnlyForm,
    EndOfSubForm
}
