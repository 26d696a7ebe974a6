/*
 * Holds complex service objects in a CopyOnWriteArrayList and offers them as a raw java.util.List,
 * through typed item methods, and through the getProperty and setProperty family it overrides. Raw
 * List calls cast to TObject and forward to addItem, insertItem, getItem, removeItem or setItem,
 * which act on the backing list directly. getPropertyInfo reports the same element name, default
 * namespace and element class for every index; all three come from the subclass through the two
 * abstract getters.
 */
package com.renvaro.services;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ksoap2.repackage.a.g;

/**
 * Represents a list of complex service model data type.
 *
 */
@SuppressWarnings("rawtypes")
public abstract class ServiceTypeList<TObject extends ServiceType> extends ServiceType implements List  {
	/**
	 * The list-taking constructor replaces this whole list; every other method changes it in
	 * place.
	 */
	private CopyOnWriteArrayList<TObject> items = new CopyOnWriteArrayList<TObject>();
	
	/**
	 * (TObject) erases to ServiceType, so only an argument that is not a ServiceType fails here,
	 * with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void add(int location, Object object) {
		insertItem(location, (TObject)object);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean add(Object object) {
		return addItem((TObject)object);
	}

	@Override
	public Object get(int location) {
		return getItem(location);
	}

	@Override
	public Object remove(int location) {
		return removeItem(location);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object set(int location, Object object) {
		return setItem(location, (TObject)object);
	}

	@Override
	public Object[] toArray() {
		return toItemArray();
	}
	
	public ServiceTypeList(String typeName) {
		super(typeName);
	}
	
	public ServiceTypeList(String typeNamespace, String typeName) {
		super(typeNamespace, typeName);
	}
	
	/**
	 * Init with the given items in the list.
	 */
	public ServiceTypeList(String typeName, List<TObject> items) {
		// The type name goes to the constructor that applies the default namespace.
		this(typeName);
		// The given items are copied into a new backing list, so later changes to the caller's
		// list do not appear here; a null list throws NullPointerException.
		this.items = new CopyOnWriteArrayList<TObject>(items);
	}
	
	/**
	 * Only getPropertyInfo uses this; it ignores the namespace given to the two-argument
	 * constructor.
	 */
	protected String getDefaultNamespace() {
		return "http://tempuri.org/";
	}

	@Override
	public Object getProperty(int location) {
		return this.items.get(location);
	}

	@Override
	public int getPropertyCount() {
		return this.items.size();
	}

	/**
	 * The location and metadata arguments are not used, so every index gets identical metadata.
	 */
	@Override
	public void getPropertyInfo(int location, Hashtable metadata, g info) {
		info.h = this.getElementName();
    	info.i = this.getDefaultNamespace();
    	info.l = this.getElementType();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int location, Object value) {
		// A value that is not a ServiceType is stored as null instead of being rejected.
		ServiceType instance = null;
    	if (value instanceof ServiceType) {
    		instance = (ServiceType)value;
    	}
    	
    	// With two items, location 1 replaces the second item and location 2 appends a third;
    	// location 3 throws IndexOutOfBoundsException from the backing list.
    	if (location < this.items.size()) {
    		((CopyOnWriteArrayList) this.items).set(location, instance);
    	} else {
    		((CopyOnWriteArrayList) this.items).add(location, instance);
    	}
	}
    
    public boolean addItem(TObject item) {
    	return this.items.add(item);
    }
    
    public void insertItem(int location, TObject item) {
    	this.items.add(location, item);
    }

	@SuppressWarnings("unchecked")
	@Override
	public boolean addAll(Collection objects) {
		return this.items.addAll(objects);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean addAll(int location, Collection objects) {
		return this.items.addAll(location, objects);
	}

	@Override
	public void clear() {
		this.items.clear();
		
	}

	@Override
	public boolean contains(Object object) {
		return this.items.contains(object);
	}

	@Override
	public boolean containsAll(Collection objects) {
		return this.items.containsAll(objects);
	}

	public TObject getItem(int location) {
		return this.items.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return this.items.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	@Override
	public Iterator<TObject> iterator() {
		// Copy-on-write iterators are snapshots: they never throw ConcurrentModificationException,
		// and their remove throws UnsupportedOperationException.
		return this.items.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return this.items.lastIndexOf(object);
	}

	@Override
	public ListIterator<TObject> listIterator() {
		return this.items.listIterator();
	}

	@Override
	public ListIterator<TObject> listIterator(int location) {
		return this.items.listIterator(location);
	}

	public TObject removeItem(int location) {
		return this.items.remove(location);
	}

	@Override
	public boolean remove(Object object) {
		return this.items.remove(object);
	}

	@Override
	public boolean removeAll(Collection objects) {
		return this.items.removeAll(objects);
	}

	@Override
	public boolean retainAll(Collection objects) {
		return this.items.retainAll(objects);
	}

	public TObject setItem(int location, TObject item) {
		return this.items.set(location, item);
	}

	@Override
	public int size() {
		return this.items.size();
	}

	@Override
	public List<TObject> subList(int location1, int location2) {
		return this.items.subList(location1, location2);
	}

	public TObject[] toItemArray() {
		// For example, two items give a length-2 array whose component type is getElementType();
		// an item of another class makes toArray throw ArrayStoreException.
		ServiceType[] elements = (ServiceType[]) Array.newInstance(this.getElementType(), this.items.size());
		
		@SuppressWarnings("unchecked")
		TObject[] castedElements = (TObject[])elements;
		
		return this.items.toArray(castedElements);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object[] toArray(Object[] array) {
		return this.items.toArray(array);
	}

	protected abstract String getElementName();

	/**
	 * Also sets the runtime component type of the arrays returned by toItemArray and toArray().
	 */
	protected abstract Class<? extends ServiceType> getElementType();
}
