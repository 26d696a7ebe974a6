package com.renvaro.forms.formelements.utils;

import com.renvaro.forms.formelements.FormItemHolder;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.structure.TextValue;

import java.util.Collection;

/**
 * Validates the form item of an element that is shown and open for input.
 */
public class ElementValidator<T extends IElementWithValidation & FormItemHolder>
{
    /**
     * Validates the element's item when the element is visible and ready for validation; a failure is added to the
     * errors under the element's caption.
     *
     * @return the item's validation message, or null when it is valid or was not validated
     */
    public TextValue validateElement(T element, Collection<ElementValidationError> errors)
    {
        TextValue message = null;
        if (element.isVisible() && element.isReadyForValidation() && element.getItem() != null)
        {
            message = element.getItem().validate();
            if (message != null)
            {
                errors.add(new ElementValidationError(message, element.getCaption(), element));
            }
        }
        return message;
    }
}
