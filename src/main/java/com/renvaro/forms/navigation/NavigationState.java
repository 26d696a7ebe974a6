/*
 * Holds a form's navigation position: a stack of visited PageRecord entries plus form version,
 * height, font binding and group element id, with an optional ItemGroup structure and an optional
 * nested NavigationState. toXml writes all of it as a Navigation element and fromXml reads one
 * back, recursing for the nested state. Only classes in this package can push, pop or peek pages.
 */
package com.renvaro.forms.navigation;

import com.renvaro.common.StringUtils;
import com.renvaro.business.tasks.NavigationHistory;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.structure.ItemGroup;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationState implements NavigationHistory {

    private int formVersion;

    public int getFormVersion() {
        return this.formVersion;
    }

    public void setFormVersion(int value) {
        this.formVersion = value;
    }

    private int height;

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    private ControlBinding font = ControlBinding.Normal;

    public ControlBinding getFont() {
        return this.font;
    }

    public void setFont(ControlBinding value) {
        this.font = value;
    }

    /**
     * The record pushed last is on top and is the one peekPage and popPage return.
     */
    private Stack<PageRecord> pages = new Stack<PageRecord>();

    public void clearPages() {
        this.pages.clear();
    }

    private boolean dirty = true;

    public NavigationState() {

    }

    public Element toXml(Document document) {
        this.dirty = false;

        Element snapshot = document.createElement("Navigation");
        snapshot.setAttribute("formVersion", Integer.toString(this.getFormVersion()));
        snapshot.setAttribute("height", Integer.toString(this.getHeight()));
        snapshot.setAttribute("font", this.getFont().toString());

        if(this.groupElementId != null){
            snapshot.setAttribute("groupElementId", this.groupElementId);
        }

        // Stack iterates from bottom to top, so records are written oldest first, and fromXml
        // pushes them back in document order, which restores the same top.
        for (PageRecord record : this.pages) {
            snapshot.appendChild(record.toXml(document));
        }

        if (this.structure != null) {
            // The built element is also kept in itemGroup, so getItemGroup returns what was last
            // written.
            this.itemGroup = this.structure.toXml(document);
            snapshot.appendChild(this.itemGroup);
        }

        if (this.navigation != null) {
            // The nested state writes its own Navigation element, which fromXml picks out among
            // the direct children.
            snapshot.appendChild(this.navigation.toXml(document));
        }

        return snapshot;
    }

    public void fromXml(Element element) {
        // getAttribute returns an empty string for a missing attribute, so a missing height or
        // formVersion makes parseInt throw NumberFormatException.
        this.setHeight(Integer.parseInt(element.getAttribute("height")));
        this.setFormVersion(Integer.parseInt(element.getAttribute("formVersion")));
        // An absent groupElementId is read back as an empty string rather than null.
        this.setGroupElementId(element.getAttribute("groupElementId"));

        final String fontAttribute = element.getAttribute("font");
        this.setFont(StringUtils.isNullOrEmpty(fontAttribute) ? ControlBinding.Normal : ControlBinding.valueOf(fontAttribute));

        NodeList nodes = element.getChildNodes();
        // Only direct children are visited; the children of a nested Navigation element are read
        // by its own recursive fromXml call.
        for(int n = 0; n < nodes.getLength(); n++){
            Node next = nodes.item(n);

            if(next instanceof Element) {
                Element nextElement = (Element)next;
                if (nextElement.getNodeName().equals("Page")) {
                    PageRecord page = new PageRecord();
                    page.fromXml(nextElement);
                    // Records are pushed on top of any already in the stack.
                    this.pages.push(page);
                } else if (nextElement.getNodeName().equals("ItemGroup")) {
                    // The ItemGroup element is kept as raw XML; structure is not rebuilt from it.
                    this.itemGroup = nextElement;
                } else if (nextElement.getNodeName().equals("Navigation")) {
                    this.navigation = new NavigationState();
                    this.navigation.fromXml(nextElement);
                }
            }
        }

        this.dirty = false;
    }

    /**
     * True for an empty stack as well as for a single page.
     */
    public boolean isSinglePage() {
        return this.pages.size() <= 1;
    }

    public boolean isPageStackEmpty() {
        return this.pages.size() == 0;
    }

    /**
     * Throws EmptyStackException when no page is stored, as popPage does; isPageStackEmpty tells
     * this beforehand.
     */
    PageRecord peekPage() {
        return this.pages.peek();
    }

    void pushPage(PageRecord page) {
        this.pages.push(page);
    }

    PageRecord popPage() {
        return this.pages.pop();
    }

    private String groupElementId;

    public String getGroupElementId() {
        return this.groupElementId;
    }

    public void setGroupElementId(String value) {
        this.groupElementId = value;
    }

    private ItemGroup structure;

    public ItemGroup getStructure() {
        return this.structure;
    }

    public void setStructure(ItemGroup value) {
        this.structure = value;
    }

    private Element itemGroup;

    public Element getItemGroup() {
        return this.itemGroup;
    }

    private NavigationState navigation;

    public NavigationState getNavigation() {
        return this.navigation;
    }

    public void setNavigation(NavigationState value) {
        this.navigation = value;
    }
}
