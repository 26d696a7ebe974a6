/*
 * One entry of a repeated group: a DataContainer built from its host's template items, with the
 * host's data container as its parent. It writes itself as an ItemGroup element carrying its id
 * and flags plus item values, and reads that form back. It copies and merges values by item name
 * and applies server change records, including nested groups. Selection changes notify listeners
 * on a new thread; merges and changes notify group listeners on the calling thread. startCopy and
 * restorePending take a snapshot in the background and merge it back later.
 */
package com.renvaro.forms.structure;

import com.renvaro.common.ChangeEventArgs;
import com.renvaro.common.Event;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.events.SelectionDispatcher;
import com.renvaro.forms.events.SelectionListener;
import com.renvaro.forms.events.UpdateDispatcher;
import com.renvaro.forms.events.UpdateListener;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.helpers.ItemGroupDefinition;
import com.renvaro.logging.AppLog;
import com.renvaro.services.taskqueue.TaskData;

import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ItemGroup extends DataContainer
{
    /**
     * Listeners told when the selection flag changes; setHost adds the host here.
     */
    private SelectionDispatcher itemListeners = new SelectionDispatcher();

    /**
     * Listeners told after mergeFrom or applyChanges has updated values.
     */
    private UpdateDispatcher groupListeners = new UpdateDispatcher();

    private GroupHost host;

    @Override
    public Object clone()
    {
        return copy();
    }

    public void addItemListener(SelectionListener listener)
    {
        itemListeners.addListener(listener);
    }

    public void removeItemListener(SelectionListener listener)
    {
        itemListeners.removeListener(listener);
    }

    public void addGroupListener(UpdateListener listener)
    {
        groupListeners.addListener(listener);
    }

    public void removeGroupListener(UpdateListener listener)
    {
        groupListeners.removeListener(listener);
    }

    public GroupHost getHost()
    {
        return host;
    }

    /**
     * Attach this group to the group item holding it; the host follows the group's selection.
     */
    public void setHost(GroupFormItem host)
    {
        this.host = host;
        // The host given to the constructor is not registered as a listener; only this method
        // registers one.
        itemListeners.addListener(host);
    }

    /**
     * Detach this group from the group item that held it.
     */
    public void clearHost(GroupFormItem host)
    {
        // Only removes the listener; the host field is left as it was.
        itemListeners.removeListener(host);
    }

    private boolean allowEdit;

    public boolean isAllowEdit()
    {
        return allowEdit;
    }

    public void setAllowEdit(final boolean allowEdit)
    {
        this.allowEdit = allowEdit;
    }

    private boolean allowRemove;

    public boolean isAllowRemove()
    {
        return allowRemove;
    }

    public void setAllowRemove(final boolean allowRemove)
    {
        this.allowRemove = allowRemove;
    }

    private int id;

    public int getId()
    {
        return id;
    }

    public void setId(int value)
    {
        id = value;
    }

    public ItemGroup(GroupHost host, boolean appendToParent)
    {
        // The parent must be set before the business container is copied from it. Both flags
        // default to true, and formulas are created last, once the items exist.
        super(host.getDataContainer().getDataSource(), host.getTemplateFormItems(), appendToParent);

        this.host = host;
        this.setParent(host.getDataContainer());
        setBusinessContainer(getParent().getBusinessContainer());

        allowEdit = allowRemove = true;

        createItemFormulas();
    }

    private boolean selected;

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        // Fires only on an actual change. The event is sent on a new thread, so this method
        // returns before listeners run. The event reads the selected field when the thread runs,
        // so it carries the value at that moment.
        if (selected != this.selected)
        {
            this.selected = selected;
            if (itemListeners.hasListeners())
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        itemListeners.fire(new Event<>(ItemGroup.this, ItemGroup.this.selected));
                    }
                }).start();
            }
        }
    }

    /**
     * Create top level Task data
     */
    @Override
    public Element toXml()
    {
        // Returns the host's task data for every group, not just this one.
        return host.getTaskDataXml();
    }

    /**
     * Create top level Task data
     */
    @Override
    public Element saveValues(List<String> itemNames)
    {
        return host.getTaskDataXml(this, itemNames);
    }

    /**
     * Create group data used to store the content of the group
     */
    public Element toXml(Document document)
    {
        // For id 3 with default flags, this gives an ItemGroup element with id="3",
        // allowRemove="true", allowEdit="true" and selected="false", followed by one child element
        // per form item value.
        Element groupElement = document.createElement("ItemGroup");
        groupElement.setAttribute("id", Integer.toString(id));
        groupElement.setAttribute("allowRemove", Boolean.toString(allowRemove));
        groupElement.setAttribute("allowEdit", Boolean.toString(allowEdit));
        groupElement.setAttribute("selected", Boolean.toString(selected));

        saveItemValues(groupElement);
        return groupElement;
    }

    /**
     * Create group data used to store the content of the group
     */
    public Element toXml(Document document, List<String> itemNames)
    {
        Element groupElement = document.createElement("ItemGroup");
        groupElement.setAttribute("id", Integer.toString(id));
        groupElement.setAttribute("allowRemove", Boolean.toString(allowRemove));
        groupElement.setAttribute("allowEdit", Boolean.toString(allowEdit));
        groupElement.setAttribute("selected", Boolean.toString(selected));

        appendItemValues(groupElement, itemNames, getFormItems());
        return groupElement;
    }

    /**
     * Populate this group from xml.
     */
    public void fromXml(Element element)
    {
        // DOM getAttribute gives an empty string for a missing attribute, so the id must be
        // present and numeric or parseInt throws. A missing selected attribute becomes false,
        // while missing edit and remove flags keep their current values.
        final String id = element.getAttribute("id");
        if (id != null)
        {
            this.id = Integer.parseInt(id);
        }
        final String allowEdit = element.getAttribute("allowEdit");
        if (!allowEdit.isEmpty())
        {
            this.allowEdit = Boolean.parseBoolean(allowEdit);
        }
        final String allowRemove = element.getAttribute("allowRemove");
        if (!allowRemove.isEmpty())
        {
            this.allowRemove = Boolean.parseBoolean(allowRemove);
        }
        final String selected = element.getAttribute("selected");
        if (selected != null)
        {
            this.selected = Boolean.parseBoolean(selected);
        }

        // Values load after the attributes; see loadItemValues for how children are matched.
        loadItemValues(element);
    }

    public ItemGroup copy()
    {
        // A new group on the same host that is not appended to the parent. Values are copied by
        // item name. The copy has no listeners yet, so the merge and setSelected notify nobody.
        ItemGroup copy = new ItemGroup(this.host, false);
        copy.setId(id);
        copy.mergeFrom(this);
        copy.setAllowEdit(allowEdit);
        copy.setAllowRemove(allowRemove);
        copy.setSelected(selected);

        return copy;
    }

    public void mergeFrom(ItemGroup itemGroup)
    {
        mergeFrom(itemGroup, new NameComparator());
    }

    /**
     * For each source item, the first target the comparator calls equal receives the source's
     * saved value; source items with no match are skipped. Group listeners are notified once at
     * the end, even when nothing matched.
     */
    public void mergeFrom(ItemGroup itemGroup, Comparator<FormItem> comparator)
    {
        for (FormItem sourceItem : itemGroup.getFormItems())
        {
            FormItem target = null;
            for (FormItem targetItem : getFormItems())
            {
                if (comparator.compare(sourceItem, targetItem) == 0)
                {
                    target = targetItem;
                    break;
                }
            }
            if (target != null)
            {
                target.setValue(sourceItem.saveValue());
            }
        }
        if (groupListeners.hasListeners())
        {
            groupListeners.fire(new ChangeEventArgs());
        }
    }

    /**
     * Append the saved value of each form item to the group element
     */
    private void saveItemValues(Element groupElement)
    {
        // Writes one child per form item, in item order, into the group element's own document.
        for (FormItem item : getFormItems())
        {
            final NamedDataItem value = item.saveValue();
            groupElement.appendChild(value.toXml(groupElement.getOwnerDocument()));
        }
    }

    /**
     * Load the form item and group item values from the group element
     */
    private void loadItemValues(Element element)
    {
        // DataItem children go to the item with the same name and type, compared case-sensitively.
        // A failure while setting a value is logged and loading carries on. GroupDataItem children
        // go to the GroupHost item of that name, which receives the nested groups read against it.
        // Unmatched children and other tags are ignored.
        XmlDataItem dataItem;
        ItemGroupDefinition itemGroup;
        GroupHost groupDataItem;

        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i) instanceof Element)
            {
                final Element itemElement = (Element)nodes.item(i);
                if (itemElement.getTagName().equals("DataItem"))
                {
                    dataItem = new XmlDataItem();
                    dataItem.readXml(itemElement);

                    FormItem item = null;
                    for (FormItem formItem : getFormItems()) // check through form items.
                    {
                        if (formItem.getName().equals(dataItem.getName()) && formItem.getUnderlyingTypeName().equals(dataItem.getType()))
                        {
                            item = formItem;
                            break;
                        }
                    }

                    if (item != null)
                    {
                        try
                        {
                            item.setValue(dataItem);
                        }
                        catch (Exception ex)
                        {
                            AppLog.logError(
                                ex,
                                String.format(
                                    "Loading Task data: Error setting value of form item named %1$s of type %2$s in group item %3$s with value %4$s",
                                    item.getName(),
                                    item.getUnderlyingTypeName(),
                                    host.getGroupName(),
                                    dataItem.getValue()));
                        }
                    }
                }
                else if (itemElement.getTagName().equals("GroupDataItem"))
                {
                    itemGroup = new ItemGroupDefinition();
                    itemGroup.readName(itemElement);

                    groupDataItem = null;
                    for (FormItem formItem : getFormItems())
                    {
                        if (formItem instanceof GroupHost)
                        {
                            if (formItem.getName().equals(itemGroup.getName()))
                            {
                                groupDataItem = (GroupHost)formItem;
                                itemGroup.readItemGroups(itemElement, groupDataItem);
                                break;
                            }
                        }
                    }

                    if (groupDataItem != null)
                    {
                        groupDataItem.updateValues(itemGroup.getItemGroups());
                    }
                }
            }
        }
    }

    @Override
    public void applyServerData(final TaskData serverData)
    {
        // Server data is handled by the parent container as a whole.
        getParent().applyServerData(serverData);
    }

    /**
     * Update local data with server values
     */
    public void applyChanges(ItemGroupChanges groupChanges)
    {
        // Matches by exact name only. Each applied value is given setFlag(true) before it is set.
        // Unmatched source items are skipped.
        for (FormItem sourceItem : groupChanges.getItems())
        {
            FormItem target = null;
            for (FormItem targetItem : getFormItems())
            {
                if (targetItem.getName().equals(sourceItem.getName()))
                {
                    target = targetItem;
                    break;
                }
            }
            if (target != null)
            {
                final NamedDataItem dataItem = sourceItem.saveValue();
                dataItem.setFlag(true);
                target.setValue(dataItem);
            }
        }

        // Nested group changes go to the GroupHost item with the same name, which applies the
        // whole list.
        for (ItemGroupDefinition sourceGroup : groupChanges.getGroupItems())
        {
            GroupHost target = null;
            for (FormItem targetItem : getFormItems())
            {
                if (targetItem instanceof GroupHost && targetItem.getName().equals(sourceGroup.getName()))
                {
                    target = (GroupHost)targetItem;
                    break;
                }
            }
            if (target != null)
            {
                target.updateValues(sourceGroup.getItemGroups());
            }
        }

        if (groupListeners.hasListeners())
        {
            groupListeners.fire(new ChangeEventArgs());
        }
    }

    /**
     * A raw Comparator used as Comparator<FormItem>. A null item counts as an empty name, and
     * compareTo is case-sensitive, so "a" and "A" differ.
     */
    private class NameComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return compareNames((FormItem)o1, (FormItem)o2);
        }

        public int compareNames(FormItem item1, FormItem item2)
        {
            final String name1 = item1 == null ? "" : item1.getName();
            final String name2 = item2 == null ? "" : item2.getName();
            return name1.compareTo(name2);
        }
    }

    /**
     * Written by the copy thread and read by the restore thread; volatile makes the written
     * reference visible across them.
     */
    private volatile ItemGroup pendingCopy;

    private volatile Thread copyThread;

    /**
     * The snapshot is taken on a new thread and the method returns at once. copyThread keeps the
     * newest thread so that restorePending can wait for it.
     */
    public void startCopy()
    {
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                pendingCopy = copy();
            }
        });
        copyThread = thread;
        thread.start();
    }

    public void clearPending()
    {
        pendingCopy = null;
    }

    public void restorePending()
    {
        // The copy thread is captured now, and the work runs on a new thread that first waits for
        // that copy. If interrupted, it restores the interrupt flag and leaves without merging or
        // clearing. Otherwise it merges the snapshot, if any, and then drops it.
        final Thread copier = copyThread;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (copier != null)
                {
                    try
                    {
                        copier.join();
                    }
                    catch (InterruptedException ex)
                    {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                final ItemGroup copy = pendingCopy;
                if (copy != null)
                {
                    mergeFrom(copy);
                }
                pendingCopy = null;
            }
        }).start();
    }
}
