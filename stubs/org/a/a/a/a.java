// Stand-in for kxml2's org.kxml2.kdom.Element as repackaged (obfuscated) with ksoap2-android: the served kxml2 2.3.0
// Element under the short member names the app calls.
package org.a.a.a;

import org.kxml2.kdom.Element;

public class a extends Element {

    /** getChildCount() */
    public int e() {
        return getChildCount();
    }

    /** getElement(int) */
    public a g(int index) {
        return (a) getElement(index);
    }

    /** indexOf(namespace, name, startIndex) */
    public int a(String namespace, String name, int startIndex) {
        return indexOf(namespace, name, startIndex);
    }

    /** getElement(namespace, name) */
    public a c(String namespace, String name) {
        return (a) getElement(namespace, name);
    }

    /** getText(int) */
    public String h(int index) {
        return getText(index);
    }

    @Override
    public Element createElement(String namespace, String name) {
        a element = new a();
        element.setNamespace(namespace == null ? "" : namespace);
        element.setName(name);
        return element;
    }
}
