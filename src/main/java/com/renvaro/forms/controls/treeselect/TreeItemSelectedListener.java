/*
 * Receives the tree item chosen in a selection dialog.
 */
package com.renvaro.forms.controls.treeselect;

import com.renvaro.business.forms.datasources.DataTreeItem;

public interface TreeItemSelectedListener
{
  public void onTreeItemSelected(DataTreeItem item);
}
