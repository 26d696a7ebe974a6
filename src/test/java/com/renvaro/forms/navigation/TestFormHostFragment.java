package com.renvaro.forms.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvaro.forms.controls.ActivityResultElement;
import com.renvaro.forms.controls.utils.SwitchableScrollView;
import com.renvaro.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only host of a form navigator, shaped like selfservice/TaskFragment: it shows fragment_task, puts the controls
 * into task_layout through a LinearLayoutControlHost and records the navigation events it is told about.
 */
public class TestFormHostFragment extends Fragment implements NavigationView
{
    public final List<NavigationEvent> endEvents = new ArrayList<NavigationEvent>();
    public Intent startedIntent;
    public LinearLayout taskLayout;
    private SwitchableScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        taskLayout = (LinearLayout) view.findViewById(R.id.task_layout);
        scrollView = (SwitchableScrollView) view.findViewById(R.id.task_scroll_view);
        view.findViewById(R.id.task_status).setVisibility(View.GONE);
        view.findViewById(R.id.task_form).setVisibility(View.VISIBLE);
        return view;
    }

    LinearLayoutControlHost createControlHost()
    {
        return new LinearLayoutControlHost(taskLayout, 0, 0);
    }

    @Override
    public void startControlActivity(ActivityResultElement control, Intent intent, int requestCode)
    {
        startedIntent = intent;
    }

    @Override
    public void notifyEnd(NavigationEvent event)
    {
        endEvents.add(event);
    }

    @Override
    public void notifyStart(StartEvent event)
    {
    }

    @Override
    public void storeHistory()
    {
    }

    @Override
    public SwitchableScrollView getScrollView()
    {
        return scrollView;
    }
}
