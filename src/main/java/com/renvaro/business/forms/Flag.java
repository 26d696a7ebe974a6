package com.renvaro.business.forms;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a flag on a TaskForm
 */
public class Flag {
    /**
     * Empty defaults so toXml and toJson never write null values.
     */
    private String name = "";
    private String description = "";

    /**
     * Reads name and description from the attributes of a Flag element.
     */
    public Flag(Element xml) {
        String nameAttr = xml.getAttribute("name");
        String descriptionAttr = xml.getAttribute("description");

        if (nameAttr != null)
            name = nameAttr;

        if (descriptionAttr != null)
            description = descriptionAttr;
    }

    /**
     * Serialises a flag to xml
     *
     */
    public Element toXml(Document doc) {
        Element flag = doc.createElement("Flag");
        flag.setAttribute("name", name);
        flag.setAttribute("description", description);
        return flag;
    }

    /**
     * Serialise a flag to json.
     *
     * @return json flag object
     *
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("description", description);
        return json;
    }
}
