/*
 * Converts between XML and objects that expose numbered properties through getPropertyCount,
 * getPropertyInfo, getProperty and setProperty. On the read side, readFromString calls
 * readProperties, which asks the instance for info on each start tag. readValue then uses a
 * marshaller, reads a nested object recursively, or reads a scalar through readTypedValue. On the
 * write side, serialize calls writeObject, which wraps the properties in one element and passes
 * each one through writeProperty and writeValue. Both directions pass the shared static typeCache
 * to getPropertyInfo and choose the form of each value by looking at info.l.
 */
package com.renvaro.services;

import android.util.Xml;

import com.renvaro.common.Preconditions;
import com.renvaro.common.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import org.ksoap2.repackage.a.e;
import org.ksoap2.repackage.a.f;
import org.ksoap2.repackage.a.g;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

final class SoapXmlCodec
{
	/**
	 * Shared by every read and write call and handed to each getPropertyInfo; nothing in this
	 * class adds to it or clears it.
	 */
	private static Hashtable<?,?> typeCache = new Hashtable<Object, Object>();
	/**
	 * isSimpleType checks classes against these wrappers; Character and String are not among them.
	 */
	private static final Class<?>[] primitiveWrapperTypes = new Class<?>[] {Integer.class, Double.class, Float.class, Boolean.class, Short.class, Long.class};

	public static void readFromString(final String xmlString, final e instance) throws IOException, XmlPullParserException
	{
		StringReader reader = null;
		try
		{
			reader = new StringReader(xmlString);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			// Steps from the document start to the first event, normally the root start tag, which
			// is where readProperties expects to begin.
			parser.next();
			readProperties(parser, instance);
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}
	}

