// Part of the stand-in for the app's SOAP back end (see StandInServer): writes a SOAP 1.1 response envelope.
// Elements are named with the prefixes the Envelope declares (t: tempuri, a: Identity data, ...), without
// whitespace between them, as the app's clients read list items property by property in order.
package com.contoso.standin;

import java.util.ArrayDeque;
import java.util.Deque;

final class SoapWriter {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String TEMPURI = "http://tempuri.org/";
    static final String VENDOR = "http://schemas.vendor.example/2009/01/Mobile";
    static final String FIRSTTOUCH = "http://schemas.1sttouch.com/2009/01/Mobile";
    static final String DC = "http://schemas.datacontract.org/2004/07/FirstTouch.";

    private static final String[][] PREFIXES = {
        { "s", ENV }, { "i", XmlNode.XSI }, { "t", TEMPURI }, { "v", VENDOR }, { "c", FIRSTTOUCH },
        { "a", DC + "Identity" }, { "q", DC + "TaskQueue" }, { "r", DC + "ReferenceData" },
        { "m", DC + "Messaging" }, { "d", DC + "Interfaces.DeviceSettings" } };

    private final StringBuilder xml = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<String>();

    SoapWriter() {
        this.xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope");
        for (String[] prefix : PREFIXES) {
            this.xml.append(" xmlns:").append(prefix[0]).append("=\"").append(prefix[1]).append('"');
        }
        this.xml.append("><s:Body>");
    }

    SoapWriter start(String qualifiedName) {
        this.xml.append('<').append(qualifiedName).append('>');
        this.open.push(qualifiedName);
        return this;
    }

    SoapWriter end() {
        this.xml.append("</").append(this.open.pop()).append('>');
        return this;
    }

    /** An element holding the value's text; a nil element for null. */
    SoapWriter value(String qualifiedName, Object value) {
        if (value == null) {
            return nil(qualifiedName);
        }
        this.xml.append('<').append(qualifiedName).append('>').append(escape(value.toString()))
                .append("</").append(qualifiedName).append('>');
        return this;
    }

    SoapWriter nil(String qualifiedName) {
        this.xml.append('<').append(qualifiedName).append(" i:nil=\"true\"/>");
        return this;
    }

    SoapWriter empty(String qualifiedName) {
        this.xml.append('<').append(qualifiedName).append("/>");
        return this;
    }

    /** A fault whose detail holds the service's error code and message. */
    static String fault(int errorCode, String message) {
        SoapWriter writer = new SoapWriter();
        writer.start("s:Fault").value("faultcode", "s:Client").value("faultstring", message).start("detail");
        writer.xml.append("<ServiceFault xmlns=\"").append(VENDOR).append("\">");
        writer.value("ErrorCode", errorCode).value("Message", message);
        writer.xml.append("</ServiceFault>");
        return writer.end().end().finish();
    }

    /** The fault WCF answers for an action it does not know. */
    static String actionNotSupported(String action) {
        SoapWriter writer = new SoapWriter();
        writer.start("s:Fault");
        writer.xml.append("<faultcode xmlns:a=\"http://www.w3.org/2005/08/addressing\">a:ActionNotSupported</faultcode>");
        writer.value("faultstring", "The message with Action '" + action + "' cannot be processed at the receiver.");
        return writer.end().finish();
    }

    String finish() {
        while (!this.open.isEmpty()) {
            end();
        }
        return this.xml.append("</s:Body></s:Envelope>").toString();
    }

    static String escape(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
