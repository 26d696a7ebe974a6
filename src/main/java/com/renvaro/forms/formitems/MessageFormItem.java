/*
 * Base for form items that send a message built from the form's data. The settings are persisted
 * as XML properties: the message name, the single-use flag, and whether to send every item or only
 * the listed item names. The item's value is the time the message was sent; it is set through
 * setSentAt and never through setValueObject. getFormData takes either the whole data container or
 * only the listed items, strips image data items, wraps the result in a task element and turns it
 * into a string.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ObjectHelper;
import com.renvaro.common.StringUtils;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class MessageFormItem extends ValuedFormItem {

	public static final String MessageNamePropertyName = "MessageName";
	public static final String IsSingleUsePropertyName = "IsSingleUse";
	public static final String SendAllItemsPropertyName = "SendAllItems";
	public static final String ItemsPropertyName = "Items";
	public static final String SentAtPropertyName = "SentAt";

	private boolean singleUse;
	private boolean sendAllItems;
	private DateTime sentAt;
	/**
	 * Names of the data items to send when sendAllItems is false.
	 */
	private List<String> items;
	private String messageName;

	public MessageFormItem(String name, ItemLookup parent) {
		super(name, parent);
		this.items = new ArrayList<String>();
		// The message name starts out as the item's own name.
		this.messageName = name;
	}

	public boolean isSingleUse() {
		return this.singleUse;
	}

	public void setSingleUse(boolean value) {
		if (value != this.singleUse) {
			this.singleUse = value;
			this.firePropertyChanged(IsSingleUsePropertyName);
		}
	}

	public boolean isSendAllItems() {
		return this.sendAllItems;
	}

	public void setSendAllItems(boolean value) {
		if (value != this.sendAllItems) {
			this.sendAllItems = value;
			this.firePropertyChanged(SendAllItemsPropertyName);
		}
	}

	public String getMessageName() {
		return this.messageName;
	}

	/**
	 * value must not be null, because the comparison calls equals on it.
	 */
	public void setMessageName(String value) {
		if (!value.equals(this.messageName)) {
			this.messageName = value;
			this.firePropertyChanged(MessageNamePropertyName);
		}
	}

	public List<String> getItems() {
		return this.items;
	}

	/**
	 * List equality compares contents, so a different list with the same names fires no event. The
	 * given list is stored by reference.
	 */
	public void setItems(List<String> value) {
		if (!value.equals(this.items)) {
			this.items = value;
			this.firePropertyChanged(ItemsPropertyName);
		}
	}

	// Element properties
	@Override
	protected void applyProperty(String key, String value) {
		super.applyProperty(key, value);

		if (key.equals("isSingleUse")) {
			this.setSingleUse(Boolean.parseBoolean(value));
		} else if (key.equals("sendAllItems")) {
			this.setSendAllItems(Boolean.parseBoolean(value));
		} else if (key.equals("messageName")) {
			this.setMessageName(value);
		} else if (key.equals("items")) {
			this.setItems(splitItems(value));
		}
	}

	/**
	 * Splits on semicolons and drops blank parts, so "a;;b" gives ["a", "b"]. This reverses the
	 * semicolon-terminated string built in createPropertiesElement.
	 */
	private List<String> splitItems(String itemsString) {
		List<String> items = new ArrayList<String>();

		for (String item : itemsString.split(";")) {
			if (!StringUtils.isBlank(item)) {
				items.add(item);
			}
		}

		return items;
	}

	public DateTime getSentAt() {
		return this.sentAt;
	}

	/**
	 * A different time fires both the SentAt property change and the value-changed notification,
	 * because the sent time is this item's value.
	 */
	public void setSentAt(DateTime value) {
		if (!ObjectHelper.nullSafeEquals(value, this.sentAt)) {
			this.sentAt = value;

			this.firePropertyChanged(SentAtPropertyName);
			this.notifyValueChanged();
		}
	}

	public boolean isSent() {
		return this.sentAt != null;
	}

	/**
	 * Takes the whole data container when sendAllItems is set, otherwise only the listed item
	 * names. Image items are removed from that XML before it is wrapped and written out by a
	 * default Transformer. Transformer errors are rethrown as an unchecked RuntimeException.
	 */
	public String getFormData() {
		try {
			Element xml;

			if (this.sendAllItems) {
				xml = this.getDataContainer().toXml();
			} else {
				xml = this.getDataContainer().saveValues(this.items);
			}

			removeImageDataItems(xml);

			DOMSource source =
					new DOMSource(
							this.getDataContainer().getBusinessContainer().wrapInTaskElement(xml));

			StringWriter s = new StringWriter();
			StreamResult streamResult = new StreamResult(s);
			TransformerFactory tf = TransformerFactory.newInstance();
			javax.xml.transform.Transformer transformer = tf.newTransformer();
			transformer.transform(source, streamResult);

			return s.toString();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		// An unsent item shows a fixed placeholder instead of a time.
		return this.isSent() ? this.sentAt.toString() : "<Not Sent>";
	}

	@Override
	public Object getValueObject() {
		return getSentAt();
	}

	@Override
	public void setValueObject(Object value) {
		throw new UnsupportedOperationException("Value cannot be set programmatically");
	}

	@Override
	public Class<?> getValueType() {
		return DateTime.class;
	}

	@Override
	protected Element createPropertiesElement() {
		Element propElement = super.createPropertiesElement();

		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(), "isSingleUse",
						Boolean.toString(this.isSingleUse())));

		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(), "sendAllItems",
						Boolean.toString(this.isSendAllItems())));

		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(), "messageName",
						this.getMessageName()));

		// Each name is followed by ";", so ["a", "b"] becomes "a;b;"; the trailing separator gives
		// no extra item when splitItems splits the string again.
		StringBuilder items = new StringBuilder();
		for (String item : this.getItems()) {
			items.append(item + ";");
		}

		propElement.appendChild(
				this.createPropertyElement(
						propElement.getOwnerDocument(), "items",
						items.toString()));

		return propElement;
	}

	@Override
	public FormItem clone() {
		MessageFormItem item = (MessageFormItem) super.clone();

		item.setSingleUse(this.isSingleUse());
		item.setSendAllItems(this.isSendAllItems());
		item.setMessageName(this.getMessageName());
		// The items list is copied so the clone and the original do not share one list.
		item.setItems(new ArrayList<String>(this.getItems()));

		return item;
	}

	/*
	 * Removes the image data items from the element, descending into group
	 * data items.
	 */
	private void removeImageDataItems(Element dataContainer) {
		// remove all image data items
		AppLog.log(LogLevel.Information, "Calling removeImageDataItems()");
		// Matching nodes are collected first and removed afterwards, because a DOM NodeList is
		// live and removing while iterating would shift the indices and skip nodes.
		List<Element> imageNodes = new ArrayList<Element>();

		// get nodes
		NodeList dataItems = dataContainer.getChildNodes();
		for (int i = 0; i < dataItems.getLength(); i++) {
			Element node = (Element) dataItems.item(i);

			// Only direct DataItem children whose type is "image" are removed from this element.
			// Each child of a GroupDataItem is passed back in as a container, so image items
			// inside group entries are removed too, recursing through nested groups.
			if (node.getTagName().equals("DataItem")) {

				if (node.hasAttribute("type")
						&& node.getAttribute("type").equals(
								"image")) {
					imageNodes.add(node);
				}
			} else if (node.getTagName().equals(
					"GroupDataItem")) {
				NodeList imageDataItems = node.getChildNodes();

				for (int j = 0; j < imageDataItems.getLength(); j++) {
					Element morenode = (Element) imageDataItems.item(j);
					removeImageDataItems(morenode);
				}
			}
		}

		// delete nodes
		for (Element node : imageNodes) {
			dataContainer.removeChild(node);
		}
	}
}
