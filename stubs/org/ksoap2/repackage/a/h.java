// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (obfuscated as org.ksoap2.repackage.a.h):
// a named element in a namespace; without properties of its own.
package org.ksoap2.repackage.a;

import java.util.Hashtable;

public class h implements e {
    protected String namespace;
    protected String name;

    public h(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** getNamespace */
    public String g() {
        return this.namespace;
    }

    /** getName */
    public String f() {
        return this.name;
    }

    @Override
    public Object getProperty(int index) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable properties, g info) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int index, Object value) {
        throw new IndexOutOfBoundsException();
    }
}
