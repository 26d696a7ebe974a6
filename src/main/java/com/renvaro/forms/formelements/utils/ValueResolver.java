package com.renvaro.forms.formelements.utils;

/**
 * Resolves the display text of an element property (caption, null item text ...) for the form being shown.
 */
public final class ValueResolver
{
    private ValueResolver()
    {
    }

    /**
     * @param context      the form definition (or other translation source) the element belongs to
     * @param elementId    the element's id
     * @param propertyName the property, e.g. "Caption"
     * @param defaultText  the text given in the form definition
     * @return the text to show. Form definitions carry no translations or overrides of element texts (as with the
     * formula engine's GetTranslatedValue), so this is the definition's own text.
     */
    public static String resolve(Object context, String elementId, String propertyName, String defaultText)
    {
        return defaultText;
    }
}
