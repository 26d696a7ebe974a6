/*
 * Presents a list of name/value pairs in a Spinner, showing each pair's key and reporting its
 * value. setItems must run before setValue, because it is the only place the item list and adapter
 * are assigned. The selectedItem field follows the spinner through the selection listener and lets
 * setItems reselect the same value after the list is replaced, while getValue reads the spinner
 * directly. Selection changes reach the form through notifyValueChanged.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvaro.common.StringUtils;
import com.renvaro.resources.R;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.structure.TextValue;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.util.List;

public class ComboBoxControl extends LabelControl
{
    private List<NameValuePair> items;
    private Spinner spinner;
    private NameValuePair selectedItem;

    public ComboBoxControl(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected View createView(Context context)
    {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.element_spinner, null);
        setLabelView((TextView)layout.findViewById(R.id.label));
        spinner = (Spinner) layout.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recording the chosen pair here lets setItems restore the same value when a new
                // list arrives.
                selectedItem = (NameValuePair) parent.getItemAtPosition(position);
                ComboBoxControl.this.notifyValueChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        return layout;
    }

    @Override
    protected View getInputView()
    {
        return spinner;
    }
    public String getValue()
    {
        // Reads the spinner rather than selectedItem, and returns null when the spinner has no
        // selection.
        NameValuePair nvp = (NameValuePair) spinner.getSelectedItem();
        if (nvp == null)
            return null;
        else
            return nvp.getValue();
    }

    public void setValue(String value)
    {
        // A null or empty value leaves the current selection as it is.
        if (StringUtils.isNullOrEmpty(value))
            return;
        boolean isValueFound = false;
        // Matches by value, not key. For example, with items (Red, r) and (Blue, b), setValue("b")
        // selects Blue at position 1. An unmatched value only logs a warning.
        for (NameValuePair item : items)
        {
            if (item.getValue().equals(value))
            {
                isValueFound = true;
                selectedItem = item;
                selectItem(item);
                break;
            }
        }
        if (!isValueFound)
            AppLog.log(LogLevel.Warning, "Value '" + value + "' not in items");

    }

    public void setItems(final List<NameValuePair> items)
    {
        final FragmentActivity activity = getFragmentActivity();
        // If the activity is unusable, the old items and adapter stay in place.
        if (FragmentUtils.isFragmentUnusable(activity))
        {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
        }
        else
        {
            this.items = items;
            // Can't use standard adapter as we want to split between display
            // text and value
            ArrayAdapter<NameValuePair> adapter = new ArrayAdapter<NameValuePair>(activity,
                    android.R.layout.simple_spinner_dropdown_item, this.items)
            {
                // Drop-down rows reuse convertView when one is given and show only the key, where
                // ArrayAdapter's default would show each pair's toString.
                public View getDropDownView(int position, View convertView, ViewGroup parent)
                {

                    View view;
                    if (convertView == null)
                    {
                        LayoutInflater inflater = (LayoutInflater) activity
                                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                    }
                    else
                        view = convertView;
                    ((TextView) view).setText(ComboBoxControl.this.items.get(position).getKey());

                    return view;
                }

                public View getView(int position, View convertView, ViewGroup parent)
                {
                    // The closed spinner shows the key too; this view is inflated fresh on every
                    // call.
                    TextView textView = (TextView) View.inflate(activity, android.R.layout.simple_spinner_item, null);
                    textView.setText(ComboBoxControl.this.items.get(position).getKey());
                    return textView;
                }

            };
            spinner.setAdapter(adapter);
            // Reselects the previously chosen value if the new list contains it, matching by
            // value. If b was chosen and the new list has a pair with value b, that new pair
            // becomes selectedItem.
            boolean isValueFound = false;
            for (NameValuePair item : items)
            {
                if (selectedItem != null && item.getValue().equals(selectedItem.getValue()))
                {
                    isValueFound = true;
                    selectedItem = item;
                    selectItem(item);
                    break;
                }
            }
            if (!isValueFound)
            {
                // With no match the selection is forgotten. selectItem(null) returns at once, so
                // the spinner keeps whatever position the new adapter gives it.
                selectedItem = null;
                selectItem(null);
            }
        }
    }

    private void selectItem(NameValuePair item)
    {
        // Selects the position of the first item whose value equals the given one; nothing happens
        // if no item matches.
        if (item == null)
            return;
        int i = 0;
        for (NameValuePair itemItr : items)
        {
            if (item.getValue().equals(itemItr.getValue()))
            {
                spinner.setSelection(i);
                break;
            }
            i++;
        }
    }

    @Override
    public void setError(TextValue errorText)
    {
        // Spinners don't support errors, so set it on the selected view when that is a TextView
        if (spinner.getSelectedView() instanceof TextView)
        {
            TextView selectedView = (TextView)spinner.getSelectedView();
            selectedView.setError(errorText != null ? errorText.getText() : null);
        }
    }
}
