// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (obfuscated as org.ksoap2.repackage.a.i):
// a simple value with the element name and namespace it was read from.
package org.ksoap2.repackage.a;

public class i {
    protected String namespace;
    protected String name;
    protected String value;

    public i(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
