package com.renvaro.forms.controls;

import com.renvaro.forms.structure.ItemGroup;

/**
 * Receives an ItemGroup to load as the retained group.
 */
public interface RetainedGroupLoader {

    void loadRetainedGroup(ItemGroup group);
}
