/*
 * Holds the layout settings shared by radio-button style elements: column count, starting on a new
 * line, push or large buttons, extra spacing and per-item colours. Each setter is tagged with its
 * XML attribute name, and OptionsListRadioButtonElement copies these values onto its control when
 * the control is attached.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.Collection;

public abstract class RadioButtonFormElementBase extends CaptionedFormElementBase
{
    /**
     * Property names use upper camel case, while the XML names on the setters below use lower
     * camel case.
     */
    public static final String PROP_NAME_USE_PUSH_BUTTONS = "UsePushButtons";
    public static final String PROP_NAME_NUMBER_OF_COLUMNS = "NumberOfColumns";
    public static final String PROP_NAME_START_ON_NEW_LINE = "StartOnNewLine";
    public static final String PROP_NAME_LARGE_BUTTONS = "LargeButtons";
    public static final String PROP_NAME_EXTRA_SPACING = "ExtraSpacing";
    public static final String PROP_NAME_ITEM_COLOURS = "ItemColours";

    /**
     * Until a setter runs, the flags are false, the column count is 0 and itemColours is null, and
     * these defaults reach the control unchanged.
     */
    private boolean extraSpacing;
    private Collection<String> itemColours;
    private boolean largeButtons;
    private int numberOfColumns;
    private boolean startOnNewLine;
    private boolean usePushButtons;

    public boolean isExtraSpacing(){
        return extraSpacing;
    }

    @ElementPropertySetter(xmlName = "extraSpacing")
    public void setExtraSpacing(boolean value){
        extraSpacing = value;
    }

    public Collection<String> getItemColours(){
        return itemColours;
    }

    /**
     * Keeps the collection passed in rather than a copy.
     */
    @ElementPropertySetter(xmlName = "itemColours")
    public void setItemColours(Collection<String> value){
        itemColours = value;
    }

    public boolean isLargeButtons(){
        return largeButtons;
    }

    @ElementPropertySetter(xmlName = "largeButtons")
    public void setLargeButtons(boolean value){
        largeButtons = value;
    }

    public int getNumberOfColumns(){
        return numberOfColumns;
    }

    @ElementPropertySetter(xmlName = "numberOfColumns")
    public void setNumberOfColumns(int value){
        numberOfColumns = value;
    }

    public boolean isStartOnNewLine(){
        return startOnNewLine;
    }

    @ElementPropertySetter(xmlName = "startOnNewLine")
    public void setStartOnNewLine(boolean value){
        startOnNewLine = value;
    }

    public boolean isUsingPushButtons(){
        return usePushButtons;
    }

    @ElementPropertySetter(xmlName = "usePushButtons")
    public void setUsingPushButtons(boolean value){
        usePushButtons = value;
    }

    public RadioButtonFormElementBase(ItemLookup root){
        super(root);
    }
}
