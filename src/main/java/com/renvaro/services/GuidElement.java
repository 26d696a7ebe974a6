/*
 * Holds a namespaced, named UUID value, keeping the text form for the base class and a parsed UUID
 * for toString.
 */
package com.renvaro.services;

import com.renvaro.common.Constants;
import com.renvaro.common.StringUtils;

import java.util.UUID;

public class GuidElement extends PrimitiveValue<UUID>
{
	private UUID guid;

	@Override
	protected UUID parseValue(String value)
	{
		return parseGuid(value);
	}

	public GuidElement(String namespace, String name, UUID value)
	{
		super(namespace, name, value.toString());
		guid = value;
	}

	public GuidElement(String namespace, String name, String value)
	{
		super(namespace, name, value);
		guid = parseGuid(value);
	}

	@Override
	public String toString()
	{
		return guid.toString();
	}

	protected UUID parseGuid(String guid)
	{
		// Null or empty text yields Constants.EMPTY_UUID; malformed text makes UUID.fromString
		// throw IllegalArgumentException.
		return StringUtils.isNullOrEmpty(guid) ? Constants.EMPTY_UUID : UUID.fromString(guid);
	}
}
