package com.renvaro.business.forms.dataitems;

import com.renvaro.common.Preconditions;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for all data items found in form data
 * 
 */
public abstract class DataItem {

	/**
	 * Perform a deep clone of a data item. This is implemented using an Xml
	 * roundtrip
	 * 
	 * @return Cloned data item
	 */
	@Override
	public Object clone() {
		// Delegates to copy(), so cloning is an XML round trip and does not depend on Object.clone
		// or Cloneable.
		return this.copy();
	}

	private String name;

	/**
	 * Get the name of the data item
	 * 
	 * @return Name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set the name of the data item
	 * 
	 * @param newName
	 *            Name
	 */
	public void setName(String newName) {
		this.name = newName;
	}

	/**
	 * Constructor for DataItem
	 */
	protected DataItem() {

	}

	/**
	 * Get a copy of the data item. This is implemented using an Xml roundtrip
	 * 
	 * @return Copied data item
	 */
	public DataItem copy() {
		return this.copyViaXml();
	}

	// Writes this item to XML and reads it into a new instance of the same class;
	// returns null if the class cannot be instantiated
	protected <TItem extends DataItem> TItem copyViaXml() {
		Document document;
		DataItem newDataItem = null;
		try {
			document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			// The subclass needs an accessible no-argument constructor.
			newDataItem = this.getClass().newInstance();
			newDataItem.readXml(this.toXml(document));
		} catch (InstantiationException | IllegalAccessException e) {
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		// Unchecked cast. If the caller asks for a type that does not match the runtime class, the
		// ClassCastException is raised at the caller.
		return (TItem)newDataItem;
	}

	/**
	 * Read an XML fragment containing the data item and initialise the elements
	 * of the data item from the XML.
	 * 
	 * @param xmlElement
	 *            Xml Element
	 */
	public void readXml(Element xmlElement) {
		// getAttribute returns "" when the attribute is absent, so the name is never null after
		// this.
		this.setName(xmlElement.getAttribute("name"));
	}

	/**
	 * Returns an XML representation of the data item
	 * 
	 * @param document
	 *            Parent document (used to enable elements to be created)
	 * @return XML element
	 */
	public Element toXml(Document document) {
	    // fromXml dispatches on the type attribute, so every getTypeName value must have a
	    // matching branch in createForType.
	    final Element dataItem = document.createElement("DataItem");
        dataItem.setAttribute("name", this.getName());
        dataItem.setAttribute("type", this.getTypeName());
        return dataItem;
    }

	// Shows the name and type of the data item
	public String toString(){		
        return String.format("%1$s [%2$s]", this.getName(), this.getTypeName());
	}
	
	public abstract String getTypeName();
	
	/**
	 * Get the text which will be shown in activities and dashboards
	 * 
	 * @return Display text
	 */
    public abstract String getDisplayText();

	/**
	 * The type attribute chooses the concrete class, and that instance then reads the rest of the
	 * element.
	 */
	static DataItem fromXml(Element xmlElement) {
		
		DataItem instance = createForType(xmlElement
				.getAttribute("type"));
		instance.readXml(xmlElement);
		return instance;
		
	}
	
	/**
	 * Create a data item based on the specified type.
	 * 
	 * @param dataItemType
	 *            Type
	 * @return Data item
	 */
    private static DataItem createForType(String dataItemType){
        // Each key must equal the getTypeName of its class. A missing XML type arrives as "" and,
        // like any unknown type, throws IllegalArgumentException.
        Preconditions.checkNotNull(dataItemType, "typeName");
        DataItem instance; 

		if (dataItemType.equals("dateTime")) {
			instance = new DateTimeDataItem();
		} else if (dataItemType.equals("decimal")) {
			instance = new DecimalDataItem();
		} else if (dataItemType.equals("int")) {
			instance = new IntegerDataItem();
		} else if (dataItemType.equals("string")) {
			instance = new StringDataItem();
		} else if (dataItemType.equals("time")) {
			instance = new TimeDataItem();
		} else if (dataItemType.equals("event")) {
			instance = new EventDataItem();
		} else if (dataItemType.equals("signature")) {
			instance = new SignatureDataItem();
		} else if (dataItemType.equals("image")) {
			instance = new ImageDataItem();
		} else if (dataItemType.equals("binary")) {
			instance = new BinaryDataItem();
		} else if (dataItemType.equals("task")) {
			instance = new TaskDataItem();
		} else if (dataItemType.equals("request")) {
		    instance = new RequestDataItem();
		} else {
        	throw new IllegalArgumentException(
        		"Unexpected data item type " + dataItemType);
		}

		return instance;
    }
    
    /**
     * The base writes only name and type. Subclasses add "value".
     */
    public JSONObject toJson() throws JSONException
    {
        final JSONObject json = new JSONObject();
        
        json.put("name", this.getName());
        json.put("type", this.getTypeName());
        
        return json;
    }
    
    void readJson(JSONObject jsonDataItem) throws JSONException
    {
        // The name is required: getString throws JSONException when the key is missing.
        this.setName(jsonDataItem.getString("name"));
    }
    
    public static DataItem fromJson(JSONObject jsonDataItem) throws JSONException
    {
        DataItem instance;
                
        // A missing "type" key throws JSONException before any instance is created.
        instance = createForType(jsonDataItem.getString("type"));
                
        instance.readJson(jsonDataItem);

        return instance;
    }
}
