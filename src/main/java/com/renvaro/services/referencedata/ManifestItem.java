/*
 * Describes one file in a reference-data manifest, with its action, checksum, sizes, type, version
 * and compression flag. The serializer moves the fields through nine indices, from 0 for Action to
 * 8 for Version, and getProperty, getPropertyInfo and setProperty must keep that same order. Enum
 * fields travel as their constant names and are parsed back with valueOf, so the text must match a
 * constant exactly. CompositeManifestItem extends this class and overrides the file size and file
 * type getters.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceType;

import org.ksoap2.repackage.a.g;

import java.util.Hashtable;

public class ManifestItem extends ServiceType {

	private String name;
	private ManifestAction action;
	private String checksum;
	private String fileName;
	/**
	 * fileSize and transportSize are kept as separate counts; CompositeManifestItem sums
	 * transportSize to report its own file size.
	 */
	private int fileSize;
	private int transportSize;
	private FileType fileType;
	private String version;
	private boolean isCompressed;
	
	/**
	 * Passes the data-contract namespace and the ManifestItem type name to the base class, the
	 * same namespace each element gets in getPropertyInfo.
	 */
	public ManifestItem(){
        super("http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData", "ManifestItem");
    }
	
	public ManifestAction getAction() {
		return action;
	}
	
	public String getChecksum() {
		return checksum;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * The only setters are for file name, name and version; the other fields change only through
	 * setProperty.
	 */
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	public int getFileSize() {
		return fileSize;
	}

	public FileType getFileType(){
		return fileType;
	}
	
	public boolean isCompressed(){
		return isCompressed;
	}
	
	public int getTransportSize(){
		return transportSize;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
    public String getVersion() {
        return version;
    }
	
public void setVersion(String version) {
        this.version = version;
    }
	
	@Override
	public Object getProperty(int arg0) {
        switch (arg0) {
            // Enums go out by constant name, so Update becomes "Update", while the ints and the
            // boolean go out boxed.
            case 0: return action.name();
            case 1: return checksum;
            case 2: return fileName;
            case 3: return fileSize;
            case 4: return fileType.name();
            case 5: return isCompressed;
            case 6: return transportSize;
            case 7: return name;
            case 8: return version;
        }
        // Any index below 0 or above 8 reaches this exception.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 9;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, g arg2) {
        switch(arg0) {
            case 0:
                arg2.h = "Action";
                // Every case sets the same namespace, matching the one passed to the constructor.
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.b;
                break;
            case 1:
                arg2.h = "Checksum";
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.b;
                break;
            case 2:
                arg2.h = "FileName";
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.b;
                break;
            case 3:
                arg2.h = "FileSize";
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.c;
                break;
            case 4:
                arg2.h = "FileType";
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.b;
                break;
            case 5:
                arg2.h = "IsCompressed";
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.e;
                break;
            case 6:
                arg2.h = "TransportSize";
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.c;
                break;
            case 7:
                arg2.h = "Name";
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.b;
                break;
            case 8:
                arg2.h = "Version";
                arg2.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                arg2.l = g.b;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setProperty(int arg0, Object arg1) {
        switch(arg0) {
            // valueOf needs the exact constant name: "Delete" gives Delete, while "delete" or an
            // unknown name throws IllegalArgumentException.
            case 0: action = (arg1 == null) ? null : ManifestAction.valueOf(arg1.toString()); break;
            case 1: checksum = (arg1 == null) ? null : arg1.toString(); break;
            case 2: fileName = (arg1 == null) ? null : arg1.toString(); break;
            // Expects an Integer, and null resets the size to 0.
            case 3: fileSize = (arg1 == null) ? 0 : ((Integer)arg1).intValue(); break;
            case 4: fileType = (arg1 == null) ? null : FileType.valueOf(arg1.toString());  break;
            // Expects a Boolean, and null means false.
            case 5: isCompressed = (arg1 == null) ? false : ((Boolean)arg1).booleanValue(); break;
            // Expects an Integer, and null gives 0.
            case 6: transportSize = (arg1 == null) ? 0 : ((Integer)arg1).intValue(); break;
            case 7: name = (arg1 == null) ? null : arg1.toString(); break;
            case 8: version = (arg1 == null) ? null : arg1.toString(); break;
            default:
                // Indices outside 0 to 8 throw, matching getPropertyCount of 9.
                throw new IndexOutOfBoundsException();
        }
    }

}
