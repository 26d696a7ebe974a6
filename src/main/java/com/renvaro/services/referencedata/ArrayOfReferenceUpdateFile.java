/*
 * Typed list of ReferenceUpdateFile entries, named ArrayOfReferenceUpdateFile, with each element
 * named ReferenceUpdateFile in the reference-data contract namespace. The no-argument constructor
 * starts from the base class defaults. The other constructor hands the given list to the base
 * class, as fetchReferenceUpdates does with the files on the device.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class ArrayOfReferenceUpdateFile extends ServiceTypeList<ReferenceUpdateFile> {

    public ArrayOfReferenceUpdateFile() {
        super("ArrayOfReferenceUpdateFile");
    }

    public ArrayOfReferenceUpdateFile(final List<ReferenceUpdateFile> filesOnDevice) {
        super("ArrayOfReferenceUpdateFile", filesOnDevice);
    }

    @Override
    protected String getElementName() {
        return "ReferenceUpdateFile";
    }

    @Override
    protected Class<? extends ServiceType> getElementType() {
        return ReferenceUpdateFile.class;
    }

    @Override
    protected String getDefaultNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
    }
}
