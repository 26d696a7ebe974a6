package com.renvaro.forms.formelements;

import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.structure.DataContainer;

import java.util.Collection;

/**
 * A form element that reads and writes the data of a form data container.
 */
public interface DataElement {

    void setFormDataContainer(DataContainer dataContainer);

    void clearFormDataContainer();

    void saveValue();

    void validate(Collection<ElementValidationError> errors);
}
