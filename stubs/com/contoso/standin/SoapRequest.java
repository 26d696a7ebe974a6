// Part of the stand-in for the app's SOAP back end (see StandInServer): a request's SOAP action, its WS-Security
// user name and password (the token), and the operation element of its Body.
package com.contoso.standin;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

final class SoapRequest {
    /** The interface and operation of the action, e.g. IIdentityService/AuthenticateUser */
    final String action;
    final String host;
    final String userName;
    final String password;
    final XmlNode operation;

    private SoapRequest(String action, String host, String userName, String password, XmlNode operation) {
        this.action = action;
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.operation = operation;
    }

    static SoapRequest parse(String soapAction, String host, InputStream body) throws IOException, XmlPullParserException {
        XmlNode envelope = XmlNode.parse(body);
        String userName = null;
        String password = null;
        XmlNode header = envelope.child("Header");
        XmlNode security = header == null ? null : header.child("Security");
        XmlNode token = security == null ? null : security.child("UsernameToken");
        if (token != null) {
            userName = token.text("Username");
            password = token.text("Password");
        }
        XmlNode bodyElement = envelope.child("Body");
        String[] parts = soapAction.split("/");
        String action = parts.length >= 2 ? parts[parts.length - 2] + "/" + parts[parts.length - 1] : soapAction;
        return new SoapRequest(action, host, userName, password, bodyElement == null ? null : bodyElement.firstChild());
    }

    String text(String name) {
        return this.operation.text(name);
    }
}
