/*
 * Attachment data item of type "image" that also records when the picture was taken. The takenAt
 * time comes either from a dated attachment form item or from the takenAt attribute of the stored
 * XML. createValueElement writes it beside the attachment id in "yyyy/MM/dd HH:mm:ss" form.
 */
package com.renvaro.forms.formitems.data;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.attachments.DatedAttachmentFormItem;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImageDataItem extends AttachmentDataItem {

	@Override
	protected String getSubType() {
		return "image";
	}

	private DateTime takenAt;

	public DateTime getTakenAt() {
		return takenAt;
	}

	public void setTakenAt(DateTime takenAt) {
		this.takenAt = takenAt;
	}

	public ImageDataItem(String name, DatedAttachmentFormItem attachment) {
		super(name, attachment);

		// An undated attachment leaves takenAt null, so no takenAt attribute is written.
		if (attachment != null && attachment.hasDate()) {
			this.setTakenAt(attachment.getDate());
		}
	}

	public ImageDataItem(XmlDataItem xmlDataItem) {
		super(xmlDataItem);

		// The base constructor has already parsed this text for the id, and it is parsed again
		// here for takenAt.
		if (!StringUtils.isNullOrEmpty(getValue())) {

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException unsupported) {
					// Parsers without this feature are used unchanged.
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document xmldoc = builder.parse(new InputSource(new StringReader(getValue())));

				Element element = xmldoc.getDocumentElement();
				String takenAtXml = element.getAttribute("takenAt");
				// getAttribute returns an empty string when the attribute is absent, so an image
				// without the attribute keeps a null takenAt. Text that does not match the pattern
				// makes DateTime.parse throw IllegalArgumentException.
				if (takenAtXml != null && !StringUtils.isNullOrEmpty(takenAtXml)) {
					DateTime takenAtDate = DateTime.parse(takenAtXml, org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
					this.setTakenAt(takenAtDate);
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
	protected Element createValueElement(Document document) {
		Element result = super.createValueElement(document);

		if (this.getTakenAt() != null) {
			// The pattern writes no time zone, so the parsing constructor reads the time back in
			// the default zone.
			result.setAttribute("takenAt", this.getTakenAt().toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
		}
		return result;
	}
}
