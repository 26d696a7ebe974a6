/*
 * Builds the GetItemData service call, which asks for a byte range of a named item. The caller
 * sets the item name, start offset and byte count, and the serializer then reads them back by
 * index through getProperty and getPropertyInfo. Index 0 is the name, 1 the offset and 2 the byte
 * count, and setProperty must keep that same order.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceOperation;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

/**
 * Retrieves the data of the specified file.
 *
 */
public class GetItemDataRequest extends ServiceOperation {

    private String itemName;

    private int fileOffset;

    private int numberOfBytes;

    /**
     * Protected, so only this package or a subclass can create one.
     */
    protected GetItemDataRequest() {
        super("GetItemData");
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setFileOffset(int fileOffset) {
        this.fileOffset = fileOffset;
    }

    public void setNumberOfBytes(int numberOfBytes) {
        this.numberOfBytes = numberOfBytes;
    }

    public String getSoapAction() {
        return "http://tempuri.org/IReferenceDataService/GetItemData";
    }

    @Override
    public Object getProperty(int arg0) {
        switch (arg0) {
            case 0: return itemName;
            // Numbers go out as decimal text, so an offset of 4096 becomes "4096".
            case 1: return Integer.toString(fileOffset);
            case 2: return Integer.toString(numberOfBytes);
        }
        // Any index other than 0 to 2 falls through to this exception, matching getPropertyCount
        // of 3.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
        switch (arg0) {
            case 0:
                arg2.h = "itemName";
                arg2.l = g.b;
                break;
            case 1:
                arg2.h = "fileOffset";
                arg2.l = g.c;
                break;
            case 2:
                arg2.h = "numberOfBytes";
                arg2.l = g.c;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setProperty(int arg0, Object arg1) {
        switch (arg0) {
            case 0: itemName = (arg1 == null) ? null : arg1.toString(); break;
            // Expects an Integer here, and a null value resets the field to 0.
            case 1: fileOffset = (arg1 == null) ? 0 : ((Integer)arg1).intValue(); break;
            case 2: numberOfBytes = (arg1 == null) ? 0 : ((Integer)arg1).intValue(); break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

}
