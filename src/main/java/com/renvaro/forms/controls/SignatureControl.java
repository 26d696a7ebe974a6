/*
 * Form control wrapping a drawing area for a signature, with a clear button and a background
 * caption. While a finger is down on the signature view, the navigation fragment's scroll view is
 * given that view through setUpDispatch, and resetDispatch is called when the finger lifts. The
 * frame around the signature view is sized in rows of 50 density-independent pixels.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.common.SignatureData;
import com.renvaro.android.views.SignatureTouchListener;
import com.renvaro.android.views.SignatureView;
import com.renvaro.resources.R;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.navigation.NavigationView;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

public class SignatureControl extends FormControl {

    private SignatureView signatureView;
    private TextView backgroundText;
    private FrameLayout signatureFrame;

    public SignatureControl(Fragment cFragment) {
        super(cFragment);
    }

    @Override
    protected View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.element_signature, null);
        this.signatureFrame = (FrameLayout) container.findViewById(R.id.signature_frame);
        this.signatureView = (SignatureView) container.findViewById(R.id.signature);
        this.signatureView.setSignatureViewTouchEvent(new SignatureTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // ACTION_DOWN and ACTION_UP bracket one stroke with the setUpDispatch and
                // resetDispatch pair. Other actions leave the scroll view as it is.
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                        ((NavigationView) getFragment()).getScrollView().setUpDispatch(SignatureControl.this.signatureView);
                        break;
                    case android.view.MotionEvent.ACTION_UP:
                        ((NavigationView) getFragment()).getScrollView().resetDispatch();
                        break;
                }
            }
        });
        this.backgroundText = (TextView) container.findViewById(R.id.text_background);
        Button clear = (Button) container.findViewById(R.id.button_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignatureControl.this.signatureView.clear();
            }
        });
        return container;
    }

    @Override
    protected View getContentView() {
        // The signature view itself, not its container, is given as the content view.
        return signatureView;
    }

    public void setSignature(SignatureData signatureData) {
        // signatureView is only assigned in createView, so this needs the view to have been built.
        this.signatureView.setSignature(signatureData);
    }

    public void setNumberOfRows(int rows) {
        FragmentActivity fragmentActivity = getFragmentActivity();
        if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
            AppLog.log(LogLevel.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
        } else {
            // Example: 3 rows give 150 dip, which on a screen with density 2.0 becomes 300 pixels
            // before the cast to int.
            int height = (int) TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 50 * rows, fragmentActivity.getResources().getDisplayMetrics());
            // The frame's existing layout params are changed in place rather than replaced.
            this.signatureFrame.getLayoutParams().height = height;
        }
    }

    public void setLargeDisplayRowCount(int largeDisplayRowCount) {
    }

    public void setBackgroundText(String backgroundText) {
        this.backgroundText.setText(backgroundText);
    }

    public void setTypeface(Typeface typeface) {
        this.backgroundText.setTypeface(typeface);
    }

}
