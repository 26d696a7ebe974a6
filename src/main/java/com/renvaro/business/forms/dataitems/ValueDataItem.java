package com.renvaro.business.forms.dataitems;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class for data items where the value is contained within the XML
 * 
 */
public abstract class ValueDataItem extends DataItem {

    /**
     * Get the text which will be shown in activities and dashboards. This is
     * left as an empty string unless a subclass overrides it
     * 
     * @return Display text
     */
    @Override
    public String getDisplayText() {
        // Only RequestDataItem and TaskDataItem override this.
        return "";
    }

    /**
     * Add the value element for the data item
     * 
     * @param document
     *            Document
     * @return Data item XML element
     */
    public Element toXml(Document document) {
        Element e = super.toXml(document);

        Element valueElement = document.createElement("Value");

        // The subclass fills in its attributes before the element is attached.
        this.writeValueXml(valueElement);

        e.appendChild(valueElement);

        return e;
    }

    /**
     * Read in the child nodes from the xml data
     */
    public void readXml(Element e) {
        super.readXml(e);
        // Searches all descendants and takes the first match in document order.
        NodeList nl = e.getElementsByTagName("Value");
        Element valueElement = (Element) nl.item(0);
        // With no Value element, the subclass fields keep their constructor defaults.
        if (valueElement != null) {
            this.readValueXml(valueElement);
        }
        
    }

    /**
     * Write the value to an XML Element
     * @param valueElement XML element
     */
    protected abstract void writeValueXml(Element valueElement);

    /**
     * Read the XML data
     * @param valueElement XML Element
     */
    protected abstract void readValueXml(Element valueElement);
    
    protected abstract void writeValueJson(JSONObject jsonValue) throws JSONException;
    
    protected abstract void readValueJson(JSONObject jsonValue) throws JSONException;
    
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = super.toJson();
        
        // Create json for the value
        JSONObject jsonValue = new JSONObject();
        writeValueJson(jsonValue);
        // Nested as an object, unlike ScalarDataItem, where "value" is a string.
        json.put("value", jsonValue);
        
        return json;
        
    }
    
    void readJson(JSONObject jsonDataItem) throws JSONException
    {
        super.readJson(jsonDataItem);
        
        if (jsonDataItem.has("value"))
        {
            // optJSONObject returns null when "value" is not an object, and nothing is read then.
            JSONObject jsonValue = jsonDataItem.optJSONObject("value");
            if (jsonValue != null){
                readValueJson(jsonValue);
            }
        }
    }
}
