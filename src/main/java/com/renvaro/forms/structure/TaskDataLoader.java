/*
 * Loads a form's item values from task XML and writes them back out as a DataItems element. The
 * constructor binds the loader to the FormDefinition from the form source. applyServerData parses
 * the task's data string and passes the first DataItems element to loadChildNodes in outcome mode.
 * loadElement walks its children in definition mode and then builds formulas. Each DataItem or
 * GroupDataItem child is matched by name against getFormItems; toXml and saveValues rebuild XML
 * from the items' saved values.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.FormSource;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.business.forms.exceptions.InvalidTaskXmlException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.forms.formitems.helpers.ItemGroupDefinition;
import com.renvaro.forms.formitems.data.GroupDataItem;
import com.renvaro.logging.AppLog;
import com.renvaro.services.taskqueue.TaskData;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TaskDataLoader extends DataContainer {

	/**
	 * The descriptor is cast to FormDefinition, and its form items become the items every lookup
	 * in this class searches.
	 */
	public TaskDataLoader(FormSource formSource, boolean readOnly)
			throws UnknownFormException, IOException {
		super((FormDefinition) formSource.getDescriptor(),
				((FormDefinition) formSource.getDescriptor()).getFormItems(), readOnly);
		setBusinessContainer(formSource);
	}

	public void loadElement(Element element, boolean readOnly) {
		loadChildNodes(element, false, readOnly);
		// Runs only after every child node is loaded, and only when the data source reports a
		// formula.
		if (getDataSource().hasFormula()) {
			createItemFormulas();
		}
	}

	@Override
	public void applyServerData(TaskData taskData) {
		if (taskData == null)
			throw new InvalidTaskXmlException("The task XML is null");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Refuse DOCTYPE declarations so the task XML cannot pull in external entities
			try {
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException unsupported) {
				// setFeature throws when the parser lacks this feature, so this fallback only
				// turns off expansion of entity references.
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(
					taskData.getDataAsString())));
			// getElementsByTagName searches all descendants in document order, so a DataItems
			// element at any depth is found, and only the first one is used.
			Node itemsNode = doc.getElementsByTagName("DataItems").item(0);
			loadDataItems((Element) itemsNode);
		} catch (ParserConfigurationException pce) {
			// Each of the three parse failures becomes an InvalidTaskXmlException, carrying over
			// only the original message text.
			throw new InvalidTaskXmlException("The task XML is invalid:"
					+ pce.getMessage());
		} catch (SAXException se) {
			throw new InvalidTaskXmlException("The task XML is invalid:"
					+ se.getMessage());
		} catch (IOException ioe) {
			throw new InvalidTaskXmlException("The task XML is invalid:"
					+ ioe.getMessage());
		}
	}

	public void loadDataItems(Element itemsElement) {
		loadChildNodes(itemsElement, true, false);
	}

	private void loadChildNodes(Element itemsElement,
			boolean isOutcomeDataItems, boolean readOnly) {
		NodeList nodeList = itemsElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			// Only element children are handled, so whitespace text and comments between items are
			// skipped; any other element name aborts the whole load.
			if (child instanceof Element) {
				Element xmlElement = (Element) child;
				if (xmlElement.getNodeName().equals("DataItem"))
					loadDataItem(xmlElement, isOutcomeDataItems);
				else if (xmlElement.getNodeName().equals("GroupDataItem")) {
					// Outcome mode updates the existing group host's values; definition mode
					// builds a fresh GroupDataItem and sets it as the host's value, passing
					// readOnly on.
					if (isOutcomeDataItems)
						loadGroupItemValues(xmlElement);
					else
						loadGroupItem(xmlElement, readOnly);
				} else {
					throw new RuntimeException(String.format(
							"Unexpected element '%1$s' loading DataItems",
							xmlElement.getNodeName()));
				}
			}
		}
	}

	private void loadGroupItem(Element xmlElement, boolean readOnly) {
		GroupDataItem groupDataItem = new GroupDataItem();
		groupDataItem.readName(xmlElement);
		GroupHost groupHost = null;
		// The first form item with the same name wins, and the cast requires it to implement
		// GroupHost.
		for (FormItem formItem : getFormItems()) {
			if (formItem.getName().equals(groupDataItem.getName())) {
				groupHost = (GroupHost) formItem;
				break;
			}
		}
		// A group element with no matching form item is silently ignored.
		if (groupHost != null) {
			groupDataItem.loadItems(xmlElement, groupHost, readOnly);
			((FormItem) groupHost).setValue(groupDataItem);
		}
	}

	private void loadGroupItemValues(Element xmlElement) {
		ItemGroupDefinition groupDataItem = new ItemGroupDefinition();
		groupDataItem.readName(xmlElement);
		GroupHost groupHost = null;
		for (FormItem formItem : getFormItems()) {
			if (formItem.getName().equals(groupDataItem.getName())) {
				groupHost = (GroupHost) formItem;
				break;
			}
		}
		if (groupHost != null) {
			groupDataItem.readItemGroups(xmlElement, groupHost);
			groupHost.updateValues(groupDataItem.getItemGroups());
		}
	}

	private void loadDataItem(Element XmlElement, boolean isOutcomeDataItems) {
		XmlDataItem dataItem = new XmlDataItem();
		dataItem.readXml(XmlElement);
		dataItem.setFlag(isOutcomeDataItems);
		FormItem matchingFormItem = null;
		// Both name and type must match: a DataItem named Age of type Integer skips a form item
		// Age whose underlying type name is String and keeps searching.
		for (FormItem formItem : getFormItems()) {
			if (formItem.getName().equals(dataItem.getName())) {
				if (formItem.getUnderlyingTypeName().equals(
						dataItem.getType())) {
					matchingFormItem = formItem;
					break;
				}
			}
		}
		if (matchingFormItem != null) {
			try {
				matchingFormItem.setValue(dataItem);
			} catch (Exception e) {
				AppLog.logError(
						e,
						"Loading Task data: Error setting value of form item "
								+ matchingFormItem.getName());
			}
		}
	}

	@Override
	public Element toXml() {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("DataItems");
			// Every form item is written, in getFormItems order. The root element is owned by the
			// new document but never attached to it.
			for (FormItem formItem : getFormItems()) {
				Element dataItemElement = formItem.saveValue().toXml(doc);
				rootElement.appendChild(dataItemElement);
			}
			return rootElement;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Element saveValues(List<String> formItemNames) {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("DataItems");
			// The requested names and all form items go to the inherited appendItemValues, which
			// fills the root element.
			appendItemValues(rootElement, formItemNames, getFormItems());
			return rootElement;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

}
