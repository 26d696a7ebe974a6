/*
 * Holds one key field of a form: its name, display name and call flag. Registered listeners are
 * notified through a ChangeDispatcher whenever a setter actually changes a value. loadXml fills
 * the field from a KeyField element through those setters, and equality and hashing go by name
 * alone.
 */
package com.renvaro.business.forms;

import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;

import java.beans.PropertyChangeEvent;

import org.w3c.dom.Element;

/**
 * Represents a field with a key property
 *
 */
public class FormKeyField implements Observable {
    private String name;
    private boolean call;
    private String displayName;
    private ChangeDispatcher changeSupport = new ChangeDispatcher();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // equals is called on the new value, so a null argument throws. An unchanged value fires
        // no event.
        if (name.equals(this.name))
            return;

        this.name = name;
        firePropertyChanged("Name");
    }

    public void setDisplayName(String value) {
        if (value.equals(this.displayName))
            return;

        this.displayName = value;
        firePropertyChanged("DisplayName");
    }

    public void setCall(boolean call) {
        if (call == this.call)
            return;

        this.call = call;
        firePropertyChanged("IsCall");
    }

    /**
     * Loads the form key field from an xml element.
     *
     */
    public void loadXml(Element xml) {
        setName(xml.getAttribute("name"));

        String isCallString = xml.getAttribute("isCall");

        // Under DOM an absent isCall attribute gives an empty string, which parseBoolean reads as
        // false.
        if (isCallString != null)
            setCall(Boolean.parseBoolean(isCallString));

        String displayNameString = xml.getAttribute("displayName");

        if (displayNameString != null) {
            setDisplayName(displayNameString);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object) this overrides object
     */
    @Override
    public boolean equals(Object obj) {
        // Two key fields are equal when their names match, whatever their display names or call
        // flags, so both names must be non-null.
        if (obj == null)
            return false;

        FormKeyField other = (FormKeyField)obj;

        return other.getName().equals(this.getName());
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode() this overrides HashCode
     */
    @Override
    public int hashCode() {
        // Hashes the name only, consistent with equals, so key fields with the same name land in
        // the same hash bucket.
        String keyName = this.getName();
        return keyName.hashCode();
    }

    private void firePropertyChanged(String property) {
        // Skips building the event when no one listens. Old and new values are passed as null, so
        // listeners learn only which property changed, by a name such as IsCall.
        if (changeSupport.hasListeners()) {
            changeSupport.fire(new PropertyChangeEvent(this, property, null, null));
        }
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        changeSupport.addListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        changeSupport.removeListener(listener);
    }
}
