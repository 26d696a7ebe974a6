/*
 * Extends the attachment item with a string identifier, carried as an extra XML attribute and JSON
 * key. The type name "binary" is the key DataItem uses to recreate this class when reading.
 */
package com.renvaro.business.forms.dataitems;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 
 * Binary data item
 *
 */
public class BinaryDataItem extends AttachmentDataItem {
    private String identifier;

    /**
     * Get the binary identifier
     * @return Identifier
     */
    public String getIdentifier(){
        return this.identifier;
    }

    /**
     * Set the binary identifier
     * @param identifier Identifier
     */
    public void setIdentifier(String identifier){
        this.identifier = identifier;
    }

    @Override
    public String getTypeName() {
        return "binary";
    }
    
    @Override
    protected void writeValueXml(Element valueElement) {
        super.writeValueXml(valueElement);
        // Written after the base attributes, on the same Value element.
        valueElement.setAttribute("identifier", this.getIdentifier());
    }
    
    @Override
    protected void readValueXml(Element valueElement) {
        super.readValueXml(valueElement);
        this.setIdentifier(valueElement.getAttribute("identifier"));
    }
    
    @Override
    protected void writeValueJson(JSONObject jsonValue) throws JSONException
    {
        super.writeValueJson(jsonValue);
        jsonValue.put("identifier", identifier);
    }
    
    @Override
    protected void readValueJson(JSONObject jsonValue) throws JSONException
    {
        super.readValueJson(jsonValue);
        // isNull is true both for a missing key and for JSON null, so either case comes back as ""
        // rather than null, and a null identifier therefore reads back as "".
        this.identifier = jsonValue.isNull("identifier") ? "" :
            jsonValue.optString("identifier", "");
    }
    
}
