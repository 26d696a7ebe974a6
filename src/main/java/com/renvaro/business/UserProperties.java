/*
 * Keeps a user's named string properties in a sorted map that ignores case, and tells per-name
 * dispatchers when a value changes. Properties arrive one at a time through updateProperty or in
 * bulk from a JSON array of name/value objects. toJson writes them back in the same shape, sorted
 * by name.
 */
package com.renvaro.business;

import com.renvaro.common.NamedValue;
import com.renvaro.common.StringUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.services.identity.NameValuePair;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProperties {
	/**
	 * Keys compare without regard to case, so "Color" and "color" are one entry, and keys iterate
	 * in that case-insensitive order.
	 */
	private TreeMap<String, String> properties;
	/**
	 * Dispatchers keyed by property name, and a change is announced only for names present here.
	 * This HashMap matches names case-sensitively, unlike the property map.
	 */
	private HashMap<String, PropertyChangeDispatcher> propertyListeners;

	public UserProperties() {
		this.properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		this.propertyListeners = new HashMap<String, PropertyChangeDispatcher>();
	}

	/**
	 * Gets the value of a User property
	 */
	public String getProperty(String propertyName) {
		// A missing name reads as "", not null, while a stored null value is returned as null.
		return this.properties.containsKey(propertyName) ? this.properties.get(propertyName) : "";
	}

	public NamedValue getPropertyEntry(String propertyName) {
		return new NamedValue(propertyName, getProperty(propertyName));
	}

	public void updateProperty(NameValuePair property) {
		String oldValue;

		if (this.properties.containsKey(property.getName())) {
			oldValue = this.properties.get(property.getName());
		} else {
			// An absent property counts as "", so giving a new name an empty value announces
			// nothing.
			oldValue = "";
		}

		this.properties.put(property.getName(), property.getValue());

		// Listeners are told only when StringUtils.compare reports that the old and new values
		// differ.
		if (StringUtils.compare(oldValue, property.getValue(), true) != 0) {
			if (this.propertyListeners.containsKey(property.getName())) {
				notifyPropertyChanged(property, oldValue);
			}
		}
	}

	private void notifyPropertyChanged(NameValuePair property, String oldValue) {
		PropertyChangeDispatcher dispatcher = this.propertyListeners.get(property.getName());
		// The event goes out only if that name's dispatcher has listeners, with this object as its
		// source.
		if (dispatcher.hasListeners()) {
			dispatcher.fire(new PropertyChangeEvent(this, property.getName(), oldValue, property.getValue()));
		}
	}

	private NameValuePair parseProperty(JSONObject jsonObj) {
		NameValuePair property = new NameValuePair();

		// A missing key or a JSON null gives null; any other value is turned into a string by
		// optString.
		property.setName(jsonObj.isNull("name") ? null : jsonObj.optString("name"));
		property.setValue(jsonObj.isNull("value") ? null : jsonObj.optString("value"));

		return property;
	}

	public void loadFromJson(JSONArray properties) {
        if (properties != null) {
            for (int index = 0; index < properties.length(); index++) {
                // A null array does nothing, and entries that are not JSON objects are skipped.
                JSONObject property = properties.optJSONObject(index);

                if (property != null) {
                    updateProperty(parseProperty(property));
                }
            }
        }
	}

	public JSONArray toJson() {
		JSONArray properties = new JSONArray();

		// A JSONException ends the loop and is logged, so the returned array holds only the
		// entries written before it.
		try {
			for (String name : this.properties.keySet()) {
				JSONObject property = new JSONObject();

				property.put("name", name);
				property.put("value", this.properties.get(name));

				properties.put(property);
			}
		} catch (JSONException e) {
			AppLog.logError(e, "Failed to save the user properties to JSON");
		}

		return properties;
	}

	/**
	 * Copies the names into a new list in the map's case-insensitive order, so changes to the list
	 * do not touch the map.
	 */
	public List<String> getPropertyNames() {
		List<String> propertyNames = new ArrayList<String>();

		for (String key : this.properties.keySet()) {
			propertyNames.add(key);
		}

		return propertyNames;
	}
}
