/*
 * Data item of type "request" that records when a request was sent and whether it succeeded. The
 * two facts are stored as the sentAt and succeeded attributes of a "Value" element. The first
 * constructor builds that element and serialises it to text as the item's value, and the second
 * constructor parses such text back into the two fields. toXml builds a fresh value element from
 * the current fields rather than reusing the stored text.
 */
package com.renvaro.forms.formitems.data;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.XmlDataItem;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RequestDataItem extends XmlDataItem {
	public DateTime sentAt;
	private Boolean succeeded;

	public Boolean getSucceeded() {
		return succeeded;
	}

	public DateTime getSentAt() {
		return sentAt;
	}

	public RequestDataItem(String name, DateTime sentAt, Boolean succeeded) {
		setName(name);
		setType("request");

		// Keeps the pair all-or-nothing: if either argument is null, both fields become null, so
		// this constructor never stores a success flag without a send time.
		if (sentAt == null || succeeded == null) {
			this.sentAt = null;
			this.succeeded = null;
		} else {
			this.sentAt = sentAt;
			this.succeeded = succeeded;
		}

		try {
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			// The element belongs to a throwaway document that exists only to produce the string.
			Element element = this.createValueElement(document);

			DOMSource domSource = new DOMSource(element);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(domSource, result);

			// For example, a request that succeeded gives value text whose Value element has
			// succeeded="true" and the formatted sentAt.
			this.setValue(writer.toString());
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	public RequestDataItem(XmlDataItem xmlDataItem) {
		setName(xmlDataItem.getName());
		setType(xmlDataItem.getType());
		setValue(xmlDataItem.getValue());

		if (!StringUtils.isNullOrEmpty(getValue())) {

			try {
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
				try {
					// Makes the parser reject DOCTYPE declarations when it supports that feature.
					documentFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException unsupported) {
					// Parsers without this feature are used unchanged.
				}
				DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
				Document document = documentBuilder.parse(new InputSource(new StringReader(getValue())));

				String sentAtAttribute = document.getDocumentElement().getAttribute("sentAt");
				String succeededAttribute = document.getDocumentElement().getAttribute("succeeded");

				// Empty attributes, which are written for null fields, leave the fields null.
				if (sentAtAttribute != null && !StringUtils.isNullOrEmpty(sentAtAttribute)) {
					DateTime sentAtDate = DateTime.parse(sentAtAttribute, org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
					this.sentAt = sentAtDate;
				}
				if (succeededAttribute != null && !StringUtils.isNullOrEmpty(succeededAttribute)) {
					// Boolean.valueOf gives true only for "true" in any letter case, and any other
					// non-empty text gives false.
					this.succeeded = Boolean.valueOf(succeededAttribute);
				}
			} catch (ParserConfigurationException e) {
				throw new RuntimeException(e);
			} catch (SAXException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

		}
	}

	@Override
	public Element toXml(Document document) {
		Element result = document.createElement("DataItem");
		result.setAttribute("name", getName());
		result.setAttribute("type", getType());
		Element element = this.createValueElement(document);
		result.appendChild(element);
		return result;
	}

	private Element createValueElement(Document document) {
		Element result = document.createElement("Value");

		// Null fields become empty attributes, which the parsing constructor reads back as null.
		result.setAttribute("sentAt", this.sentAt != null ? this.sentAt.toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
		result.setAttribute("succeeded", this.succeeded != null ? this.succeeded.toString() : "");
		return result;
	}
}
