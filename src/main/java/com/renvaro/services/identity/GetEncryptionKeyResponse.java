/*
 * Reply for GetEncryptionKey. It keeps the key as raw bytes but exposes it as a Base64 string
 * under GetEncryptionKeyResult. setProperty decodes the incoming text and getProperty encodes the
 * bytes again, so the byte array is the stored form.
 */
package com.renvaro.services.identity;

import android.util.Base64;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetEncryptionKeyResponse extends ServiceResponse {

    private byte[] encryptionKey;

    public GetEncryptionKeyResponse() {
        super("GetEncryptionKeyResponse");
    }

    static void registerTypes(final RequestEnvelope requestEnvelope) {
        requestEnvelope.a("http://tempuri.org/", "GetEncryptionKeyResponse", GetEncryptionKeyResponse.class);
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes show up in later
     * getProperty calls.
     */
    public byte[] getEncryptionKey() {
        return this.encryptionKey;
    }

    @Override
    public Object getProperty(final int index) {
        switch (index) {
            case 0:
                // Base64.DEFAULT wraps lines and ends with a newline, so the re-encoded string can
                // differ in whitespace from the text that was received.
                return this.encryptionKey == null ? null : Base64.encodeToString(this.encryptionKey, Base64.DEFAULT);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable table, final g info) {
        switch (index) {
            case 0:
                info.h = "GetEncryptionKeyResult";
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
                // The value must be a String, or the cast throws ClassCastException. Malformed
                // Base64 makes decode throw IllegalArgumentException.
                this.encryptionKey = value == null ? null : Base64.decode((String) value, Base64.DEFAULT);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
