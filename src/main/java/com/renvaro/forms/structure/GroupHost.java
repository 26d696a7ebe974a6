/*
 * Contract for a form item holding repeated item groups. It supplies the template items and data
 * container that new ItemGroups are built from. It also takes group change lists and produces task
 * XML for all groups or for one group with chosen fields.
 */
package com.renvaro.forms.structure;

import com.renvaro.common.GroupItemContainer;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.forms.events.ActionListener;

import java.util.List;

import org.w3c.dom.Element;

public interface GroupHost extends GroupItemContainer
{
    void registerSelectedItemChangedListener(ActionListener listener);

    void unregisterSelectedItemChangedListener(ActionListener listener);

    List<ItemGroup> getItemGroups();

    List<FormItem> getTemplateFormItems();

    NamedDataItem saveSelectedValue();

    void updateValues(List<ItemGroupChanges> testGroups);

    String getGroupName();

    FormGroup getGroup();

    DataContainer getDataContainer();

    Element getTaskDataXml();

    Element getTaskDataXml(ItemGroup itemGroup, List<String> fieldNames);

    String getName();
}
