/*
 * Callback for credential validation state changes; FormRepository implements it.
 */
package com.renvaro.business;

public interface FormsListener {
    public void onCredentialStateChanged(ValidationState validationState);
}
