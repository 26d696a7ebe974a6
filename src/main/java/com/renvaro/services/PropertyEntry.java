package com.renvaro.services;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * The WS-Security header of a request: a UsernameToken holding the user name and
 * the password (or authentication token).
 *
 */
public class PropertyEntry {
    private static final String SECURITY_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    private final String name;
    private final String value;

    public PropertyEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Builds the wsse:Security header element; a null value leaves the password out.
     */
    public Element toSecurityHeader() {
        Element security = new Element();
        security.setNamespace(SECURITY_NAMESPACE);
        security.setName("Security");
        security.setPrefix("wsse", SECURITY_NAMESPACE);

        Element token = addElement(security, "UsernameToken");
        Element userName = addElement(token, "Username");
        userName.addChild(Node.TEXT, this.name);

        if (this.value != null) {
            Element password = addElement(token, "Password");
            password.addChild(Node.TEXT, this.value);
        }

        return security;
    }

    private static Element addElement(Element parent, String name) {
        Element child = parent.createElement(SECURITY_NAMESPACE, name);
        parent.addChild(Node.ELEMENT, child);
        return child;
    }
}
