/*
 * Ordered list of tree items that also carries a name and a link to the item that owns it; that
 * link is null for the root set. It reads itself from a pull parser, creating one DataTreeItem per
 * Item element, and searches its items depth-first.
 */
package com.renvaro.business.forms.datasources;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTreeSet extends ArrayList<DataTreeItem>
{
	private String name;
	private DataTreeItem parentItem;

	public String getName()
	{
		return name;
	}

	public DataTreeItem getParentItem()
	{
		return parentItem;
	}

	DataTreeSet()
	{
	}

	DataTreeSet(DataTreeItem parentItem)
	{
		this.parentItem = parentItem;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Expects the parser on a Set start tag and stops at the matching end tag. Items read
	 * themselves up to their own end tags, so deeper Set end tags never reach this loop. New items
	 * are appended to any already present.
	 */
	public void readXml(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, "http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/", "Set");
		name = parser.getAttributeValue(null, "name");

		while (true)
		{
			int event = parser.next();
			if (event == XmlPullParser.END_DOCUMENT)
			{
				break;
			}

			if (event == XmlPullParser.START_TAG)
			{
				if ("http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/".equals(parser.getNamespace()) && "Item".equals(parser.getName()))
				{
					DataTreeItem item = new DataTreeItem(this);
					item.readXml(parser);
					this.add(item);
				}
			}
			else
			{
				if (event == XmlPullParser.END_TAG)
				{
					if ("http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/".equals(parser.getNamespace()) && "Set".equals(parser.getName()))
					{
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the first match in document order: each item and its descendants are checked before
	 * the next sibling.
	 */
	public DataTreeItem findItem(String value)
	{
		for (DataTreeItem item : this)
		{
			DataTreeItem found = item.findItem(value);
			if (found != null)
			{
				return found;
			}
		}

		return null;
	}
}
