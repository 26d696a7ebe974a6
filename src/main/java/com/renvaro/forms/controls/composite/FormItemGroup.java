/*
 * Collects a subset of an ItemGroup's form items, looked up by name, and re-announces any "Value"
 * change from those items to its own listeners as a "Value" change whose source is the group. The
 * editable, removable and locked states are read from the ItemGroup each time they are asked for.
 * The constructor registers the group with every observable item it finds, so dispose must be
 * called to detach it again. Later calls to dispose do nothing.
 */
package com.renvaro.forms.controls.composite;

import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemGroup;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class FormItemGroup implements PropertyChangedListener, Observable
{
  private ItemGroup form;
  private List<FormItem> items;
  private boolean disposed = false;
  private ChangeDispatcher listeners = new ChangeDispatcher();

  public FormItemGroup(ItemGroup form, List<String> itemNames)
  {
    this.form = form;
    items = new ArrayList<FormItem>();
    
    for (String itemName: itemNames)
    {
      // A name that the form resolves to null is skipped, so items can be shorter than itemNames
      // and its indexes need not match positions in the name list.
      FormItem item = getForm().getFormItem(itemName);
      if (item != null)
      {
        items.add(item);
        
        if (item instanceof Observable)
        {
          item.registerPropertyChangedListener(this);      
        }
      }
    }
  }
  
  public ItemGroup getForm()
  {
    return form;
  }
  
  public boolean isEditable()
  {
    return getForm().isAllowEdit();
  }

  public boolean isRemovable()
  {
    return getForm().isAllowRemove();
  }
  
  public boolean isLocked()
  {
    return getForm().isSelected();
  }
  
  public String getItemText(int index)
  {
    String ret = "";
    // An index at or past the end returns "" instead of throwing; for example, with two items,
    // index 2 gives "".
    if (index < items.size())    
    {
      ret = items.get(index).toString();
    }
    return ret;
  }

  protected void disposeItems(boolean disposing)
  {
    // The flag makes repeated calls no-ops; with disposing false the group is marked disposed
    // without unregistering from its items.
    if (!disposed)
    {
      if (disposing)
      {
        for (FormItem item: items)
        {
          if (item instanceof Observable)
          {
            item.unregisterPropertyChangedListener(this);
          }
        }        
      }
      disposed = true;
    }
  }
  
  public void dispose() 
  {
    disposeItems(true);
  }

  @Override
  public void onPropertyChanged(PropertyChangeEvent event)
  {
    if (event.getPropertyName().equals("Value"))
    {
      firePropertyChanged("Value");
    }
    
  }
  
  private void firePropertyChanged(String property)
  {
    // The event is built only when someone is listening, and its old and new values are null, so
    // listeners must read the current state themselves.
    if(listeners.hasListeners())
    {
      listeners.fire(new PropertyChangeEvent(this, property, null, null));
    }
  }
  
  @Override
  public void registerPropertyChangedListener(PropertyChangedListener listener)
  {
    listeners.addListener(listener);
  }

  @Override
  public void unregisterPropertyChangedListener(PropertyChangedListener listener)
  {
    listeners.removeListener(listener);
  }
  
}
