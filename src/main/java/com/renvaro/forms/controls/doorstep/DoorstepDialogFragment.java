package com.renvaro.forms.controls.doorstep;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaro.business.forms.datasources.Schedule;
import com.renvaro.business.forms.datasources.ScheduleLoader;
import com.renvaro.business.forms.datasources.Schedules;
import com.renvaro.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drills down the doorstep schedules level by level (1 to 5) until a schedule with no further levels is chosen;
 * when that schedule needs a location, it is typed in before OK reports the choice.
 */
@SuppressLint("ValidFragment")
public class DoorstepDialogFragment extends DialogFragment
{
    private static final int MAX_LEVEL = 5;

    private String title;
    private ScheduleLoader loader;
    private DoorstepItemSelectionListener listener;

    /** The schedule chosen at each level above the one shown. */
    private final List<Schedule> path = new ArrayList<Schedule>();
    private List<Schedule> options;
    private Schedule chosen;

    private TextView pathText;
    private ListView optionList;
    private EditText locationField;
    private Button okButton;
    private Button upButton;

    public DoorstepDialogFragment()
    {
        // Required by Android
    }

    public DoorstepDialogFragment(String title, ScheduleLoader loader, Schedule selected,
            DoorstepItemSelectionListener listener)
    {
        this.title = title;
        this.loader = loader;
        this.chosen = selected;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title != null ? title : getString(R.string.button_diagnose));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        pathText = new TextView(context);
        content.addView(pathText);

        optionList = new ListView(context);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                choose(options.get(position));
            }
        });
        content.addView(optionList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        locationField = new EditText(context);
        locationField.setHint(R.string.doorstep_location_hint);
        content.addView(locationField);

        LinearLayout buttons = new LinearLayout(context);
        upButton = addButton(buttons, R.string.doorstep_up, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goUp();
            }
        });
        addButton(buttons, R.string.dialog_cancel_button_text, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        okButton = addButton(buttons, R.string.dialog_ok_button_text, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String location = locationField.getText().toString().trim();
                listener.onDoorstepItemSelected(chosen, location.length() == 0 ? null : location);
                dismiss();
            }
        });
        content.addView(buttons);

        dialog.setContentView(content);
        showLevel();
        return dialog;
    }

    private Button addButton(LinearLayout parent, int text, View.OnClickListener listener)
    {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /** The level whose options are shown: one below the last schedule chosen on the way down. */
    private int currentLevel()
    {
        return path.size() + 1;
    }

    private void choose(Schedule schedule)
    {
        int level = currentLevel();
        if (schedule.getDepth() > level && level < MAX_LEVEL)
        {
            path.add(schedule);
            chosen = null;
            Schedules next = loader.getSchedules().filter(schedule, currentLevel());
            if (next == null || next.isEmpty())
            {
                // no choices below this one: it is the schedule
                path.remove(path.size() - 1);
                chosen = schedule;
            }
        }
        else
        {
            chosen = schedule;
        }
        showLevel();
    }

    private void goUp()
    {
        if (!path.isEmpty())
        {
            path.remove(path.size() - 1);
        }
        chosen = null;
        showLevel();
    }

    private void showLevel()
    {
        Schedule parent = path.isEmpty() ? null : path.get(path.size() - 1);
        Schedules filtered = (loader == null) ? null : loader.getSchedules().filter(parent, currentLevel());
        options = (filtered == null) ? new ArrayList<Schedule>() : filtered;

        List<String> names = new ArrayList<String>();
        for (Schedule schedule : options)
        {
            names.add(schedule.getLevelName(currentLevel()));
        }
        optionList.setAdapter(new ArrayAdapter<String>(optionList.getContext(),
                android.R.layout.simple_list_item_1, names));

        if (chosen != null)
        {
            pathText.setText(chosen.buildPath(MAX_LEVEL));
        }
        else
        {
            pathText.setText(parent == null ? "" : parent.buildPath(path.size()));
        }
        locationField.setVisibility((chosen != null && chosen.isLocationRequired()) ? View.VISIBLE : View.GONE);
        okButton.setEnabled(chosen != null);
        upButton.setEnabled(!path.isEmpty());
    }
}
