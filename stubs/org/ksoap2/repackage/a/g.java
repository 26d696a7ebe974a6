// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo (obfuscated as org.ksoap2.repackage.a.g):
// the name, namespace and type of one property of a KvmSerializable.
package org.ksoap2.repackage.a;

public class g {
    /** OBJECT_CLASS */
    public static final Class<?> a = Object.class;
    /** STRING_CLASS */
    public static final Class<?> b = String.class;
    /** INTEGER_CLASS */
    public static final Class<?> c = Integer.class;
    /** LONG_CLASS */
    public static final Class<?> d = Long.class;
    /** BOOLEAN_CLASS */
    public static final Class<?> e = Boolean.class;

    /** name */
    public String h;
    /** namespace; null means the namespace of the enclosing element */
    public String i;
    /** type: one of the classes above, a KvmSerializable class, or a Marshal (f) instance */
    public Object l = a;
}
