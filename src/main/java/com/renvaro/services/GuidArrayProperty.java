/*
 * Supplies a PrimitiveListMarshaller with what it needs to handle a GUID list: the list namespace
 * and name and the item namespace and name, all fixed at construction, plus GuidArrayElement as
 * the collection type and GuidElement as the item type.
 */
package com.renvaro.services;

public class GuidArrayProperty extends PrimitiveListMarshaller<GuidElement>
{
	private final String namespace;
	private final String listName;
	private final String itemNamespace;
	private final String itemName;

	public GuidArrayProperty(final String namespace, final String listName, final String itemNamespace, final String itemName)
	{
		this.namespace = namespace;
		this.listName = listName;
		this.itemNamespace = itemNamespace;
		this.itemName = itemName;
	}

	@Override
	protected String getNamespace()
	{
		return namespace;
	}

	@Override
	protected String getListName()
	{
		return listName;
	}

	@Override
	protected Class<? extends PrimitiveList<GuidElement>> getCollectionType()
	{
		return GuidArrayElement.class;
	}

	@Override
	protected String getItemNamespace()
	{
		return itemNamespace;
	}

	@Override
	protected String getItemName()
	{
		return itemName;
	}

	@Override
	protected Class<GuidElement> getItemType()
	{
		return GuidElement.class;
	}
}
