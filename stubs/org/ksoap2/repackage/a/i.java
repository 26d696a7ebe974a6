// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (obfuscated as org.ksoap2.repackage.a.i):
// the base class of the app's simple values (PrimitiveValue).
package org.ksoap2.repackage.a;

public class i {
    public i(String namespace, String name, String value) {
    }
}
