/*
 * Marshals lists of manifest items. It pairs a list name and namespace, given per instance, with
 * the fixed ManifestItemList class and the ManifestItem element name, namespace and class.
 * GetReferenceUpdatesResponse builds one for its result element name.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceTypeListMarshaller;

public class ManifestItemListType extends ServiceTypeListMarshaller<ManifestItem> {

    public static final Class<ManifestItemList> listClass = ManifestItemList.class;

    /**
     * Taken from a new ManifestItem's getClass, so loading this class creates one throwaway
     * instance.
     */
    public static final Class<ManifestItem> itemClass = (Class<ManifestItem>)new ManifestItem().getClass();

    private String namespace;
    private String typeName;

    public ManifestItemListType() {
        // Defaults to the same list name and namespace that ManifestItemList passes to its base
        // class.
        this("http://tempuri.org/", "ArrayOfManifestItem");
    }

    public ManifestItemListType(String namespace, String typeName) {
        this.namespace = namespace;
        this.typeName = typeName;
    }

    @Override
    protected String getNamespace() {
        return namespace;
    }

    @Override
    protected String getListName() {
        return typeName;
    }

    @Override
    protected Class<ManifestItemList> getListType() {
        return listClass;
    }

    @Override
    protected String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
    }

    @Override
    protected String getItemName() {
        return "ManifestItem";
    }

    @Override
    protected Class<ManifestItem> getItemType() {
        return itemClass;
    }

}
