/*
 * Reads a ServiceTypeList from XML. After checking the list's START_TAG, it creates an empty list
 * from getListType. For each child element it then creates a getItemType object, fills it with
 * SoapXmlCodec.readProperties and adds it to the list. The parser must finish on the list's
 * END_TAG, or require throws. register hands the list namespace, list name, list class and this
 * marshaller to envelope.a.
 */
package com.renvaro.services;

import java.io.IOException;

import org.ksoap2.repackage.a.f;
import org.ksoap2.repackage.a.g;
import org.ksoap2.repackage.a.j;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class ServiceTypeListMarshaller<T extends ServiceType> implements f {    
	public ServiceTypeListMarshaller() {
	}

	@Override
	public Object a(XmlPullParser parser, String prefix, String name,
			g info) throws IOException, XmlPullParserException {
	
		parser.require(XmlPullParser.START_TAG, this.getNamespace(), this.getListName());
		ServiceTypeList<T> list = this.createList(parser);
		
		// read contents of the list
		this.readItems(parser, list);
		
		parser.require(XmlPullParser.END_TAG, this.getNamespace(), this.getListName());
		
		return list;
	}
	
	protected void readItems(XmlPullParser parser, ServiceTypeList<T> list) throws IOException, XmlPullParserException {
		int type = parser.getEventType();
		
		// Same loop as the primitive marshaller: text between items is skipped, each child
		// START_TAG is read as one item, and the list's END_TAG ends the loop.
		while (type != XmlPullParser.END_TAG) {
			type = parser.next();
			
			if (type == XmlPullParser.START_TAG) {
				T item = this.readItem(parser);
				list.addItem(item);
			}
		}
	}
	
	private T readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, this.getItemNamespace(), this.getItemName());
		T instance = this.readItemObject(parser);
		// next() is called unconditionally, so the event after the point where readProperties
		// stops must be the item's END_TAG, or the require check throws.
		parser.next();
		parser.require(XmlPullParser.END_TAG, this.getItemNamespace(), this.getItemName());
		
		return instance;
	}
	
	protected T readItemObject(XmlPullParser parser) throws IOException, XmlPullParserException {
		T instance = this.createItem(parser);
		
		SoapXmlCodec.readProperties(parser, instance);
		return instance;
	}
	
	@Override
	public void register(j envelope) {
    		envelope.a(this.getNamespace(), this.getListName(), this.getListType(), this);
	}

	@Override
	public void a(XmlSerializer writer, Object object) {
		throw new IllegalStateException("This method is not yet implemented.");
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected ServiceTypeList<T> createList(XmlPullParser parser) throws XmlPullParserException {
		ServiceTypeList<T> instance = null;
		
		try {
			// Needs a public no-argument list constructor; any Throwable is wrapped in an
			// XmlPullParserException that carries the parser position.
			instance = this.getListType().newInstance();
			
		} catch (Throwable t) {
			throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s", this.getListType().getName()), parser,
					t);
		}
		
		return instance;
	}

	@SuppressWarnings("unchecked")
	protected T createItem(XmlPullParser parser) throws XmlPullParserException {
		T instance = null;
		
		try {
			instance = this.getItemType().newInstance();
			
		} catch (IllegalAccessException iaex) {
			// Ignore creation of instance.
			
		} catch (Throwable t) {
			throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s", this.getListType().getName()), parser,
					t);
		}
		
		return instance;
	}
	
	protected abstract String getNamespace();
	protected abstract String getListName();
	protected abstract Class<? extends ServiceTypeList<T>> getListType();
	protected abstract String getItemNamespace();
	protected abstract String getItemName();
	/**
	 * Its no-argument constructor is called by createItem once for every child element.
	 */
	protected abstract Class<T> getItemType();
}
