/*
 * Holds a named definition read from an XML element. The name comes from its name attribute, and
 * each ItemGroup child element becomes one ItemGroupChanges bound to the given host and loaded
 * from that child.
 */
package com.renvaro.forms.formitems.helpers;

import com.renvaro.forms.structure.GroupHost;
import com.renvaro.forms.structure.ItemGroupChanges;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItemGroupDefinition 
{
	private String name;
	public String getName() 
	{
		return name;
	}
	public void setName(String value) 
	{
		name = value;
	}
	
	private List<ItemGroupChanges> itemGroups;
	public List<ItemGroupChanges> getItemGroups() 
	{
		return itemGroups;
	}
	
	public void readName(Element el) 
	{
		// Under DOM rules a missing name attribute gives an empty string here, not null.
		setName(el.getAttribute("name"));
	}
	
    /**
     * Only direct children are scanned; text nodes, comments, nested descendants and elements with
     * other tags are skipped. Groups are appended to the list, so calling this twice adds
     * duplicates.
     */
    public void readItemGroups(Element el, GroupHost host)
    {
    	NodeList groups = el.getChildNodes();
		for (int ii = 0; ii < groups.getLength(); ii++)
		{
			Node g = groups.item(ii);
			if (g instanceof Element)
			{
				Element ge = (Element)g;
				String tag = ge.getTagName();
				if (tag.equals("ItemGroup"))
				{
					ItemGroupChanges igc = new ItemGroupChanges(host);
					igc.load( ge );
					itemGroups.add(igc);
				}
			}
		}
    }
	
	/**
	 * The list is created here so readItemGroups can append without a null check.
	 */
	public ItemGroupDefinition() 
	{
		itemGroups = new ArrayList<ItemGroupChanges>();
	}
}
