package com.renvaro.business;

public interface FormsListener {
    public void onFormsChanged(ValidationState validationState);
}
