/*
 * Shows a TreeSelectDialog for a DataTreeSource, built from the title, source, current selection
 * and listener passed to the four-argument constructor. These values live only in fields, so an
 * instance rebuilt through the no-argument constructor has no source and closes itself in onCreate
 * instead of opening an empty tree.
 */
package com.renvaro.forms.controls.treeselect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvaro.business.forms.datasources.DataTreeItem;
import com.renvaro.business.forms.datasources.DataTreeSource;

@SuppressLint("ValidFragment")
public class TreeSelectDialogFragment extends DialogFragment
{

  private String title;
  private DataTreeSource provider;
  private DataTreeItem selected;
  private TreeItemSelectedListener listener;

  public TreeSelectDialogFragment()
  {
    // Required by Android
  }

  public TreeSelectDialogFragment(String title, DataTreeSource provider, DataTreeItem selected, TreeItemSelectedListener listener)
  {
    this.title = title;
    this.provider = provider;
    this.selected = selected;
    this.listener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (provider == null)
    {
      // Re-created by the system without the tree it was opened for: close it
      setShowsDialog(false);
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    return new TreeSelectDialog(getActivity(), title, provider, selected, listener);
  }

}
