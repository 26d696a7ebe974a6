/*
 * Data item that stores an attachment reference as XML: a "Value" element with an optional
 * attachmentId attribute holding the integer id. One constructor takes the id from an attachment
 * form item, and the other parses it back out of a stored XmlDataItem's value text. toXml wraps
 * the value element in a DataItem element that carries the name and type. Subclasses supply the
 * type string through getSubType and may add attributes by extending createValueElement.
 */
package com.renvaro.forms.formitems.data;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.attachments.AttachmentFormItem;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

abstract class AttachmentDataItem extends XmlDataItem {
	private Integer attachmentId;

	public Integer getAttachmentId() {
		return attachmentId;
	}

	protected AttachmentDataItem(String name, AttachmentFormItem attachment) {
		setName(name);
		// This calls the subclass's getSubType before the subclass's own fields are initialised,
		// so implementations must not depend on those fields.
		setType(getSubType());
		// A null attachment leaves the id null, so createValueElement omits the attribute.
		if (attachment != null) {
			this.attachmentId = attachment.getAttachment().getId();
		}
	}

	protected AttachmentDataItem(XmlDataItem xmlDataItem) {
		setName(xmlDataItem.getName());
		setType(xmlDataItem.getType());
		setValue(xmlDataItem.getValue());

		// Null or empty value text leaves the id null.
		if (!StringUtils.isNullOrEmpty(this.getValue())) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// Makes the parser reject DOCTYPE declarations when it supports that feature.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException unsupported) {
					// Parsers without this feature are used unchanged.
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document xmldoc = builder.parse(new InputSource(new StringReader(this.getValue())));

				Element element = xmldoc.getDocumentElement();
				String attachmentXml = element.getAttribute("attachmentId");
				if (!StringUtils.isNullOrEmpty(attachmentXml)) {
					// A non-numeric attribute throws NumberFormatException.
					this.attachmentId = Integer.parseInt(attachmentXml);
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

	protected Element createValueElement(Document document) {
		Element result = document.createElement("Value");

		if (this.attachmentId != null) {
			result.setAttribute("attachmentId", this.attachmentId.toString());
		}
		return result;
	}

	protected abstract String getSubType();

	@Override
	public Element toXml(Document document) {
		Element result = document.createElement("DataItem");
		result.setAttribute("name", getName());
		result.setAttribute("type", getType());
		result.appendChild(createValueElement(document));
		return result;
	}
}
