// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (obfuscated as
// org.ksoap2.repackage.a.j): writes bodyOut (a SoapObject/KvmSerializable) into the SOAP Body and reads the Body's
// element back into the class mapped to its name, property by property.
package org.ksoap2.repackage.a;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class j extends b_2 {
    /** implicitTypes: no xsi:type is written; null values are left out */
    public boolean o;
    /** dotNet: the body element declares its namespace as the default namespace */
    public boolean p;

    private final List<Mapping> mappings = new ArrayList<Mapping>();

    private static final class Mapping {
        final String namespace;
        final String name;
        final Class<?> type;
        final f marshal;

        Mapping(String namespace, String name, Class<?> type, f marshal) {
            this.namespace = namespace;
            this.name = name;
            this.type = type;
            this.marshal = marshal;
        }
    }

    public j(int version) {
        super(version);
    }

    /** setOutputSoapObject */
    public void a(Object soapObject) {
        this.b = soapObject;
    }

    /** addMapping */
    @SuppressWarnings("rawtypes")
    public void a(String namespace, String name, Class type) {
        a(namespace, name, type, null);
    }

    /** addMapping with a Marshal for the class */
    @SuppressWarnings("rawtypes")
    public void a(String namespace, String name, Class type, f marshal) {
        this.mappings.add(new Mapping(namespace, name, type, marshal));
    }

    // Writing

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (this.b instanceof h) {
            h body = (h) this.b;
            if (this.p) {
                writer.setPrefix("", body.g());
            }
            writer.startTag(body.g(), body.f());
            writeObjectBody(writer, body, body.g());
            writer.endTag(body.g(), body.f());
        }
    }

    private void writeObjectBody(XmlSerializer writer, e instance, String namespace) throws IOException {
        Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
        int count = instance.getPropertyCount();
        for (int index = 0; index < count; index++) {
            g info = new g();
            instance.getPropertyInfo(index, properties, info);
            Object value = instance.getProperty(index);
            if (value == null && this.o) {
                continue;
            }
            if (info.l instanceof f) {
                ((f) info.l).a(writer, value);
                continue;
            }
            String propertyNamespace = info.i == null ? namespace : info.i;
            writer.startTag(propertyNamespace, info.h);
            if (value instanceof e) {
                writeObjectBody(writer, (e) value, propertyNamespace);
            } else {
                writer.text(value.toString());
            }
            writer.endTag(propertyNamespace, info.h);
        }
    }

    // Reading

    @Override
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        for (Mapping mapping : this.mappings) {
            if (name.equals(mapping.name) && namespace.equals(mapping.namespace)) {
                g info = new g();
                info.i = namespace;
                info.h = name;
                info.l = mapping.marshal != null ? mapping.marshal : mapping.type;
                return readValue(parser, info);
            }
        }
        skip(parser);
        return new h(namespace, name);
    }

    /** Fills the properties of the instance from the child elements, matched by local name. */
    private void readSerializable(XmlPullParser parser, e instance) throws IOException, XmlPullParserException {
        Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            int count = instance.getPropertyCount();
            int found = -1;
            g info = null;
            for (int index = 0; index < count && found < 0; index++) {
                info = new g();
                instance.getPropertyInfo(index, properties, info);
                if (name.equals(info.h)) {
                    found = index;
                }
            }
            if (found < 0) {
                skip(parser);
            } else {
                instance.setProperty(found, readValue(parser, info));
            }
        }
    }

    /** Reads the element the parser is on as the info's type; leaves the parser on its end tag. */
    private Object readValue(XmlPullParser parser, g info) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        String nil = parser.getAttributeValue(XSI, "nil");
        if (b_2.a(nil)) {
            skip(parser);
            return null;
        }
        f marshal = info.l instanceof f ? (f) info.l : findMarshal(info.l, name);
        if (marshal != null) {
            return marshal.a(parser, namespace, name, info);
        }
        if (info.l instanceof Class && e.class.isAssignableFrom((Class<?>) info.l)) {
            e instance = (e) newInstance((Class<?>) info.l, parser);
            readSerializable(parser, instance);
            return instance;
        }
        String text = readText(parser);
        if (text == null) {
            return new h(namespace, name);
        }
        if (info.l == g.c) {
            return Integer.valueOf(text.trim());
        } else if (info.l == g.e) {
            return Boolean.valueOf(b_2.a(text));
        }
        return text;
    }

    private f findMarshal(Object type, String name) {
        f byType = null;
        for (Mapping mapping : this.mappings) {
            if (mapping.marshal != null && mapping.type == type) {
                if (name.equals(mapping.name)) {
                    return mapping.marshal;
                }
                if (byType == null) {
                    byType = mapping.marshal;
                }
            }
        }
        return byType;
    }

    private static Object newInstance(Class<?> type, XmlPullParser parser) throws XmlPullParserException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception ex) {
            throw new XmlPullParserException("Cannot create " + type.getName() + ": " + ex, parser, ex);
        }
    }

    /** The text of a simple element, or null (skipping it) when it holds elements. */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                skip(parser);
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        skip(parser);
                    }
                }
                return null;
            }
            text.append(parser.getText());
        }
        return text.toString();
    }
}
