/*
 * A PrimitiveList of GuidElement items whose overrides report the item namespace, the item name
 * and GuidElement as the item type. The no-argument constructor uses a fixed namespace with list
 * name ArrayOfGuid and item name Guid, and the four-argument constructor takes all of these
 * values. ofGuids creates a list and adds one GuidElement per UUID, in the order of the input
 * list.
 */
package com.renvaro.services;

import java.util.List;
import java.util.UUID;

public class GuidArrayElement extends PrimitiveList<GuidElement>
{
	private final String namespace;
	private final String itemName;

	public GuidArrayElement()
	{
		super("http://tempuri.org/", "ArrayOfGuid");
		namespace = "http://tempuri.org/";
		itemName = "Guid";
	}

	public GuidArrayElement(final String defaultNamespace, final String defaultName, final String namespace, final String itemName)
	{
		super(defaultNamespace, defaultName);
		this.namespace = namespace;
		this.itemName = itemName;
	}

	@Override
	protected String getDefaultNamespace()
	{
		return namespace;
	}

	@Override
	protected String getElementName()
	{
		return itemName;
	}

	@Override
	protected Class<? extends PrimitiveValue<?>> getElementType()
	{
		return GuidElement.class;
	}

	/**
	 * An empty list yields an empty element list; a null list throws NullPointerException when the
	 * loop starts.
	 */
	public static GuidArrayElement ofGuids(final String defaultNamespace, final String defaultName, final String namespace, final String itemName, List<UUID> guids)
	{
		GuidArrayElement result = new GuidArrayElement(defaultNamespace, defaultName, namespace, itemName);
		for (UUID guid : guids)
		{
			result.addItem(new GuidElement("http://tempuri.org/", "Guid", guid));
		}
		return result;
	}
}
