/*
 * Holds normalised text plus an optional display value. When the display value is non-empty, it
 * replaces the text in getDisplayText and is saved as a displayValue attribute or key next to the
 * value. The text is read and written through ScalarDataItem, which passes it to createOfType and
 * so to setText.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * String data item
 *
 */
public class StringDataItem extends ScalarDataItem {

    private String text;
    
    private String displayValue;
    
    /**
     * Constructor for StringDataItem
     */
    public StringDataItem() {
        // Starting at "" keeps getValue non-null, which ScalarDataItem.toXml and toJson need,
        // since both throw on a null value.
        this.setText("");
    }
    
    /**
     * Get the text value
     * @return Text
     */
    public String getText() {
        return this.text;
    }

    /**
     * Set the text value
     * @param newText Text
     */
    public void setText(String newText) {
        // Null maps to "", so a JSON null value read through createOfType ends up as empty text.
        this.text = newText == null ? "" : StringUtils.normalize(newText);
    }

    /**
     * Get value 
     * @return Text
     */
    public String getValue() {
        return this.getText();
    }

    /**
     * Create the specified type.
     * @param value Value
     */
    public void createOfType(String value) {
        this.setText(value);
    }

    @Override
    public String getTypeName() {        
        return "string";
    }

    @Override
    public String getDisplayText() {
        return StringUtils.isNullOrEmpty(displayValue) ? this.text : this.displayValue;
    }

    @Override
    public void readXml(Element xmlElement) {
        super.readXml(xmlElement);
        // A missing attribute reads as "", which getDisplayText treats as no display value.
        displayValue = xmlElement.getAttribute("displayValue"); 
    }

    @Override
    public Element toXml(Document document) {
        Element selfElement = super.toXml(document);
        if (!StringUtils.isNullOrEmpty(displayValue)) {
            selfElement.setAttribute("displayValue", displayValue);
        }
        return selfElement;
    }
    
    @Override
    void readJson(JSONObject jsonDataItem) throws JSONException
    {
        super.readJson(jsonDataItem);
        if (jsonDataItem.has("displayValue")) {
            this.displayValue = jsonDataItem.getString("displayValue");
        }
    }
    
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = super.toJson();
        if (!StringUtils.isNullOrEmpty(displayValue)) {
            json.put("displayValue", displayValue);
        }
                
        return json;
    }
}