	/**
	 * Fills properties by position: i advances with every parser event, and property i is set only
	 * when that event is a start tag. The loop stops after propertyCount events or once an end tag
	 * was seen. Example: with three int properties and input <r><a>1</a><b>2</b></r> without
	 * whitespace, a and b fill indices 0 and 1; the third next returns the end tag of r, so index
	 * 2 is left unset.
	 */
	public static void readProperties(XmlPullParser parser, e instance) throws IOException, XmlPullParserException
	{
		final int propertyCount = instance.getPropertyCount();
		int eventType = parser.getEventType();
		for (int i = 0; i < propertyCount && eventType != XmlPullParser.END_TAG; i++)
		{
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG)
			{
				String namespace = parser.getNamespace();
				String name = parser.getName();
				// The element's namespace and name are put into info before getPropertyInfo, so
				// the instance receives them together with typeCache.
				g info = new g();
				info.i = namespace;
				info.h = name;
				instance.getPropertyInfo(i, typeCache, info);
				// A nil element leaves the property as it was, because setProperty is skipped.
				if (isNil(parser))
				{
					skipToEndTag(parser, namespace, name);
				}
				else
				{
					Object value = readValue(parser, i, namespace, name, info);
					instance.setProperty(i, value);
				}
			}
		}
	}

	/**
	 * True when the element has a nil attribute in the XML Schema instance namespace, or failing
	 * that a null attribute there, and the library check accepts the attribute's text.
	 */
	private static boolean isNil(XmlPullParser parser)
	{
		String nilString = parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil");
		if (nilString == null)
		{
			nilString = parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "null");
		}
		return nilString != null && org.ksoap2.repackage.b_2.a(nilString);
	}

	/**
	 * Requires the next tag to be this element's end tag, so a nil element may contain only
	 * whitespace.
	 */
	private static void skipToEndTag(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, name);
	}

	/**
	 * Chooses how to read one property from what newTypeInstance returns. An f delegates to its a
	 * method, whose return value becomes the property; a ServiceType or e is filled by a recursive
	 * readProperties, after which the parser advances one more event; anything else, including
	 * null, goes to readTypedValue.
	 */
	private static Object readValue(XmlPullParser parser, int i, String namespace, String name, g info) throws IOException, XmlPullParserException
	{
		try
		{
			Object result = newTypeInstance(info);
			if (result instanceof f)
			{
				@SuppressWarnings("unchecked")
				f propertyMarshaller = (f) result;
				result = propertyMarshaller.a(parser, namespace, name, info);
			}
			else if (result instanceof ServiceType)
			{
				ServiceType service = (ServiceType) result;
				ServiceType info2 = service;
				readProperties(parser, info2);
				parser.next();
			}
			else if (result instanceof e)
			{
				e info2 = (e) result;
				readProperties(parser, info2);
				parser.next();
			}
			else
			{
				result = readTypedValue(parser, namespace, name, info);
			}
			return result;
		}
		catch (XmlPullParserException e)
		{
			// Parser and I/O errors are rethrown unchanged so the catch-all below does not wrap
			// them.
			throw e;
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			// Any other Throwable, for example a NumberFormatException from readInt on the text
			// 12a, becomes an XmlPullParserException that keeps the parser position and the
			// original cause.
			throw new XmlPullParserException(String.format("Unable to deserialize property: {%1$s}%2$s}", namespace, name), parser, e);
		}
	}

	/**
	 * An f in info.l is returned as it is, so one marshaller serves every element. A ServiceType
	 * supplies a new object through createInstance. A class that is neither primitive nor simple
	 * is built with its no-argument constructor, and a failed construction gives null. String is
	 * built as an empty string, which readValue also sends to readTypedValue.
	 */
	private static Object newTypeInstance(final g info) throws IllegalAccessException, InstantiationException
	{
		Object result = null;
		if (info.l instanceof f)
		{
			result = (f) info.l;
		}
		else if (info.l instanceof ServiceType)
		{
			ServiceType service = (ServiceType) info.l;
			result = service.createInstance();
		}
		else if (info.l instanceof Class<?>)
		{
			Class<?> clazz = (Class<?>) info.l;
			if (!clazz.isPrimitive() && !isSimpleType(clazz))
			{
				result = null;
				try
				{
					result = clazz.newInstance();
				}
				catch (InstantiationException | IllegalAccessException ex)
				{
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Tests assignability from the class to each wrapper, so Integer matches, and so do supertypes
	 * such as Number or Object.
	 */
	private static boolean isSimpleType(Class<?> clazz)
	{
		boolean result = false;
		for (Class<?> wrapper : primitiveWrapperTypes)
		{
			if (clazz.isAssignableFrom(wrapper))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Compares info.l by identity with each known target in turn; a value that matches none is
	 * read by readString, which checks no tag name.
	 */
	private static Object readTypedValue(XmlPullParser parser, String namespace, String name, g info) throws IOException, XmlPullParserException
	{
		if (info.l == g.e)
		{
			return readBoolean(parser, namespace, name);
		}
		else if (info.l == Character.class)
		{
			return readChar(parser, namespace, name);
		}
		else if (info.l == Short.class)
		{
			return readShort(parser, namespace, name);
		}
		else if (info.l == g.c)
		{
			return readInt(parser, namespace, name);
		}
		else if (info.l == g.d)
		{
			return readLong(parser, namespace, name);
		}
		else if (info.l == Float.class)
		{
			return readFloat(parser, namespace, name);
		}
		else if (info.l == Double.class)
		{
			return readDouble(parser, namespace, name);
		}
		else if (info.l == g.b)
		{
			return readText(parser, namespace, name);
		}
		else if (info.l == org.joda.time.DateTime.class)
		{
			return readDateTime(parser, namespace, name);
		}
		else if (info.l == org.joda.time.LocalTime.class)
		{
			return readJodaValue(parser, namespace, name);
		}
		else
		{
			return readString(parser, namespace, name);
		}
	}

	/**
	 * Unlike readText, this does not check the tag and moves one event past the end tag. When the
	 * parser throws, the exception is not passed on, and the method returns the text read so far,
	 * or null if nextText itself failed.
	 */
	protected static Object readString(XmlPullParser parser, String namespace, String name)
	{
		String value = null;
		try
		{
			value = parser.nextText();
			parser.next();
		}
		catch (XmlPullParserException e)
		{

		}
		catch (IOException e)
		{
		}
		return value;
	}

	protected static boolean readBoolean(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		return Boolean.valueOf(readText(parser, namespace, name));
	}

	/**
	 * Text with more than one character throws, so ab is rejected; empty text, as from <c/>, gives
	 * the character '\0'.
	 */
	protected static char readChar(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String value = readText(parser, namespace, name);
		if (value.length() > 1)
		{
			throw new XmlPullParserException(String.format("The value '%s' is not a valid character.", value));
		}
		return value.length() < 1 ? Character.valueOf('\0') : value.charAt(0);
	}

	protected static float readFloat(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String value = readText(parser, namespace, name);
		return StringUtils.isNullOrEmpty(value) ? 0.0f : Float.valueOf(value);
	}

	protected static double readDouble(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String value = readText(parser, namespace, name);
		return StringUtils.isNullOrEmpty(value) ? 0.0 : Double.valueOf(value);
	}

	protected static short readShort(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String value = readText(parser, namespace, name);
		// Empty text gives 0, and 7 gives 7; 70000 makes Short.valueOf throw because it is outside
		// the short range, and readValue then wraps the exception.
		return StringUtils.isNullOrEmpty(value) ? 0 : Short.valueOf(value);
	}

	protected static int readInt(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String value = readText(parser, namespace, name);
		return StringUtils.isNullOrEmpty(value) ? 0 : Integer.valueOf(value);
	}

	protected static long readLong(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String value = readText(parser, namespace, name);
		return StringUtils.isNullOrEmpty(value) ? 0 : Long.valueOf(value);
	}

	/**
	 * Checks that the parser is on this element's start tag, takes its text and leaves the parser
	 * on the matching end tag; nextText throws if the element has child elements.
	 */
	protected static String readText(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, namespace, name);
		String value = parser.nextText();
		parser.require(XmlPullParser.END_TAG, namespace, name);
		return value;
	}

	protected static org.joda.time.DateTime readDateTime(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String value = readText(parser, namespace, name);
		// An empty element yields null; any other text goes through DateTime.parse in ISO form.
		return StringUtils.isNullOrEmpty(value) ? null : org.joda.time.DateTime.parse(value);
	}

	protected static org.joda.time.LocalTime readJodaValue(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String value = readText(parser, namespace, name);
		return StringUtils.isNullOrEmpty(value) ? null : org.joda.time.LocalTime.parse(value);
	}

	/**
	 * Builds the whole XML text for instance in memory under mappingName and returns it; finally
	 * closes the writer even when writing fails.
	 */
	public static String serialize(final e instance, final String namespace, final String mappingName) throws IOException
	{
		Preconditions.checkNotNull(instance, "instance");
		Preconditions.checkNotNull(mappingName, "mappingName");

		if (instance == null)
		{
			return "";
		}

		StringWriter xmlWriter = null;
		try
		{
			xmlWriter = new StringWriter();
			XmlSerializer xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(xmlWriter);
			writeObject(xmlSerializer, instance, namespace, mappingName);
			return xmlWriter.toString();
		}
		finally
		{
			if (xmlWriter != null)
			{
				xmlWriter.close();
			}
		}
	}

	/**
	 * Writes instance as one element whose children are its properties in index order. Each info
	 * starts with the parent namespace in info.i, so a child keeps the parent's namespace unless
	 * getPropertyInfo replaces it. The serializer is flushed at the end of every nested call as
	 * well as the outer one.
	 */
	public static void writeObject(XmlSerializer xmlSerializer, e instance, String namespace, String name) throws IOException
	{
		xmlSerializer.startTag(namespace, name);
		final int propertyCount = instance.getPropertyCount();
		for (int i = 0; i < propertyCount; i++)
		{
			g info = new g();
			info.i = namespace;
			instance.getPropertyInfo(i, typeCache, info);
			writeProperty(xmlSerializer, i, info, instance.getProperty(i));
		}
		xmlSerializer.endTag(namespace, name);
		xmlSerializer.flush();
	}

	/**
	 * Branches on info.l: an f writes the value itself, a ServiceType or e becomes a nested
	 * writeObject named by info.i and info.h with the value cast to that type, and anything else
	 * becomes a single element through writeValue.
	 */
	private static void writeProperty(XmlSerializer xmlSerializer, int i, g info, Object value) throws IOException
	{
		Object propertyMarshaller = info.l;
		if (propertyMarshaller instanceof f)
		{
			@SuppressWarnings("unchecked")
			f propertyMarshaller2 = (f) propertyMarshaller;
			propertyMarshaller2.a(xmlSerializer, value);
		}
		else if (propertyMarshaller instanceof ServiceType)
		{
			writeObject(xmlSerializer, (ServiceType) value, info.i, info.h);
		}
		else if (propertyMarshaller instanceof e)
		{
			writeObject(xmlSerializer, (e) value, info.i, info.h);
		}
		else
		{
			writeValue(xmlSerializer, info, value);
		}
	}

	/**
	 * Always writes both tags, so a null value produces an empty element rather than no element.
	 * Each helper below writes value.toString() when the value is not null, so an Integer 5
	 * becomes the text 5.
	 */
	private static void writeValue(XmlSerializer xmlSerializer, g info, Object value) throws IOException
	{
		xmlSerializer.startTag(info.i, info.h);
		if (info.l == g.e)
		{
			writeBoolean(xmlSerializer, value);
		}
		else if (info.l == Character.class)
		{
			writeChar(xmlSerializer, value);
		}
		else if (info.l == Short.class)
		{
			writeShort(xmlSerializer, value);
		}
		else if (info.l == g.c)
		{
			writeInt(xmlSerializer, value);
		}
		else if (info.l == g.d)
		{
			writeLong(xmlSerializer, value);
		}
		else if (info.l == Float.class)
		{
			writeFloat(xmlSerializer, value);
		}
		else if (info.l == Double.class)
		{
			writeDouble(xmlSerializer, value);
		}
		else if (info.l == g.b)
		{
			writeTextValue(xmlSerializer, value);
		}
		else if (info.l == org.joda.time.DateTime.class)
		{
			writeDateTime(xmlSerializer, value);
		}
		else if (info.l == org.joda.time.LocalTime.class)
		{
			writeJodaValue(xmlSerializer, value);
		}
		else
		{
			writeString(xmlSerializer, value);
		}
		xmlSerializer.endTag(info.i, info.h);
	}

	private static void writeBoolean(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeChar(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeShort(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeInt(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeLong(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeFloat(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeDouble(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeTextValue(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeDateTime(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeJodaValue(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}

	private static void writeString(XmlSerializer xmlSerializer, Object value) throws IOException
	{
		if (value != null)
		{
			xmlSerializer.text(value.toString());
		}
	}
}
