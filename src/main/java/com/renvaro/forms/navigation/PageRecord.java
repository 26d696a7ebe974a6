/*
 * Stores one page entry as branch and block strings plus first and last integers, and converts it
 * to and from a Page element. NavigationState writes one such element per stacked entry and reads
 * them back in order.
 */
package com.renvaro.forms.navigation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class PageRecord {

    PageRecord(String branch, String block, int first, int last) {
        setBranch(branch);
        setBlock(block);
        setFirst(first);
        setLast(last);
    }

    PageRecord() {

    }

    private String branch;

    public String getBranch() {
        return this.branch;
    }

    public void setBranch(String value) {
        this.branch = value;
    }

    private String block;

    public String getBlock() {
        return this.block;
    }

    public void setBlock(String value) {
        this.block = value;
    }

    private int first;

    public int getFirst() {
        return this.first;
    }

    public void setFirst(int value) {
        this.first = value;
    }

    private int last;

    public int getLast() {
        return this.last;
    }

    public void setLast(int value) {
        this.last = value;
    }

    public Element toXml(Document document) {
        Element pageElement = document.createElement("Page");
        pageElement.setAttribute("branch", getBranch());
        pageElement.setAttribute("block", getBlock());
        // The integer bounds are written in decimal so that fromXml can parse them back.
        pageElement.setAttribute("first", Integer.toString(getFirst()));
        pageElement.setAttribute("last", Integer.toString(getLast()));

        return pageElement;
    }

    public void fromXml(Element pageElement) {
        setBlock(pageElement.getAttribute("block"));
        setBranch(pageElement.getAttribute("branch"));
        // A missing first or last attribute reads as an empty string, which makes parseInt throw
        // NumberFormatException, while missing block or branch just become empty strings.
        setFirst(Integer.parseInt(pageElement.getAttribute("first")));
        setLast(Integer.parseInt(pageElement.getAttribute("last")));
    }
}
