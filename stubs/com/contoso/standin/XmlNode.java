// Part of the stand-in for the app's SOAP back end (see StandInServer): a parsed XML element of a request.
package com.contoso.standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class XmlNode {
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    final String name;
    final Map<String, String> attributes = new HashMap<String, String>();
    final List<XmlNode> children = new ArrayList<XmlNode>();
    String text = "";

    private XmlNode(String name) {
        this.name = name;
    }

    static XmlNode parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        return read(parser);
    }

    private static XmlNode read(XmlPullParser parser) throws IOException, XmlPullParserException {
        XmlNode node = new XmlNode(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String namespace = parser.getAttributeNamespace(i);
            node.attributes.put((namespace == null || namespace.isEmpty() ? "" : "{" + namespace + "}")
                    + parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                node.children.add(read(parser));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        node.text = text.toString();
        return node;
    }

    /** The first child with this local name, or null. */
    XmlNode child(String localName) {
        for (XmlNode child : this.children) {
            if (child.name.equals(localName)) {
                return child;
            }
        }
        return null;
    }

    /** The first child element, or null. */
    XmlNode firstChild() {
        return this.children.isEmpty() ? null : this.children.get(0);
    }

    boolean isNil() {
        String nil = this.attributes.get("{" + XSI + "}nil");
        return "true".equals(nil) || "1".equals(nil);
    }

    /** The text of the child with this local name; null when it is missing or nil. */
    String text(String localName) {
        XmlNode child = child(localName);
        return child == null || child.isNil() ? null : child.text;
    }

    int intValue(String localName, int defaultValue) {
        String value = text(localName);
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }

    boolean boolValue(String localName) {
        String value = text(localName);
        return value != null && (value.trim().equals("true") || value.trim().equals("1"));
    }

    /** The texts of the children of the child with this local name (a guid or string array). */
    List<String> texts(String localName) {
        List<String> values = new ArrayList<String>();
        XmlNode list = child(localName);
        if (list != null) {
            for (XmlNode item : list.children) {
                values.add(item.text.trim());
            }
        }
        return values;
    }
}
