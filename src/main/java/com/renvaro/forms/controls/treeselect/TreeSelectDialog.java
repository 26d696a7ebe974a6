/*
 * A dialog for browsing a DataTreeSource level by level and choosing a leaf. Each level is a
 * DataTreeSet shown as a list of names. Tapping an item with children opens its child set; tapping
 * a leaf makes it the pending choice and enables OK. Up returns to the parent's level with the
 * parent highlighted. OK passes the pending choice to the listener and closes. Opened with a
 * value, it starts on that value's own level, and otherwise on the root.
 */
package com.renvaro.forms.controls.treeselect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaro.resources.R;
import com.renvaro.business.forms.datasources.DataTreeItem;
import com.renvaro.business.forms.datasources.DataTreeSet;
import com.renvaro.business.forms.datasources.DataTreeSource;

public class TreeSelectDialog extends Dialog
{
  private DataTreeItem selectedItem;
  private TreeItemSelectedListener listener;
  private ListView treeList;
  private DataTreeSet tree;
  private DataTreeSource rootSource;
  private Context context;

  SelectionHolder selection = new SelectionHolder();

  public TreeSelectDialog(Context context, String title, DataTreeSource source, DataTreeItem value, TreeItemSelectedListener listener)
  {
    super(context);

    this.context = context;
    this.rootSource = source;
    this.listener = listener;

    if (value != null)
    {
      tree = value.getParentSet();
      selectedItem = value;
    }

    setTitle(title);
    // The layout is set here so that onCreate can find its widgets; the level to show is chosen
    // there.
    setContentView(R.layout.element_treeview);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    treeList = (ListView)findViewById(R.id.list_treeitems);
    treeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Highlights the row at once; the adapter applies the same colour from selection.index
        // whenever rows are rebuilt.
        view.setBackgroundColor(0xa0ff8000);
        selection.index = position;

        DataTreeItem item = tree.get(position);
        selectItem(item, false);
      }
    });

    Button selectButton = (Button)findViewById(R.id.button_ok);
    selectButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Passes the last leaf tapped or, if none, the initial value.
        listener.onTreeItemSelected(selectedItem);
        TreeSelectDialog.this.dismiss();
      }
    });

    Button cancelButton = (Button)findViewById(R.id.button_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        TreeSelectDialog.this.dismiss();
      }
    });

    ImageButton upButton = (ImageButton)findViewById(R.id.button_up);
    upButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        goUp(v);
      }
    });

    if (tree == null)
    {
      tree = rootSource.getRoot();
    }

    showTree(tree);

  }

  public void goUp(View v)
  {
    // The parent item itself has children, so selectItem shows the parent's level; a null parent
    // makes it show the root.
    selectItem(tree.getParentItem(), true);
  }

  private void selectItem(DataTreeItem item, boolean isGoingUp)
  {

    // Starts false, so any move other than tapping a leaf, including Up, disables OK.
    boolean enableOkButton = false;

    if (item == null)
    {
      // At the root
      showTree(rootSource.getRoot());
    }
    else
    {
      if (!item.hasChildSet())
      {
        // A leaf only becomes the pending choice; the list stays on its level.
        selectedItem = item;
        enableOkButton = true;
      }
      else
      {
        if (isGoingUp)
        {
          // For example, going up from the children of the third item in its set highlights
          // position 2 on the level shown.
          selection.index = item.getParentSet().indexOf(item);
          showTree(item.getParentSet());
        }
        else
        {
          // Clears the highlight, since no row on the new level has been chosen.
          selection.index = null;
          showTree(item.getChildSet());
        }
      }
    }

    (findViewById(R.id.button_ok)).setEnabled(enableOkButton);
    // A reference comparison made after showTree has set tree, so Up is disabled only when the
    // shown set is the same object getRoot returns.
    boolean isAtRoot = (tree == rootSource.getRoot());
    (findViewById(R.id.button_up)).setEnabled(!isAtRoot);
  }

  private void showTree(DataTreeSet theTree)
  {

    TextView text = (TextView)findViewById(R.id.text_title);
    text.setText(theTree.getName());

    this.tree = theTree;
    ListView listView = (ListView)findViewById(R.id.list_treeitems);
    // Names are copied in iteration order, so list positions match the tree.get indexes used by
    // the click handler.
    String[] items = new String[theTree.size()];
    int i = 0;
    for (DataTreeItem item : this.tree)
    {
      items[i] = item.getName();
      i++;
    }
    bindItems(context, listView, items, selection, android.R.layout.simple_list_item_1);
  }

  /**
   * Every row's colour is set on each getView call, so a reused view cannot keep an old highlight;
   * only the row equal to holder.index is highlighted.
   */
  static void bindItems(Context context, AdapterView<ListAdapter> listView, String[] items, final SelectionHolder holder, int layout)
  {
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, layout, items)
    {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        View view = super.getView(position, convertView, parent);
        // The null check must come first: index is an Integer, and comparing a null Integer with
        // an int would unbox it and throw.
        if (holder.index != null && holder.index == position)
        {
          view.setBackgroundColor(0xa0ff8000);
        }
        else
        {
          view.setBackgroundColor(0);
        }
        return view;
      }
    };
    listView.setAdapter(adapter);
  }

  /**
   * A mutable box shared with the adapter, so a changed index is seen without binding a new
   * adapter.
   */
  private class SelectionHolder
  {
    public Integer index = null;
  }

}
