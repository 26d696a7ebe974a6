package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Xml data item
 *
 */
public class XmlDataItem extends NamedDataItem {

	private String value;
	/**
	 * Get the xml string
	 * 
	 * @return Xml as a string
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Set the xml string
	 * 
	 * @param newValue
	 *            Xml as a string
	 */
	public void setValue(String newValue) {
		this.value = newValue;
	}
	
	@Override
	public boolean isEmpty() {
		// Both null and "" count as empty.
		return StringUtils.isNullOrEmpty(this.value);
	}

	private String displayValue;
	/**
	 * Set the display value
	 * @param newDisplayValue Display value
	 */
	public void setDisplayValue(String newDisplayValue) {
		this.displayValue = newDisplayValue;
	}
	
	@Override
	public Element toXml(Document document) {
		Element dataItem = document.createElement("DataItem");
		dataItem.setAttribute("name", this.getName());
		dataItem.setAttribute("type", this.getType());
		// The display value is written only when non-empty; an empty one reads back as "".
		if (!StringUtils.isNullOrEmpty(displayValue)) {
			dataItem.setAttribute("displayValue", displayValue);
		}
		// setTextContent escapes markup, so an XML string is written as text and later read back
		// through the text branch.
		dataItem.setTextContent(this.value);
		return dataItem;		
	}		

	/**
	 * Read an XML fragment containing the data item and initialise the elements
	 * of the data item from the XML.
	 * 
	 * @param xmlElement
	 *            Xml Element
	 */
	public void readXml(Element xmlElement) {
		this.setName(xmlElement.getAttribute("name"));
		this.setType(xmlElement.getAttribute("type"));
		// A missing attribute gives "", not null.
		this.displayValue = xmlElement.getAttribute("displayValue");
		
		//Doesn't have nodes, is a simple string value
		if (xmlElement.getElementsByTagName("*").getLength() == 0) {
			this.value = xmlElement.getTextContent();
		} else {
			// Only the first descendant element is kept. Sibling elements and any surrounding text
			// are dropped.
			DOMSource domSource = new DOMSource(xmlElement
					.getElementsByTagName("*").item(0));
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			try {
				// The default identity transformer also writes an XML declaration before the
				// element.
				transformer = tf.newTransformer();
				transformer.transform(domSource, result);
				this.setValue(writer.toString());
			} catch (TransformerConfigurationException e) {				
				// Checked transformer errors are rethrown unchecked, and value is left unchanged.
				throw new RuntimeException(e);
			} catch (TransformerException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
