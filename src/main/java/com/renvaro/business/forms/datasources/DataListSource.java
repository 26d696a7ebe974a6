/*
 * Loads a flat list of name/value pairs from an XML resource file, for use as a form's choice
 * list. The constructor resolves the resource through ResourceFileManager, opens it through
 * ProtectedInputStream and pull-parses each namespaced Item element into a NameValuePair. Loading
 * does not throw. A missing resource or any failure leaves a single entry whose name is a
 * localized message and whose value is empty.
 */
package com.renvaro.business.forms.datasources;

import android.util.Xml;

import com.renvaro.common.ProtectedInputStream;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataListSource implements ScheduleSource
{
	/**
	 * Filled only during construction; getItems returns this live list.
	 */
	private List<NameValuePair> items = new ArrayList<NameValuePair>();

	public DataListSource(String resourceName)
	{
		load(resourceName);
	}

	private void load(String resourceName)
	{
		if (ResourceFileManager.containsResource(resourceName))
		{
			File file = null;
			try
			{
				file = ResourceFileManager.resolveResource(resourceName);
				readFile(file);
			}
			catch (Throwable ex)
			{
				AppLog.logError(ex, "Error loading DataList " + resourceName, file != null ? file.getPath() : null);
				// Items parsed before the failure are discarded, so the error entry is the only
				// one.
				items.clear();

				String error = AppContext.getContext().getString(R.string.forms_datasource_error);
				items.add(new NameValuePair(error, ""));
			}
		}
		else
		{
			String notFound = AppContext.getContext().getString(R.string.forms_no_datasource);
			items.add(new NameValuePair(notFound, ""));
		}
	}

	private void readFile(File file) throws IOException, XmlPullParserException
	{
		InputStreamReader streamReader = null;
		ProtectedInputStream input = null;
		try
		{
			FileInputStream ins = new FileInputStream(file);
			input = new ProtectedInputStream(ins);
			// The stream is initialized before the reader is built on it, so no read happens ahead
			// of that setup.
			input.initialize();
			streamReader = new InputStreamReader(input);

			parseItems(createParser(streamReader));
		}
		finally
		{
			// The reader and the wrapped stream are each closed in their own try, so a failure
			// closing one neither skips the other nor replaces the parse exception.
			if (streamReader != null)
			{
				try
				{
					streamReader.close();
				}
				catch (IOException ex)
				{
					// ignore
				}
			}

			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException ex)
				{
					// ignore
				}
			}
		}
	}

	private XmlPullParser createParser(Reader streamReader) throws XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(streamReader);
		return parser;
	}

	/**
	 * Runs through every event to the end of the document and reads any Item start tag in the list
	 * namespace, at any depth; other elements are passed over.
	 */
	private void parseItems(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		while (true)
		{
			int event = parser.next();
			if (event == XmlPullParser.END_DOCUMENT)
			{
				break;
			}

			if (event == XmlPullParser.START_TAG)
			{
				if (isItemElement(parser))
				{
					readItem(parser);
				}
			}
		}
	}

	/**
	 * An Item must have Name and then Value as its first two child elements, in that order;
	 * otherwise require throws and the load falls back to the error entry.
	 */
	private void readItem(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		String name = readElementText(parser, "Name");
		String value = readElementText(parser, "Value");

		NameValuePair nvp = new NameValuePair(name, value);
		items.add(nvp);
	}

	// Reads the text of the next element, which must be the given tag.
	private String readElementText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException
	{
		// nextTag skips whitespace and fails on any other content before the next tag.
		parser.nextTag();

		parser.require(XmlPullParser.START_TAG, "http://1stTouch.com/Schemas/ListXmlSchema/1.0/", tagName);

		String text = "";

		// Keeps the last text event before the first end tag, so an empty element gives an empty
		// string. A child element inside Name or Value stops the loop at that child's end tag,
		// after which the require check fails.
		while (true)
		{
			int event = parser.next();
			if (event == XmlPullParser.END_TAG)
			{
				break;
			}

			if (event == XmlPullParser.TEXT)
			{
				text = parser.getText();
			}
		}

		parser.require(XmlPullParser.END_TAG, "http://1stTouch.com/Schemas/ListXmlSchema/1.0/", tagName);
		return text;
	}

	private boolean isItemElement(XmlPullParser parser)
	{
		return "http://1stTouch.com/Schemas/ListXmlSchema/1.0/".equals(parser.getNamespace()) && "Item".equals(parser.getName());
	}

	public List<NameValuePair> getItems()
	{
		return items;
	}

	/**
	 * Matches on value, not name, and returns the first match or null. A null argument throws
	 * NullPointerException. Error entries have an empty value, so searching for an empty string
	 * finds them.
	 */
	public NameValuePair findItem(String value)
	{
		for (NameValuePair item : items)
		{
			if (value.equals(item.getValue()))
			{
				return item;
			}
		}
		return null;
	}
}
