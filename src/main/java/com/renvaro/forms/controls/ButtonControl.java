/*
 * Wraps an inflated Button as a form control and fans its clicks out to registered listeners.
 * createView inflates the layout, keeps the Context and wires the button's click to
 * onButtonClicked, which subclasses may override and extend. The methods that touch the button or
 * the stored context work only after createView has run. A click hides the soft keyboard and then
 * calls each listener with this control and the stored context, but only while the fragment's
 * activity is still usable.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvaro.resources.R;
import com.renvaro.forms.formelements.utils.Alignment;
import com.renvaro.forms.controls.utils.ButtonStyles;
import com.renvaro.forms.controls.utils.FormControlButtonListener;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.util.Collection;
import java.util.HashSet;

public class ButtonControl extends FormControl implements ControlMarker
{
    private Button button;
    private int buttonWidthPercentage;
    private boolean autoSize;
    private boolean extraHeight;
    private boolean largeDisplay;
    private Context context;
    /**
     * A HashSet, so a listener equal to one already added is not added twice, and listeners are
     * called in no defined order.
     */
    private Collection<FormControlButtonListener> buttonClickedListeners = new HashSet<>();

    public ButtonControl(Fragment fragment)
    {
        super(fragment);
    }

    public void addButtonClickedListener(FormControlButtonListener formControlButtonListener)
    {
        buttonClickedListeners.add(formControlButtonListener);
    }

    public void removeButtonClickedListener(FormControlButtonListener formControlButtonListener)
    {
        buttonClickedListeners.remove(formControlButtonListener);
    }

    @Override
    protected View createView(Context context)
    {
        // Kept for setColour and for the listener callbacks, both of which run after this method
        // returns.
        this.context = context;
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.element_button, null);

        button = (Button)layout.findViewById(R.id.button_button);
        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                onButtonClicked();
            }
        });

        return layout;
    }

    @Override
    protected View getInputView()
    {
        return button;
    }

    public String getText()
    {
        return button.getText().toString();
    }

    public void setText(String aText)
    {
        // The text changes only when a positive width percentage has been set and the current text
        // differs; with the default percentage of 0, every call is ignored.
        if (getButtonWidthPercentage() > 0 && !button.getText().equals(aText))
            button.setText(aText);
    }

    public void setTypeface(Typeface typeface)
    {
        this.button.setTypeface(typeface);
    }

    public int getButtonWidthPercentage()
    {
        return buttonWidthPercentage;
    }

    public void setButtonWidthPercentage(int value)
    {
        buttonWidthPercentage = value;
    }

    public boolean isAutoSize()
    {
        return autoSize;
    }

    public void setAutoSize(boolean aValue)
    {
        autoSize = aValue;
    }

    public boolean isExtraHeight()
    {
        return extraHeight;
    }

    public void setExtraHeight(boolean extraHeight)
    {
        this.extraHeight = extraHeight;
    }

    public boolean isLargeDisplay() {
        return largeDisplay;
    }

    public void setLargeDisplay(boolean aValue) {
        this.largeDisplay = aValue;
    }

    public void setColour(String backgroundColour) {
        // Uses the context saved by createView, so calling this before the view exists passes a
        // null context.
        ButtonStyles.applyButtonStyle(context, button, backgroundColour);
    }

    public boolean isEnabled() {
        return button.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    protected void onButtonClicked()
    {

        final FragmentActivity activity = getFragmentActivity();

        // When the activity is gone, no listener is notified and the click only writes a warning
        // to the log.
        if (FragmentUtils.isFragmentUnusable(activity))
        {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
        }
        else
        {
            // Hide the soft keyboard
            try
            {
                // Any failure while hiding the keyboard is swallowed by the catch below, so the
                // listeners still run.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
            }
            catch (Exception ex)
            {

            }

            for(final FormControlButtonListener b : buttonClickedListeners)
            {
                b.onFormControlButtonClicked(this, context);
            }
        }
    }

    @Override
    public void focus()
    {
        button.requestFocus();
    }

    public boolean isFocused()
    {
        return button.hasFocus();
    }

    public void setAlignment(Alignment alignment)
    {
        // Requires the control's root view to be a LinearLayout; otherwise the cast fails.
        alignment.applyGravity((LinearLayout)getRootView());
    }
}
