/*
 * Node of a tree data source: a named entry with an optional value and at most one nested set of
 * child entries, read from a streaming XML parser. Each item links to the set that contains it,
 * and its child set links back to it, so the tree can be walked in both directions.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.StringUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTreeItem
{
	private String name;
	private String value;
	private DataTreeSet childSet;
	private DataTreeSet parentSet;

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public boolean hasValue()
	{
		return !StringUtils.isNullOrEmpty(value);
	}

	public boolean hasChildSet()
	{
		return childSet != null;
	}

	public DataTreeSet getChildSet()
	{
		return childSet;
	}

	public DataTreeSet getParentSet()
	{
		return parentSet;
	}

	DataTreeItem(DataTreeSet parentSet)
	{
		this.parentSet = parentSet;
	}

	public String toString()
	{
		if (hasValue())
		{
			return String.format("%1$s (%2$s)", name, value);
		}
		else
		{
			return name;
		}
	}

	/**
	 * Expects the parser on this item's Item start tag and leaves it on the matching end tag.
	 * Nested Item elements are consumed by the child set's reader, so the first Item end tag seen
	 * here is this item's own. If several Set children appear, the last one becomes childSet.
	 */
	public void readXml(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, "http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/", "Item");
		name = parser.getAttributeValue(null, "name");
		value = parser.getAttributeValue(null, "value");

		while (true)
		{
			int event = parser.next();
			if (event == XmlPullParser.END_DOCUMENT)
			{
				break;
			}

			if (event == XmlPullParser.START_TAG)
			{
				if ("http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/".equals(parser.getNamespace()) && "Set".equals(parser.getName()))
				{
					childSet = new DataTreeSet(this);
					childSet.readXml(parser);
				}
			}
			else
			{
				if (event == XmlPullParser.END_TAG)
				{
					if ("http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/".equals(parser.getNamespace()) && "Item".equals(parser.getName()))
					{
						break;
					}
				}
			}
		}
	}

	public DataTreeItem findItem(String text)
	{
		// Depth-first search by value, checking this item before its child set. The reference test
		// lets a null text match an item that has no value attribute.
		if (value == text || (value != null && value.equals(text)))
		{
			return this;
		}
		else
		{
			if (hasChildSet())
			{
				return childSet.findItem(text);
			}
			else
			{
				return null;
			}
		}
	}
}
