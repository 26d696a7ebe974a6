/*
 * Navigation requests a control can make of its renderer: opening a nested item group, jumping to
 * a branch, and subscribing to group completion or cancellation.
 */
package com.renvaro.forms.navigation;

import com.renvaro.forms.structure.ItemGroup;

public interface NavigationListener {
    void navigateTo(String elementId, ItemGroup group);

    void removeItemGroupCompleteListener(ItemGroupCompleteListener listener);

    void removeItemGroupCancelledListener(ItemGroupCancelListener listener);

    void addItemGroupCancelledListener(ItemGroupCancelListener listener);

    void addItemGroupCompleteListener(ItemGroupCompleteListener listener);

    void jumpToBranch(String branchName);
}
