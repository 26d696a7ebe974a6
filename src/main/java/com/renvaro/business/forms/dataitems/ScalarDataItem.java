package com.renvaro.business.forms.dataitems;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for all data item where the value is contained as a single piece
 * of text
 * 
 */
public abstract class ScalarDataItem extends DataItem {

	/**
	 * Create the specified type using a string value.
	 * 
	 * @param value
	 *            Value
	 */
	public abstract void createOfType(String value);

	/**
	 * Get the value
	 * 
	 */
	public abstract String getValue();
	
	/**
	 * Get the text which will be shown in activities and dashboards
	 * 
	 * @return Display text
	 */
    public String getDisplayText() {
    	return this.getValue();
    }

	/**
	 * Constructor for ScalarDataItem
	 */
	protected ScalarDataItem() {
	}

	/**
	 * Represent the data item as a string
	 */
	public String toString() {
        return String.format("%1$s [%2$s]: %3$s", 
        		this.getName(), this.getTypeName(), this.getValue());
	}	

	/**
	 * Read the data item from xml
	 */
	public void readXml(org.w3c.dom.Element xmlElement) {
		super.readXml(xmlElement);
		// getTextContent gives "" for an element without text, so createOfType must treat "" as no
		// value.
		this.createOfType(xmlElement.getTextContent());
	}

	/**
	 * Add the children for the data item as XML
	 * 
	 * @param document
	 *            Document
	 * @return Data item XML element
	 */
	public Element toXml(Document document) {
		final Element element = super.toXml(document);
		// Subclasses return "" for no value, so this throws only when getValue returns null.
		if (this.getValue() == null) {
	        throw new IllegalArgumentException(
	        		String.format("Cannot save TaskDataItem %1$s with null value",
	        				this.toString()));
		}
		// A text node, so markup characters in the value are escaped, not parsed.
		element.appendChild(document.createTextNode(this.getValue()));
		return element;
	}
	
    void readJson(JSONObject jsonDataItem) throws JSONException
    {
        super.readJson(jsonDataItem);
        
        // A missing key and JSON null both clear the value through createOfType(null).
        if (jsonDataItem.isNull("value") == false){
            this.createOfType(jsonDataItem.getString("value"));
        } else {
            this.createOfType((String)null);
        }
    }
    
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = super.toJson();
        
        // Unlike toXml, a null value raises IllegalStateException here.
        if (this.getValue() == null) {
            throw new IllegalStateException(
                    String.format("Cannot save TaskDataItem %1$s with null value",
                            this.toString()));
        }
        json.put("value", this.getValue());
                
        return json;
    }

}
