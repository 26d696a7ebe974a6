/*
 * Declares how to look up a branch by name and how to get the top branch.
 */
package com.renvaro.forms.structure;

public interface BranchContainer
{
    Branch getBranch(String name);

    Branch getRootBranch();
}
