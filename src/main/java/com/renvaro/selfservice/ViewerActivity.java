package com.renvaro.selfservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvaro.business.FormDetails;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.logging.LogLevel;

import java.util.List;

/**
 * Hosts the main menu (MainMenuFragment), a category of forms and the form being filled in (TaskFragment).
 * Started with the extra "FormType" it opens that one form and closes when the form is completed.
 */
public class ViewerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        if (savedInstanceState == null) {
            String formName = getIntent().getStringExtra("FormType");
            if (formName != null) {
                openForm(formName, null, null);
            } else {
                showHome();
            }
        }
    }

    public void openForm(String formName, String formCategory, String initialData) {
        Bundle args = new Bundle();
        args.putString("formName", formName);
        args.putString("formCategory", formCategory);
        args.putString("initialData", initialData);
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        show(fragment);
    }

    public void showCategory(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        show(fragment);
    }

    public void openFormCategory(String category) {
        showCategory(category);
    }

    public void showHome() {
        show(new MainMenuFragment());
    }

    private void show(Fragment fragment) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current != null && !(current instanceof MainMenuFragment)) {
            try {
                // the menu may have been updated while its own fragment was not there to reload it
                MainMenuLoader.getInstance().loadMenu();
            } catch (Exception ex) {
                AppLog.log(LogLevel.Error, ex);
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof TaskFragment && ((TaskFragment) current).navigateBack()) {
            return;
        }
        if (current instanceof MainMenuFragment || getIntent().hasExtra("FormType")) {
            super.onBackPressed();
        } else {
            showHome();
        }
    }

    /**
     * The forms of one category of the main menu, each opening its form.
     */
    public static class CategoryFragment extends Fragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout list = new LinearLayout(getActivity());
            list.setOrientation(LinearLayout.VERTICAL);
            try {
                List items = MainMenuLoader.getInstance().getCategory(getArguments().getString("category"));
                for (Object item : items) {
                    if (item instanceof FormDetails) {
                        LinearLayout buttonLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_menu_button, null);
                        Button button = (Button) buttonLayout.getChildAt(0);
                        button.setText(((FormDetails) item).getName());
                        button.setOnClickListener(this);
                        list.addView(buttonLayout);
                    }
                }
            } catch (Exception ex) {
                AppLog.log(LogLevel.Error, ex);
            }
            return list;
        }

        @Override
        public void onClick(View view) {
            ((ViewerActivity) getActivity()).openForm(((Button) view).getText().toString(),
                    getArguments().getString("category"), null);
        }
    }
}
