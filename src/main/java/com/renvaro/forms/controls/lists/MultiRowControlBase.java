package com.renvaro.forms.controls.lists;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.utils.ButtonStyles;
import com.renvaro.forms.display.ColourResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A caption and a grid of options in N columns: radio buttons (single select), check boxes (multi select) or push
 * buttons. Touching an option updates the items' selection and reports a value change.
 */
public abstract class MultiRowControlBase extends LabelControl
{
    private LinearLayout container;
    private TableLayout grid;
    private final List<ListItem> items = new ArrayList<ListItem>();
    private final List<CompoundButton> buttons = new ArrayList<CompoundButton>();
    private List<String> itemColours = new ArrayList<String>();
    private boolean multiSelect;
    private int columnCount = 1;
    private boolean usingPushButtons;
    private boolean largeButtons;
    private boolean extraSpacing;
    private boolean updatingButtons;

    protected MultiRowControlBase(Fragment fragment)
    {
        super(fragment);
    }

    @Override
    protected View createView(Context context)
    {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(context);
        container.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setLabelView(label);
        grid = new TableLayout(context);
        container.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    @Override
    protected View getContentView()
    {
        return grid;
    }

    @Override
    public void setReadOnly(boolean value)
    {
        grid.setEnabled(!value);
        for (CompoundButton button : buttons)
        {
            button.setEnabled(!value);
        }
    }

    public void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
        rebuild();
    }

    public void setStartOnNewLine(boolean startOnNewLine)
    {
        container.setOrientation(startOnNewLine ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setColumnCount(int columnCount)
    {
        this.columnCount = Math.max(1, columnCount);
        rebuild();
    }

    public void setItemColours(Collection<String> itemColours)
    {
        this.itemColours = (itemColours == null) ? new ArrayList<String>() : new ArrayList<String>(itemColours);
        rebuild();
    }

    public void setUsingPushButtons(boolean usingPushButtons)
    {
        this.usingPushButtons = usingPushButtons;
        rebuild();
    }

    public void setLargeButtons(boolean largeButtons)
    {
        this.largeButtons = largeButtons;
        rebuild();
    }

    public void setExtraSpacing(boolean extraSpacing)
    {
        this.extraSpacing = extraSpacing;
        rebuild();
    }

    public void setItems(Collection<ListItem> items)
    {
        this.items.clear();
        this.items.addAll(items);
        rebuild();
    }

    public Collection<ListItem> getItems()
    {
        return items;
    }

    /**
     * Selects the items with these values and clears the others, without reporting a change.
     */
    public void setSelectedItems(List<String> selectedValues)
    {
        for (ListItem item : items)
        {
            item.setSelected(selectedValues != null && selectedValues.contains(item.getValue()));
        }
        updateButtons();
    }

    public List<String> getSelectedItemValues()
    {
        List<String> values = new ArrayList<String>();
        for (ListItem item : items)
        {
            if (item.isSelected())
            {
                values.add(item.getValue());
            }
        }
        return values;
    }

    private void onOptionTouched(int index, boolean checked)
    {
        if (updatingButtons)
        {
            return;
        }
        if (multiSelect)
        {
            items.get(index).setSelected(checked);
        }
        else
        {
            if (!checked)
            {
                // a single-select option stays on until another one is chosen
                updateButtons();
                return;
            }
            for (int i = 0; i < items.size(); i++)
            {
                items.get(i).setSelected(i == index);
            }
        }
        updateButtons();
        notifyValueChanged();
    }

    private void updateButtons()
    {
        updatingButtons = true;
        for (int i = 0; i < buttons.size() && i < items.size(); i++)
        {
            buttons.get(i).setChecked(items.get(i).isSelected());
        }
        updatingButtons = false;
    }

    private void rebuild()
    {
        if (grid == null)
        {
            return;
        }
        Context context = grid.getContext();
        grid.removeAllViews();
        buttons.clear();

        int padding = dp(context, extraSpacing ? 12 : 4);
        TableRow row = null;
        for (int i = 0; i < items.size(); i++)
        {
            if (i % columnCount == 0)
            {
                row = new TableRow(context);
                grid.addView(row);
            }
            final int index = i;
            CompoundButton button = createButton(context, items.get(i));
            button.setPadding(padding, padding, padding, padding);
            if (largeButtons)
            {
                button.setMinHeight(dp(context, 64));
            }
            if (i < itemColours.size())
            {
                if (usingPushButtons)
                {
                    ButtonStyles.applyButtonStyle(context, button, itemColours.get(i));
                }
                else
                {
                    button.setTextColor(ColourResolver.getColour(context, itemColours.get(i)));
                }
            }
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked)
                {
                    onOptionTouched(index, isChecked);
                }
            });
            buttons.add(button);
            row.addView(button);
        }
        updateButtons();
    }

    private CompoundButton createButton(Context context, ListItem item)
    {
        CompoundButton button;
        if (usingPushButtons)
        {
            ToggleButton toggle = new ToggleButton(context);
            toggle.setTextOn(item.getText());
            toggle.setTextOff(item.getText());
            button = toggle;
        }
        else if (multiSelect)
        {
            button = new CheckBox(context);
        }
        else
        {
            button = new RadioButton(context);
        }
        button.setText(item.getText());
        return button;
    }

    private static int dp(Context context, int value)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
