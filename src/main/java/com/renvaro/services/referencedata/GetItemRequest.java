/*
 * Builds the GetItem service call, whose only parameter is the resource file name set by the
 * caller. The serializer reads it as index 0 through getProperty and getPropertyInfo, and
 * getPropertyCount of 1 bounds those indices.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceOperation;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

/**
 * Retrieves the data of the specified file.
 *
 */
public class GetItemRequest extends ServiceOperation {

    private String resourceFileName;

    /**
     * Protected, so only this package or a subclass can create one.
     */
    protected GetItemRequest() {
        super("GetItem");
    }

    public void setResourceFileName(String resourceFileName) {
        this.resourceFileName = resourceFileName;
    }

    public String getSoapAction() {
        return "http://tempuri.org/IReferenceDataService/GetItem";
    }

    @Override
    public Object getProperty(int arg0) {
        switch (arg0) {
            case 0: return resourceFileName;
        }
        // Any index other than 0 reaches this exception.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
        switch (arg0) {
            case 0:
                arg2.h = "resourceFileName";
                arg2.l = g.b;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setProperty(int arg0, Object arg1) {
        switch (arg0) {
            // Null stays null; any other value is stored as its toString text.
            case 0: resourceFileName = (arg1 == null) ? null : arg1.toString(); break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

}
