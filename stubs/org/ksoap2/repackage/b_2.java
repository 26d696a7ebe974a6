// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (obfuscated as org.ksoap2.repackage.b; the decompiler named
// it b_2 because a package org.ksoap2.repackage.b exists). Writes and reads the SOAP 1.1 envelope around the body.
package org.ksoap2.repackage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class b_2 {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** bodyIn */
    public Object a;
    /** bodyOut */
    public Object b;
    /** headerOut */
    public org.kxml2.kdom.Element[] d;

    public b_2(int version) {
    }

    /** stringToBoolean */
    public static boolean a(String booleanAsString) {
        if (booleanAsString == null) {
            return false;
        }
        String value = booleanAsString.trim().toLowerCase();
        return value.equals("1") || value.equals("true");
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writeHeader(writer);
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    protected void writeHeader(XmlSerializer writer) throws IOException {
        if (this.d != null) {
            for (org.kxml2.kdom.Element element : this.d) {
                element.write(writer);
            }
        }
    }

    protected void writeBody(XmlSerializer writer) throws IOException {
    }

    /** Reads an Envelope (the Header is skipped) and the Body's first element into bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        String env = parser.getNamespace();
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, env, "Body");
    }

    /** Skips the element the parser is on; leaves the parser on its end tag. */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /** Reads the Body's first element into bodyIn; leaves the parser on the Body's end tag. */
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("Fault") && ENV.equals(parser.getNamespace())) {
                SoapFault fault = new SoapFault();
                fault.parse(parser);
                this.a = fault;
            } else {
                this.a = readBody(parser);
            }
            parser.nextTag();
        }
    }

    /** Reads the body element the parser is on; leaves the parser on its end tag. */
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        skip(parser);
        return null;
    }
}
