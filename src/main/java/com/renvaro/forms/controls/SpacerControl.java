/*
 * Empty spacer view whose height comes from a row count and whose width is fixed at one pixel.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

public class SpacerControl extends FormControl {

    private Double numberOfRows;

    public Double getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfRows(Double numberOfRows) {
        this.numberOfRows = numberOfRows;
        // The height is recomputed at once if the root view already exists.
        this.updateLayout();
    }

    public SpacerControl(Fragment cFragment) {
        super(cFragment);
    }

    public void updateLayout(){
        View view = this.getRootView();
        if (view != null) {
            int marginSize = (int) this.getScaledY(5);
            int textViewHeight = marginSize * 10;
            int autoFixtableTextViewHeight = marginSize * 1;
            // Example: if getScaledY(5) gives 10, then 2 rows yield 30 + 200 + 10 = 240, and the
            // final height is 260. A count of 1.5 rows adds 150, and the product is truncated to
            // an int.
            int totalHeight = marginSize * 3 + (int) (this.numberOfRows * textViewHeight) + autoFixtableTextViewHeight;
            view.setLayoutParams(new LinearLayout.LayoutParams(1, totalHeight + marginSize * 2));
        }
    }

    @Override
    protected View createView(Context context) {
        View spacer = new View(context);
        this.updateLayout();
        return spacer;
    }

    @Override
    protected View getContentView() {
        return this.getRootView();
    }
}
