/*
 * Builds the GetReferenceUpdates call, which sends a platform string and the list of files already
 * on the device. The serializer reads index 0 as the platform and index 1 as the file list through
 * getProperty and getPropertyInfo, with getPropertyCount of 2 bounding both. setProperty writes in
 * the same order.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceOperation;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class GetReferenceUpdatesRequest extends ServiceOperation {

    private String platform;

    private ArrayOfReferenceUpdateFile filesOnDevice;

    /**
     * Protected, so only this package or a subclass can create one.
     */
    protected GetReferenceUpdatesRequest() {
        super("GetReferenceUpdates");
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setFilesOnDevice(ArrayOfReferenceUpdateFile filesOnDevice) {
        this.filesOnDevice = filesOnDevice;
    }

    public String getSoapAction() {
        return "http://tempuri.org/IReferenceDataService/GetReferenceUpdates";
    }

    @Override
    public Object getProperty(int arg0) {
        switch (arg0) {
            case 0: return platform;
            // Returns the file list object itself, typed by ArrayOfReferenceUpdateFile in
            // getPropertyInfo.
            case 1: return filesOnDevice;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
        switch (arg0) {
            case 0:
                arg2.h = "platform";
                arg2.l = g.b;
                break;
            case 1:
                arg2.h = "filesOnDevice";
                arg2.l = ArrayOfReferenceUpdateFile.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setProperty(int arg0, Object arg1) {
        switch (arg0) {
            case 0: platform = (arg1 == null) ? null : arg1.toString(); break;
            // A non-null value must already be an ArrayOfReferenceUpdateFile, or the cast throws.
            case 1: filesOnDevice = (arg1 == null) ? null : (ArrayOfReferenceUpdateFile)arg1; break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

}
