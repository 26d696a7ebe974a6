package com.renvaro.forms.formelements.utils;

import com.renvaro.forms.formelements.FormElement;
import com.renvaro.forms.structure.TextValue;

/**
 * A validation failure of one element of the page: the message and the caption of the element it belongs to.
 */
public class ElementValidationError
{
    private final TextValue message;
    private final String caption;

    public ElementValidationError(TextValue message, String caption, FormElement source)
    {
        this.message = message;
        this.caption = caption;
    }

    public String getMessage()
    {
        return message.getText();
    }

    public String getCaption()
    {
        return caption;
    }
}
