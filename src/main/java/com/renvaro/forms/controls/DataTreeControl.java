/*
 * Lets the user pick an item from a tree-shaped data source through a dialog, using a Spinner only
 * to display the current choice. Releasing a touch or key on the spinner opens a
 * TreeSelectDialogFragment with the title, data source and current selection. The dialog reports
 * back through onTreeItemSelected, which refreshes the display and notifies value listeners. The
 * spinner's adapter always holds a single entry: either the chosen item's name or a placeholder
 * string. setDataSource must be called before setValue.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvaro.resources.R;
import com.renvaro.business.forms.datasources.DataTreeItem;
import com.renvaro.business.forms.datasources.DataTreeSource;
import com.renvaro.forms.controls.treeselect.TreeItemSelectedListener;
import com.renvaro.forms.controls.treeselect.TreeSelectDialogFragment;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

public class DataTreeControl extends LabelControl implements TreeItemSelectedListener
{

    private Spinner spinner;
    private DataTreeItem selectedItem = null;
    private DataTreeSource dataSource;
    private Context context;
    private String pickerTitle;

    public DataTreeControl(Fragment fragment)
    {
        super(fragment);
    }

    @Override
    protected View createView(Context context)
    {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.element_spinner, null);

        spinner = (Spinner) layout.findViewById(R.id.spinner);
        this.context = context;
        setLabelView((TextView)layout.findViewById(R.id.label));

        spinner.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true on release consumes the event, so the spinner's own drop-down
                // does not open; other touch actions pass through.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    showPicker();
                    return true;
                }
                return false;
            }

        });

        spinner.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Reacts to the release of any key, not only a select key, and consumes it.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    showPicker();
                    return true;
                }
                return false;
            }
        });

        // Redisplays the stored selection, or the placeholder when there is none, each time a view
        // is created.
        updateSelection(selectedItem);

        return layout;
    }

    private void showPicker()
    {
        final FragmentActivity activity = getFragmentActivity();

        if (FragmentUtils.isFragmentUnusable(activity))
        {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
        }
        else
        {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Passes this control as the listener that receives the chosen item.
            final TreeSelectDialogFragment treeSelect = new TreeSelectDialogFragment(pickerTitle, this.dataSource,
                    this.selectedItem, this);
            treeSelect.show(ft, "tree_dialog");
        }
    }

    public String getValue()
    {
        return this.selectedItem == null ? null : this.selectedItem.getValue();
    }

    public void setValue(String value)
    {
        // A value the data source cannot find leaves the selection unchanged.
        DataTreeItem item = this.dataSource.findItem(value);
        if (item != null)
        {
            updateSelection(item);
        }
    }

    public void setDataSource(DataTreeSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public void setPickerTitle(String title)
    {
        this.pickerTitle = title;
    }

    public void setCaptionOnSeparateLine(boolean captionOnSeparateLine)
    {
        // Nothing to do
    }

    @Override
    public void onTreeItemSelected(DataTreeItem selectedItem)
    {
        updateSelection(selectedItem);
        notifyValueChanged();
    }

    private void updateSelection(DataTreeItem selectedItem)
    {
        final FragmentActivity activity = getFragmentActivity();

        if (FragmentUtils.isFragmentUnusable(activity))
        {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
        }
        else
        {
            // The field is updated only in this branch. When the activity is unusable, an item
            // chosen in the dialog is not kept, though onTreeItemSelected still notifies
            // listeners.
            String[] items = new String[1];

            // A null argument shows the placeholder but does not clear the stored selection, so
            // getValue still returns the previous value.
            if(selectedItem != null) {
                this.selectedItem = selectedItem;
                items[0] = selectedItem.getName();
            } else {
                // Relies on the context saved by createView.
                items[0] = context.getResources().getString(R.string.treeview_spinner_empty_value);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                    android.R.layout.simple_spinner_dropdown_item, items);
            spinner.setAdapter(adapter);
        }
    }

    public void testUsingResourceData(int resourceId)
    {
        this.setDataSource(new DataTreeSource(resourceId));
    }

}
