package com.renvaro.business.forms;

/**
 * Form controller interface
 */
public interface FormController {
    /**
     * Completes the form handled by this controller.
     */
    void complete();

    void start();
}
