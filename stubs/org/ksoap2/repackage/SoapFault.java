// Stand-in for ksoap2-android's org.ksoap2.SoapFault: a soap:Fault read from a response.
package org.ksoap2.repackage;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {
    /** faultcode */
    public String a;
    /** faultstring */
    public String b;
    /** detail: a node whose child 0 is the detail element */
    public Element d;

    /** Reads the Fault element; leaves the parser on its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, b_2.ENV, "Fault");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("detail")) {
                this.d = new Element();
                Element detail = this.d.createElement(parser.getNamespace(), name);
                this.d.addChild(Node.ELEMENT, detail);
                detail.parse(parser);
                if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("Fault")) {
                    break;
                }
            } else {
                String text = parser.nextText();
                if (name.equals("faultcode")) {
                    this.a = text;
                } else if (name.equals("faultstring")) {
                    this.b = text;
                }
            }
        }
        parser.require(XmlPullParser.END_TAG, b_2.ENV, "Fault");
    }
}
