/*
 * Labelled text-entry control whose keyboard kind comes from an InputType choice and can be made
 * multi-line. Every edit fires notifyValueChanged through a text watcher, and validation errors
 * are shown on the editor itself.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.resources.R;
import com.renvaro.forms.structure.TextValue;

public class TextBoxControl extends LabelControl {

    /**
     * Maps each entry kind to Android input-type flags. DECIMAL adds the decimal flag to the
     * number class, and PASSWORD adds the password variation to the text class.
     */
    public enum InputType {
        TEXT(android.text.InputType.TYPE_CLASS_TEXT),
        INTEGER(android.text.InputType.TYPE_CLASS_NUMBER),
        DECIMAL(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL),
        PASSWORD(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);

        private int value;

        InputType(int val) {
            this.value = val;
        }

        public int getFlags() {
            return this.value;
        }
    }

    private EditText editText;

    private TextBoxControl.InputType inputType = InputType.TEXT;
    /**
     * Set by setLineCount and only applied when the input kind is TEXT.
     */
    private boolean multiLine;

    public TextBoxControl(Fragment cFragment) {
        super(cFragment);
    }

    @Override
    protected View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.element_textbox, null);
        this.editText = (EditText) container.findViewById(R.id.textbox_editor);
        this.updateInputType();
        setLabelView((TextView) container.findViewById(R.id.textbox_label));
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every text change, including changes made through setText.
                notifyValueChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return container;
    }

    public void setInputType(TextBoxControl.InputType type) {
        this.inputType = type;
        this.updateInputType();
    }

    private void updateInputType() {
        // Adds the multi-line flag only for TEXT: three lines of TEXT give TYPE_CLASS_TEXT |
        // TYPE_TEXT_FLAG_MULTI_LINE, while three lines of DECIMAL keep the plain decimal flags.
        // editText is assigned in createView, so the view must be built first.
        int flags = this.inputType.getFlags();
        if (this.multiLine && this.inputType == InputType.TEXT) {
            flags = flags | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        this.editText.setInputType(flags);
    }

    @Override
    protected View getContentView() {
        return this.editText;
    }


    public void setText(String text) {
        this.editText.setText(text);
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    public void setMaxLength(Integer maxLength) {
        // Null leaves the current filters as they are; otherwise all filters are replaced by a
        // single length limit.
        if (maxLength != null) {
            this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength.intValue())});
        }
    }

    public void setLineCount(int lineCount) {
        this.editText.setLines(lineCount);
        // More than one line turns multi-line on, and a count of 1 turns it off again.
        this.multiLine = lineCount > 1;
        this.updateInputType();
    }

    public void setLargeDisplayLineCount(int largeDisplayLineCount) {

    }

    @Override
    public void setError(TextValue errorText) {
        // Null clears the editor's error.
        this.editText.setError(errorText != null ? errorText.getText() : null);
    }
}
