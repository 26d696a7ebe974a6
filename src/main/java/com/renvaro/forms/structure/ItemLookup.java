/*
 * Name-based lookup of child lookups, form items and handlers within a form structure.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.datasources.ScheduleSource;

public interface ItemLookup
{
    ItemLookup findChild(String name);

    void registerHandler(String name, ScheduleSource handler);

    ScheduleSource getHandler(String name);

    FormItem findFormItem(String name);

    String getName();
}
