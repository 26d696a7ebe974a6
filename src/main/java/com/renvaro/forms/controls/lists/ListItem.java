package com.renvaro.forms.controls.lists;

/**
 * One option of a list control: the text shown, the value stored and whether it is selected.
 */
public class ListItem
{
    private String text;
    private String value;
    private boolean selected;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
