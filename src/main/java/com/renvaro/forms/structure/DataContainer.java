/*
 * Keeps a container's own copies of a form definition's items, so values can be held apart from
 * the definition. The constructor clones each item, points each copy at this container and can
 * initialise their values. Items are found by exact name, and appendItemValues writes selected
 * item values into an XML element, handling a "^." prefix and "@" group names. Subclasses supply
 * saving, applying server data and XML output.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.FormSource;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.forms.formula.FormulaHost;
import com.renvaro.services.taskqueue.TaskData;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base class for containers holding cloned form items and their values.
 */
public abstract class DataContainer {

  /**
   * Copies made by the constructor; each one refers back to this container.
   */
  private List<FormItem> formItems;

  private FormDefinition dataSource;

  private DataContainer parent;

  private DataContainer child;

  private FormSource businessContainer;

  protected DataContainer(FormDefinition dataSource, List<FormItem> formItems,
      boolean initialiseValues) {
    this.dataSource = dataSource;
    this.formItems = cloneItems(formItems);

    if (initialiseValues) {
      for (FormItem formItem : this.formItems) {
        formItem.initialiseValue();
      }
    }
  }

  /**
   * Builds runtime formulas for every item against this container, using the formula class name
   * from the definition, so dataSource must be set.
   */
  protected void createItemFormulas() {
    for (FormItem item : this.formItems) {
      if (item instanceof FormulaHost) {
        FormulaHost formulaHost = item;
        formulaHost.createFormulas(getDataSource().getFormulaClassName(), this);
      }
    }
  }

  public FormDefinition getDataSource() {
    return dataSource;
  }

  public DataContainer getParent() {
    return parent;
  }

  protected void setParent(DataContainer value) {
    this.parent = value;
  }

  /**
   * True when child is null.
   */
  public boolean isLeaf() {
    return child == null;
  }

  public FormSource getBusinessContainer() {
    return businessContainer;
  }

  protected void setBusinessContainer(FormSource value) {
    this.businessContainer = value;
  }

  public List<FormItem> getFormItems() {
    return formItems;
  }

  private List<FormItem> cloneItems(List<FormItem> value) {
    List<FormItem> result = new ArrayList<FormItem>();
    for (FormItem item : value) {
      result.add(cloneItem(item));
    }
    return result;
  }

  /**
   * The copy is pointed at this container, since clone does not carry a data container over.
   */
  private FormItem cloneItem(FormItem value) {
    FormItem result = value.clone();
    result.setDataContainer(this);
    return result;
  }

  /**
   * Exact, case-sensitive match; returns the first hit or null.
   */
  public FormItem getFormItem(String topName) {
    FormItem result = null;
    for (FormItem item : formItems) {
      if (item.getName().equals(topName)) {
        result = item;
        break;
      }
    }
    return result;
  }

  protected static void appendItemValues(Element parent, List<String> formItemNames,
      List<FormItem> items) {
    for (String name : formItemNames) {
      if (name.startsWith("^.")) {
        name = name.substring("^.".length());
      }

      if (name.startsWith("@")) {
        FormItem topItem = null;

        // Get the name of the Group
        String containerName = name.substring(1);

        // Find the item holding the group
        for (FormItem tempItem : items) {
          if (tempItem.getName().equals(containerName)) {
            topItem = tempItem;
            break;
          }
        }
        // A null topItem stays null through the cast, so a missing group is skipped.
        GroupHost groupHost = (GroupHost) topItem;
        if (groupHost != null) {
          NamedDataItem selectedValue = groupHost.saveSelectedValue();
          Element valueEl = selectedValue.toXml(parent.getOwnerDocument());
          parent.appendChild(valueEl);
        }
      } else {
        FormItem item = null;
        for (FormItem tempItem : items) {
          if (tempItem.getName().equals(name)) {
            item = tempItem;
            break;
          }
        }
        if (item != null) {
          NamedDataItem dataItem = item.saveValue();

          Element dataItemElement = dataItem.toXml(parent.getOwnerDocument());
          parent.appendChild(dataItemElement);
        }
      }
    }
  }

  public abstract Element saveValues(List<String> formItemNames);

  public abstract void applyServerData(TaskData serverData);

  public abstract Element toXml();

}
