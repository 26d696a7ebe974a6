package com.renvaro.services;

import org.ksoap2.repackage.a.i;

/**
 * Represents a simple SOAP service type such as an integer, short, long, etc.
 *
 */
public abstract class PrimitiveValue<T> extends i {
	private T value;
	
	public PrimitiveValue(String prefix, String name, String value) {
		super(prefix, name, value);
		
		// This runs before subclass field initialisers, so parseValue must not read subclass
		// fields.
		this.value = this.parseValue(value);
	}

    protected abstract T parseValue(String value);
    
    /**
     * Gets the value as a string.
     */
    @Override
    public abstract String toString();
}
