/*
 * One permission entry with four strings (action, display name, external name and resource)
 * exposed as indexed properties 0 to 3 in that order by getProperty, getPropertyInfo and
 * setProperty. Every index sets the same namespace string in info.i, and any other index throws
 * IndexOutOfBoundsException. Equality looks only at action and resource.
 */
package com.renvaro.services.identity;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

import com.renvaro.services.ServiceType;

public class Permission extends ServiceType
{

    private String action;

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    private String displayName;

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    private String externalName;

    public String getExternalName()
    {
        return externalName;
    }

    public void setExternalName(String externalName)
    {
        this.externalName = externalName;
    }

    private String resource;

    public String getResource()
    {
        return resource;
    }

    public void setResource(String resource)
    {
        this.resource = resource;
    }

    /**
     * Two permissions are equal when both their action and resource strings are equal; display and
     * external names are ignored. For example, action "read" on resource "orders" equals another
     * "read" on "orders" whose display name differs.
     */
    @Override
    public boolean equals(Object object)
    {
        // Anything that is not a Permission, null included, is never equal.
        if ((object == null) || !(object instanceof Permission)) return false;

        Permission other = (Permission) object;
        // The same instance is equal without any field being read.
        if (this != other)
        {
            if (!getAction().equals(other.getAction()))
                return false;
            else
                return getResource().equals(other.getResource());
        }
        else
            return true;
    }

    public Permission()
    {
        super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity",
                "Permission");
    }

    @Override
    public Object getProperty(int index)
    {
        // Values are read through the getters, so this index order must stay in step with
        // getPropertyInfo and setProperty.
        switch (index)
        {
        case 0:
            return getAction();
        case 1:
            return getDisplayName();
        case 2:
            return getExternalName();
        case 3:
            return getResource();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount()
    {
        return 4;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable ns, g info)
    {
        switch (index)
        {
        case 0:
            info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
            info.h = "Action";
            info.l = g.b;
            break;
        case 1:
            info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
            info.h = "DisplayName";
            info.l = g.b;
            break;
        case 2:
            info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
            info.h = "ExternalName";
            info.l = g.b;
            break;
        case 3:
            info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
            info.h = "Resource";
            info.l = g.b;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
        case 0:
            // Null stays null here, unlike NameValuePair, which stores "". A value that is not a
            // String throws ClassCastException.
            setAction(value == null ? null : (String) value);
            break;
        case 1:
            setDisplayName(value == null ? null : (String) value);
            break;
        case 2:
            setExternalName(value == null ? null : (String) value);
            break;
        case 3:
            setResource(value == null ? null : (String) value);
            break;
        default:
            throw new IndexOutOfBoundsException();
        }

    }
}
