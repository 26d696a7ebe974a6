// Stand-in for ksoap2-android's org.ksoap2.serialization.Marshal (obfuscated as org.ksoap2.repackage.a.f):
// reads and writes a value type the envelope does not know itself.
package org.ksoap2.repackage.a;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface f {
    /** readInstance: reads the element the parser is on and leaves the parser on its end tag. */
    Object a(XmlPullParser parser, String namespace, String name, g expected) throws IOException, XmlPullParserException;

    /** writeInstance: writes the value, its own element included. */
    void a(XmlSerializer writer, Object instance) throws IOException;

    void register(j envelope);
}
