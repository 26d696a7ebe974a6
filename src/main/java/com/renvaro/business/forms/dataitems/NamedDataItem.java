package com.renvaro.business.forms.dataitems;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for all named data items found in form data
 * 
 */
public abstract class NamedDataItem {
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
     * Free text set by callers or readers, unlike DataItem, where the type comes from getTypeName.
     */
    private String type;

    /**
     * Get the data item type
     * 
     * @return Type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Set the data item type
     * 
     * @param newType
     *            Type
     */
    public void setType(String newType) {
        this.type = newType;
    }

    /**
     * Held in memory only; XmlDataItem.toXml does not write it.
     */
    private boolean flag;

    /**
     * Returns true if the flag is set.
     * 
     * @return Flag
     */
    public boolean isFlag() {
        return this.flag;
    }

    /**
     * Set the flag
     * 
     * @param newFlag
     *            Flag
     */
    public void setFlag(boolean newFlag) {
        this.flag = newFlag;
    }

    /**
     * Constructor for NamedDataItem
     */
    protected NamedDataItem() {

    }

    /**
     * Returns true if the data item holds no value
     * 
     * @return True when empty
     */
    public boolean isEmpty() {
        // The default is never empty; subclasses that hold a value override this.
        return false;
    }

    /**
     * Returns an XML representation of the named data item
     * 
     * @param document
     *            Parent document (used to enable elements to be created)
     * @return XML element
     */
    public abstract Element toXml(Document document);
}
