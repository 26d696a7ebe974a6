/*
 * Converts a PrimitiveList to and from XML shaped as one list element holding one item element per
 * value, with the value as the item's text. Reading starts on the list's START_TAG and creates an
 * empty list from getCollectionType. readItems then builds each value by calling the item class's
 * (String, String, String) constructor with the item namespace, the item name and the text.
 * Writing emits the same shape, using each value's toString as the item text. register hands the
 * list namespace, list name, collection class and this marshaller to envelope.a.
 */
package com.renvaro.services;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.ksoap2.repackage.a.f;
import org.ksoap2.repackage.a.g;
import org.ksoap2.repackage.a.j;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class PrimitiveListMarshaller<T extends PrimitiveValue<?>> implements f {
	public PrimitiveListMarshaller() {
	}
	
	@Override
	public Object a(XmlPullParser parser, String prefix, String name, g info) throws IOException, XmlPullParserException {
		// Precondition: the parser is on the list's START_TAG; on return it is on the matching
		// END_TAG. A mismatch in either check throws XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, this.getNamespace(), this.getListName());
		PrimitiveList<T> list = this.createCollection(parser);

		this.readItems(parser, list);

		parser.require(XmlPullParser.END_TAG, this.getNamespace(), this.getListName());
		return list;
	}

	protected void readItems(XmlPullParser parser, PrimitiveList<T> list) throws IOException, XmlPullParserException {
		int type = parser.getEventType();

		// readItem leaves the parser on each item's END_TAG, and the next next() moves past it, so
		// only the list's own END_TAG stops the loop; text between items is skipped. For example,
		// <l><i>1</i><i>2</i></l> adds two items and stops on </l>.
		while (type != XmlPullParser.END_TAG) {
			type = parser.next();

			if (type == XmlPullParser.START_TAG) {
				T item = this.readItem(parser);
				list.addItem(item);
			}
		}
	}

	private T readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
		T instance = null;
		parser.require(XmlPullParser.START_TAG, this.getItemNamespace(), this.getItemName());
		instance = this.readValue(parser);
		// nextText already leaves the parser on the END_TAG, so this extra step is taken only when
		// a readValue override stops somewhere else.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.next();
		}
		parser.require(XmlPullParser.END_TAG, this.getItemNamespace(), this.getItemName());

		return instance;
	}

	protected T readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = this.readText(parser);
		return this.createValue(text);
	}

	protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		// nextText accepts text-only content; a nested element inside an item makes it throw
		// XmlPullParserException.
		return parser.nextText();
	}

	@Override
	public void register(j envelope) {
		envelope.a(this.getNamespace(), this.getListName(), this.getCollectionType(), this);
	}

	@Override
	public void a(XmlSerializer writer, Object object) throws IOException {
		// Anything other than a PrimitiveList is rejected before any tag is written, so the writer
		// is left untouched.
		if (!(object instanceof PrimitiveList<?>)) {
			throw new IllegalStateException("The instance is not a valid WCF SOAP primitive collection.");
		}

		writer.startTag(this.getNamespace(), this.getListName());
		
		@SuppressWarnings("unchecked")
		PrimitiveList<T> list = (PrimitiveList<T>)object;
		this.writeItems(writer, list);

		writer.endTag(this.getNamespace(), this.getListName());
	}

	protected void writeItems(XmlSerializer writer, PrimitiveList<T> list) throws IOException {
		for (Iterator<T> iterator = list.iterator(); iterator.hasNext();) {
			T item = iterator.next();
			this.writeItem(writer, item);
		}
	}
	
	protected void writeItem(XmlSerializer writer, PrimitiveValue<?> value) throws IOException {
		writer.startTag(this.getItemNamespace(), this.getItemName());
		this.writeText(writer, value);
		writer.endTag(this.getItemNamespace(), this.getItemName());
	}
	
	protected void writeText(XmlSerializer writer, PrimitiveValue<?> value) throws IOException {
		// Relies on toString producing the text form that the item constructor used by createValue
		// can parse back.
		writer.text(value.toString());
	}

	protected PrimitiveList<T> createCollection(XmlPullParser parser) throws XmlPullParserException {
		PrimitiveList<T> instance = null;

		try {
			// Needs an accessible no-argument constructor. Any failure, including Errors, is
			// wrapped in an XmlPullParserException that carries the parser position.
			instance = this.getCollectionType().newInstance();

		} catch (Throwable t) {
			throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s", this.getCollectionType().getName()), parser,
					t);
		}

		return instance;
	}

	protected T createValue(String text) {
		try {
			// getDeclaredConstructor also finds a non-public (namespace, name, text) constructor,
			// but newInstance then throws IllegalAccessException unless that constructor is
			// accessible.
			Constructor<? extends T> constructor = this.getItemType().getDeclaredConstructor(String.class, String.class, String.class);
			return constructor.newInstance(this.getItemNamespace(), this.getItemName(), text);
			
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", this.getItemType().getName()), e);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", this.getItemType().getName()), e);
		} catch (InstantiationException e) {
			throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", this.getItemType().getName()), e);
		} catch (InvocationTargetException e) {
			// A parse failure thrown from the item constructor arrives here as
			// InvocationTargetException. Like every other reflection failure, it becomes an
			// unchecked IllegalStateException naming the item class.
			throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", this.getItemType().getName()), e);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", this.getItemType().getName()), e);
		}
	}

	protected abstract String getNamespace();

	protected abstract String getListName();

	/**
	 * createCollection calls its no-argument constructor for each list that is read.
	 */
	protected abstract Class<? extends PrimitiveList<T>> getCollectionType();

	protected abstract String getItemNamespace();

	protected abstract String getItemName();

	protected abstract Class<T> getItemType();
}
