/*
 * Holds the request fields of the logging service's AddMobileLogData SOAP operation: environment
 * at index 0, user at 1 and a compressed log file at 2. The four index methods must keep that
 * order, since the index is all that ties a field to its element name. The log file is held as
 * bytes and exchanged as Base64 text, encoded in getProperty and decoded in setProperty.
 */
package com.renvaro.services.logging;

import android.util.Base64;

import com.renvaro.common.StringUtils;
import com.renvaro.services.ServiceOperation;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class AddMobileLogData extends ServiceOperation {
    private String environment;
    private String user;
    /**
     * Bytes of the log file, already compressed by the caller; nothing here compresses or
     * decompresses them.
     */
    private byte[] compressedLogFile;

    public AddMobileLogData() {
        super("AddMobileLogData");
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEnvironment() {
        return this.environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public byte[] getCompressedLogFile() {
        return this.compressedLogFile;
    }

    public void setCompressedLogFile(byte[] compressedLogFile) {
        this.compressedLogFile = compressedLogFile;
    }

    public String getSoapAction() {
        return "http://tempuri.org/ILoggingService/AddMobileLogData";
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in each switch below, so indexes 0 to 2 are valid.
        return 3;
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return getEnvironment();
            case 1:
                return getUser();
            case 2: {
                byte[] data = getCompressedLogFile();
                // A null file stays null rather than becoming an empty string; flag 0 is
                // Base64.DEFAULT, with line-wrapped output.
                return (data == null) ? null : Base64.encodeToString(data, 0);
            }
        }
        // Any index other than 0, 1 or 2 ends here.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, g propertyInfo) {
        switch (i) {
            case 0: {
                propertyInfo.h = "environment";
                propertyInfo.l = g.b;
                return;
            }
            case 1: {
                propertyInfo.h = "user";
                propertyInfo.l = g.b;
                return;
            }
            case 2: {
                propertyInfo.h = "compressedLogFile";
                propertyInfo.l = g.b;
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int i, Object object) {
        switch (i) {
            case 0: {
                setEnvironment((String) object);
                return;
            }
            case 1: {
                setUser((String) object);
                return;
            }
            case 2: {
                String data = (String) object;
                // Null or empty text gives null bytes, the reverse of the null case in
                // getProperty; other text must be valid Base64.
                if (StringUtils.isNullOrEmpty(data)) {
                    setCompressedLogFile((byte[]) null);
                } else {
                    setCompressedLogFile(Base64.decode(data, 0));
                }
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
