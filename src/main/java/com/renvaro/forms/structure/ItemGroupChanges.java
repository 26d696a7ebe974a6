/*
 * Parses one change record for an item group against the host's template items. The action comes
 * from the id and action attributes, and both flags default to true. DataItem children become
 * clones of the matching template items holding the new value. GroupDataItem children become
 * nested group definitions read against the matching template group host. ItemGroup.applyChanges
 * consumes the items and groupItems lists built here.
 */
package com.renvaro.forms.structure;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.helpers.ItemGroupDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItemGroupChanges
{
    private boolean allowEdit;

    public boolean isAllowEdit()
    {
        return allowEdit;
    }

    private boolean allowRemove;

    public boolean isAllowRemove()
    {
        return allowRemove;
    }

    private int id;

    public int getId()
    {
        return this.id;
    }

    private ChangeAction action;

    public ChangeAction getAction()
    {
        return action;
    }

    /**
     * Template items are taken when the object is built; load must be called afterwards to fill
     * the record.
     */
    public ItemGroupChanges(GroupHost host)
    {
        templateItems = host.getTemplateFormItems();
    }

    private List<FormItem> templateItems;

    private List<FormItem> items = new ArrayList<FormItem>();

    public List<FormItem> getItems()
    {
        return items;
    }

    private List<ItemGroupDefinition> groupItems = new ArrayList<ItemGroupDefinition>();

    public List<ItemGroupDefinition> getGroupItems()
    {
        return groupItems;
    }

    public void load(Element element)
    {
        // With no id the action is Add and id stays 0. With an id, the action attribute must be
        // exactly Add, Update or Remove, or valueOf throws IllegalArgumentException; without it
        // the action is Update. For example, id="4" alone means Update group 4.
        final String idString = element.getAttribute("id");
        if (StringUtils.isNullOrEmpty(idString))
        {
            action = ChangeAction.Add;
        }
        else
        {
            id = Integer.parseInt(idString);
            final String actionString = element.getAttribute("action");
            if (!StringUtils.isNullOrEmpty(actionString))
            {
                action = ChangeAction.valueOf(actionString);
            }
            else
            {
                action = ChangeAction.Update;
            }
        }
        final String allowEditString = element.getAttribute("allowEdit");
        // Missing or empty means true; any other text goes through parseBoolean, so "yes" gives
        // false.
        allowEdit = StringUtils.isNullOrEmpty(allowEditString) ? true : Boolean.parseBoolean(allowEditString);
        final String allowRemoveString = element.getAttribute("allowRemove");
        allowRemove = StringUtils.isNullOrEmpty(allowRemoveString) ? true : Boolean.parseBoolean(allowRemoveString);

        loadItems(element);
        loadGroupItems(element);
    }

    private void loadItems(Element element)
    {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element)
            {
                Element itemElement = (Element)node;
                if (itemElement.getTagName().equals("DataItem"))
                {
                    XmlDataItem dataItem = new XmlDataItem();
                    dataItem.readXml(itemElement);

                    FormItem templateFormItem = null;
                    for (FormItem formItem : templateItems)
                    {
                        // Both name and type must match exactly; data items with no matching
                        // template are dropped.
                        if (formItem.getName().equals(dataItem.getName()) && formItem.getUnderlyingTypeName().equals(dataItem.getType()))
                        {
                            templateFormItem = formItem;
                            break;
                        }
                    }

                    if (templateFormItem != null)
                    {
                        // The template is cloned so that it keeps its own value, and the new value
                        // is set only on the clone.
                        FormItem formItem = templateFormItem.clone();
                        items.add(formItem);
                        formItem.setValue(dataItem);
                    }
                }
            }
        }
    }

    private void loadGroupItems(Element element)
    {
        ItemGroupDefinition itemGroup;
        GroupHost groupDataItem;

        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element)
            {
                Element itemElement = (Element)node;
                if (itemElement.getTagName().equals("GroupDataItem"))
                {
                    itemGroup = new ItemGroupDefinition();
                    itemGroup.readName(itemElement);

                    groupDataItem = null;
                    for (FormItem formItem : templateItems)
                    {
                        if (formItem instanceof GroupHost)
                        {
                            if (formItem.getName().equals(itemGroup.getName()))
                            {
                                groupDataItem = (GroupHost)formItem;
                                break;
                            }
                        }
                    }

                    // GroupDataItem children with no matching group host are ignored; nested
                    // groups are read only for a match.
                    if (groupDataItem != null)
                    {
                        itemGroup.readItemGroups(itemElement, groupDataItem);
                        groupItems.add(itemGroup);
                    }
                }
            }
        }
    }
}
