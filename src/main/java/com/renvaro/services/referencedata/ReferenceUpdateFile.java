/*
 * Describes one reference file held on the device. It uses the reference-data contract namespace
 * and has three indexed properties in order: FileName, FileType and Version. The fourth field,
 * directory, is kept only locally; getProperty never returns it and setProperty never sets it.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.ServiceType;

import java.io.File;
import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

@SuppressWarnings({"UnusedDeclaration"})
public class ReferenceUpdateFile extends ServiceType {

    private String fileName;
    private FileType fileType;
    private String version;
    private File directory;

    public ReferenceUpdateFile() {
        super("http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData", "ReferenceUpdateFile");
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(final FileType fileType) {
        this.fileType = fileType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                return fileName;
            case 1:
                // Sends the enum constant's name. fileType must be set before this runs, because a
                // null fileType throws NullPointerException here.
                return fileType.name();
            case 2:
                return version;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable table, final g info) {
        switch (index) {
            case 0:
                info.h = "FileName";
                // Each property sets info.i to the same contract namespace string as the
                // constructor. The identity classes set only h and l.
                info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                info.l = g.b;
                break;
            case 1:
                info.h = "FileType";
                info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                info.l = g.b;
                break;
            case 2:
                info.h = "Version";
                info.i = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                info.l = g.b;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(final int index, final Object value) {
        switch (index) {
            case 0:
                fileName = value == null ? null : value.toString();
                break;
            case 1:
                // valueOf needs the exact constant name, which is the text name() produces in
                // getProperty, so values round-trip. Any other text throws
                // IllegalArgumentException.
                fileType = value == null ? null : FileType.valueOf(value.toString());
                break;
            case 2:
                version = value == null ? null : value.toString();
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

	public File getDirectory() {
		return directory;
	}

	public void setDirectory(final File directory) {
		this.directory = directory;
	}
}
