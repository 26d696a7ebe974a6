package com.renvaro.forms.formitems.data;

import com.renvaro.utilities.StringUtils;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.attachments.DatedAttachmentFormItem;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.c_2;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImageDataItem extends AttachmentDataItem {

	@Override
	protected String getSubType() {
		return "image";
	}

	private c_2 takenAt;

	public c_2 getTakenAt() {
		return takenAt;
	}

	public void setTakenAt(c_2 takenAt) {
		this.takenAt = takenAt;
	}

	public ImageDataItem(String name, DatedAttachmentFormItem attachment) {
		super(name, attachment);

		if (attachment != null && attachment.hasDate()) {
			this.setTakenAt(attachment.getDate());
		}
	}

	public ImageDataItem(XmlDataItem xmlDataItem) {
		super(xmlDataItem);

		if (!StringUtils.isEmpty(getValue())) {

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
				if (takenAtXml != null && !StringUtils.isEmpty(takenAtXml)) {
					c_2 takenAtDate = c_2.a(takenAtXml, org.joda.time.d.a.a("yyyy/MM/dd HH:mm:ss"));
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
			result.setAttribute("takenAt", this.getTakenAt().a(org.joda.time.d.a.a("yyyy/MM/dd HH:mm:ss")));
		}
		return result;
	}
}
