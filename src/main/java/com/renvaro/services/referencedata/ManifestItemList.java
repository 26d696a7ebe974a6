/*
 * A typed list of ManifestItem elements for the wire. The base class receives the list's type name
 * and namespace, and the overrides give each element's name, namespace and class.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class ManifestItemList extends ServiceTypeList<ManifestItem> {

    public ManifestItemList() {
        super("http://tempuri.org/", "ArrayOfManifestItem");
    }

    @Override
	protected String getElementName() {
        return "ManifestItem";
    }

    @Override
	protected String getDefaultNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
    }

    @Override
	protected Class<? extends ServiceType> getElementType() {
        return ManifestItem.class;
    }

}
