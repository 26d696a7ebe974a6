/*
 * Data item of type "task" that carries a sub-task's id and completion state in the taskId and
 * status attributes of a "Value" element. The three-argument constructor builds that element and
 * serialises it into the item's value text. The XmlDataItem constructor parses the text back and
 * maps an empty status to NotStarted. SubTaskFormItem loads its value through the parsing
 * constructor and saves it through the building one.
 */
package com.renvaro.forms.formitems.data;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.business.forms.exceptions.InvalidTaskXmlException;
import com.renvaro.forms.structure.CompletionState;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TaskDataItem extends XmlDataItem {
	public UUID getTaskId() {
		return taskId;
	}

	public void setTaskId(UUID taskId) {
		this.taskId = taskId;
	}

	private UUID taskId;

	public CompletionState getStatus() {
		return status;
	}

	public void setStatus(CompletionState status) {
		this.status = status;
	}

	private CompletionState status;

	private CompletionState parseStatus(String formStatus) {
		// Empty status text means NotStarted. Any other text must match a constant name exactly,
		// or valueOf throws IllegalArgumentException.
		return StringUtils.isNullOrEmpty(formStatus) ? CompletionState.NotStarted : CompletionState.valueOf(formStatus);
	}

	public TaskDataItem(String name, UUID taskId, CompletionState status) {
		setName(name);
		setType("task");

		setTaskId(taskId);
		// The status must be set before buildElement runs, because buildElement calls toString on
		// it, so a null status throws NullPointerException.
		setStatus(status);

		try {
			Element element = buildElement();

			DOMSource domSource = new DOMSource(element);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(domSource, result);

			this.setValue(writer.toString());
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	public TaskDataItem(XmlDataItem dataItem) {
		setName(dataItem.getName());
		setType(dataItem.getType());
		setValue(dataItem.getValue());

		if (!StringUtils.isNullOrEmpty(getValue())) {

			try {
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
				try {
					documentFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException unsupported) {
					// Parsers without this feature are used unchanged.
				}
				DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
				Document document = documentBuilder.parse(new InputSource(new StringReader(getValue())));

				// Reads the document's first child, cast to Element, as the Value element.
				Element result = (Element) document.getFirstChild();
				String formStatus = result.getAttribute("status");
				String taskIdString = result.getAttribute("taskId");

				// getAttribute returns an empty string for an absent attribute, so this branch
				// runs whenever there is an element, and a missing status becomes NotStarted.
				if (formStatus != null) {
					setStatus(parseStatus(formStatus));
				}
				if (taskIdString != null && !StringUtils.isNullOrEmpty(taskIdString)) {
					// A malformed id makes UUID.fromString throw IllegalArgumentException, which
					// the catch blocks below do not handle.
					setTaskId(UUID.fromString(taskIdString));
				}
			} catch (ParserConfigurationException e) {
				// Parser failures become InvalidTaskXmlException with the parser's message
				// appended.
				throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
			} catch (SAXException e) {
				throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
			} catch (IOException e) {
				throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
			}

		}
	}

	private Element buildElement() {
		try {
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();

			Document document = documentBuilder.newDocument();
			Element element = document.createElement("Value");
			element.setAttribute("status", getStatus().toString());
			// A null id is written as an empty attribute, which the parsing constructor reads back
			// as null.
			element.setAttribute("taskId", (getTaskId() != null) ? getTaskId().toString() : "");
			return element;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

}
