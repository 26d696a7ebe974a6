/*
 * Pluggable loader that parses a form file into a FormDescriptor and supplies the extension
 * FormRepository uses to find form files.
 */
package com.renvaro.business;

import com.renvaro.business.forms.FormDescriptor;
import com.renvaro.business.forms.exceptions.UnknownFormException;

import java.io.File;
import java.io.IOException;

public interface FormDefinitionLoader {

    FormDescriptor loadDefinition(File file) throws UnknownFormException, IOException;
    String getFormFileExtension();

}
