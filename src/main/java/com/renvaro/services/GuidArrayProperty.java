package com.renvaro.services;

public class GuidArrayProperty extends PrimitiveListMarshaller<GuidElement>
{
	private final String namespace;
	private final String arrayNamespace;
	private final String itemNamespace;
	private final String arrayName;

	public GuidArrayProperty(final String namespace, final String arrayNamespace, final String itemNamespace, final String arrayName)
	{
		this.namespace = namespace;
		this.arrayNamespace = arrayNamespace;
		this.itemNamespace = itemNamespace;
		this.arrayName = arrayName;
	}

	@Override
	protected String getNamespace()
	{
		return namespace;
	}

	@Override
	protected String getListName()
	{
		return arrayNamespace;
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
		return arrayName;
	}

	@Override
	protected Class<GuidElement> getItemType()
	{
		return GuidElement.class;
	}
}
