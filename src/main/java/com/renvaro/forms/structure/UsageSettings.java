/*
 * Holds one usage setting, whether unscheduled use is allowed. load reads it from the
 * "unscheduled" attribute by writing the field directly, so no listener is notified. The setter
 * notifies listeners only when the value actually changes. copy goes through the setter on a new
 * object that has no listeners, so it fires nothing. clone returns such a copy.
 */
package com.renvaro.forms.structure;

import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.Observable;
import com.renvaro.common.Preconditions;
import com.renvaro.common.PropertyChangedListener;

import java.beans.PropertyChangeEvent;

import org.w3c.dom.Element;

public class UsageSettings implements Observable
{
    private boolean allowUnscheduled;

    @Override
    public Object clone()
    {
        return copy();
    }

    public boolean isAllowUnscheduled()
    {
        return allowUnscheduled;
    }

    public void setAllowUnscheduled(final boolean value)
    {
        if (value != allowUnscheduled)
        {
            allowUnscheduled = value;
            firePropertyChanged("AllowUnscheduled");
        }
    }

    private ChangeDispatcher changeSupport = new ChangeDispatcher();

    public void load(Element element)
    {
        Preconditions.checkNotNull(element, "usageElement");
        // A missing or non-"true" attribute gives false.
        this.allowUnscheduled = Boolean.parseBoolean(element.getAttribute("unscheduled"));
    }

    public UsageSettings copy()
    {
        UsageSettings copy = new UsageSettings();
        copy.setAllowUnscheduled(this.allowUnscheduled);
        return copy;
    }

    private void firePropertyChanged(final String name)
    {
        if (changeSupport.hasListeners())
        {
            // The event carries only the property name; the old and new values are null.
            changeSupport.fire(new PropertyChangeEvent(this, name, null, null));
        }
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener)
    {
        changeSupport.addListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener)
    {
        changeSupport.removeListener(listener);
    }
}
