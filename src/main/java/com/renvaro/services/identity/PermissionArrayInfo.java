/*
 * Describes a Permission list to ServiceTypeListMarshaller, pairing PermissionArray as the list
 * class with Permission items. Only the list namespace and name vary between instances; the item
 * namespace, item name and item class are fixed.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceTypeList;
import com.renvaro.services.ServiceTypeListMarshaller;

public class PermissionArrayInfo extends ServiceTypeListMarshaller<Permission>
{
    private final String namespace, name;

    /**
     * With no arguments, the list uses a default namespace and the name ArrayOfPermission, the
     * same name PermissionArray passes to its super constructor.
     */
    public PermissionArrayInfo()
    {
        this.namespace = "http://tempuri.org/";
        this.name = "ArrayOfPermission";
    }

    /**
     * Both fields are final, so each instance keeps the namespace and name it was built with.
     */
    public PermissionArrayInfo(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    protected String getNamespace()
    {
        return namespace;
    }

    @Override
    protected String getListName()
    {
        return name;
    }

    @Override
    protected Class<? extends ServiceTypeList<Permission>> getListType()
    {
        return PermissionArray.class;
    }

    @Override
    protected String getItemNamespace()
    {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
    }

    @Override
    protected String getItemName()
    {
        return "Permission";
    }

    @Override
    protected Class<Permission> getItemType()
    {
        return Permission.class;
    }
}
