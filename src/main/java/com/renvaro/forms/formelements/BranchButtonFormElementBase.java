/*
 * Adds a target branch name property to button elements; a change to it raises the
 * TargetBranchName notification.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class BranchButtonFormElementBase extends ButtonFormElementBase {

    public static final String PROP_NAME_TARGET_BRANCH = "TargetBranchName";

    public BranchButtonFormElementBase(ItemLookup itemLookup) {
        super(itemLookup);
    }

    private String targetBranchName;

    public String getTargetBranchName() {
        return targetBranchName;
    }

    @ElementPropertySetter(xmlName = "targetBranchName")
    public void setTargetBranchName(String targetBranchName) {
        // The comparison is by reference, so an equal string held in a different instance still
        // counts as a change and fires. A null value is compared without error.
        if (targetBranchName != this.targetBranchName) {
            this.targetBranchName = targetBranchName;
            onElementPropertyChanged(PROP_NAME_TARGET_BRANCH);
        }
    }

}
