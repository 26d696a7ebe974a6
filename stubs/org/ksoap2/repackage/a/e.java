// Stand-in for ksoap2-android's org.ksoap2.serialization.KvmSerializable (obfuscated as org.ksoap2.repackage.a.e):
// an object the envelope writes and reads property by property.
package org.ksoap2.repackage.a;

import java.util.Hashtable;

public interface e {
    Object getProperty(int index);

    int getPropertyCount();

    @SuppressWarnings("rawtypes")
    void getPropertyInfo(int index, Hashtable properties, g info);

    void setProperty(int index, Object value);
}
