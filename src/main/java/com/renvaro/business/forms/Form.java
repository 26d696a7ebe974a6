/*
 * Holds a task form template read from XML. load takes the first Form element in the document and
 * keeps it, reads the id, name, version and category attributes, and then calls the onLoad hook
 * for subclasses. Name fields are parsed lazily from the kept element the first time
 * getNameFieldList or getNameFields is called. load re-parses name or key fields only if they have
 * already been materialised.
 */
package com.renvaro.business.forms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a task form template
 */
public class Form implements FormDescriptor {

    private UUID id;
    private String name;
    private int version;
    private String category;
    private List<String> nameFields;
    /**
     * The Form element kept by load. It is null before load or when the document has no Form
     * element; in that case the name fields resolve to an empty list.
     */
    private Element element;
    private List<FormKeyField> keyFields;

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getVersion() {
        return version;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Loads a form from an XML document.
     *
     * @param xmlDoc
     */
    public void load(Document xmlDoc) {
        // getElementsByTagName searches the whole document, so a nested Form element also matches.
        // item(0) returns null when there is none, and every later step is then skipped.
        element = (Element)xmlDoc.getElementsByTagName("Form").item(0);

        if (element != null) {
            loadAttributes(element);

            // Only refreshes name fields that were already read. Otherwise they stay null and are
            // parsed on demand from element.
            if (nameFields != null)
                loadNameFields(element);

            if (keyFields != null)
                loadKeyFields(element);

            // Runs last, so subclasses see the attributes already set.
            onLoad(element);
        }
    }

    protected void onLoad(Element element) {
    }

    protected void loadAttributes(Element element) {
        // The id must be a UUID string and the version a decimal integer, or fromString and
        // parseInt throw. That leaves the attributes before the failing one set and those after it
        // unread.
        String formIdString = element.getAttribute("id");

        if (formIdString != null)
            id = UUID.fromString(formIdString);

        String formNameString = element.getAttribute("name");

        if (formNameString != null)
            name = formNameString;

        String versionString = element.getAttribute("version");

        if (versionString != null)
            version = Integer.parseInt(versionString);

        String categoryString = element.getAttribute("category");

        if (categoryString != null)
            category = categoryString;
    }

    @Override
    public Collection<String> getNameFields() {
        return getNameFieldList();
    }
    
    /**
     *
     * @return a list of name fields
     */
    public List<String> getNameFieldList() {
        // The first call parses from element, and later calls return the same mutable list, so
        // changes a caller makes stay in this form.
        if (nameFields == null) {
            ensureNameFields();
        }
        return nameFields;
    }

    private void loadNameFields(Element element) {
        // Replaces any previous list, so a reload drops stale entries. With no NameFields element
        // the result is empty.
        nameFields = new ArrayList<String>();

        // Only the first NameFields element is used, and NameField elements at any depth below it
        // are collected in document order. For example, two NameField children named a and b give
        // [a, b].
        if (element.getElementsByTagName("NameFields").getLength() > 0) {
            Element nameFieldsElement = (Element)element.getElementsByTagName("NameFields").item(0);
            NodeList fieldNodeList = nameFieldsElement.getElementsByTagName("NameField");

            for (int i = 0; i < fieldNodeList.getLength(); i++) {
                Element nameField = (Element)fieldNodeList.item(i);
                nameFields.add(nameField.getAttribute("name"));
            }
        }
    }

    private void loadKeyFields(Element element) {
        keyFields = new ArrayList<FormKeyField>();

        if (element.getElementsByTagName("KeyFields").getLength() > 0) {
            Element keyFieldsElement = (Element)element.getElementsByTagName("KeyFields").item(0);
            NodeList fieldNodeList = keyFieldsElement.getElementsByTagName("KeyField");

            for (int i = 0; i < fieldNodeList.getLength(); i++) {
                Element keyField = (Element)fieldNodeList.item(i);
                keyFields.add(parseKeyField(keyField));
            }
        }
    }

    private FormKeyField parseKeyField(Element keyField) {
        FormKeyField formKeyField = new FormKeyField();
        formKeyField.loadXml(keyField);
        return formKeyField;
    }

    private void ensureNameFields() {
        if (element == null)
            nameFields = new ArrayList<String>();
        else
            loadNameFields(element);
    }

    protected Element getElement() {
        return element;
    }
}
