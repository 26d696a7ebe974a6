package com.renvaro.forms.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.display.ColourResolver;

/**
 * A caption. On its own it is the control of a label element; the input controls extend it and hand their caption
 * view to {@link #setLabelView(TextView)}, so the caption styling of the element applies to it.
 */
public class LabelControl extends FormControl
{
    private TextView labelView;
    private Typeface typeface;
    private boolean italic;

    public LabelControl(Fragment fragment)
    {
        super(fragment);
    }

    @Override
    protected View createView(Context context)
    {
        TextView label = new TextView(context);
        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setLabelView(label);
        return label;
    }

    @Override
    protected View getContentView()
    {
        return labelView;
    }

    protected void setLabelView(TextView labelView)
    {
        this.labelView = labelView;
    }

    protected void setLabel(TextView labelView)
    {
        setLabelView(labelView);
    }

    public void setCaption(String caption)
    {
        labelView.setText(caption);
    }

    public void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
        applyTypeface();
    }

    public void setItalic(boolean italic)
    {
        this.italic = italic;
        applyTypeface();
    }

    private void applyTypeface()
    {
        Typeface base = (typeface != null) ? typeface : labelView.getTypeface();
        int style = (base != null) ? base.getStyle() : Typeface.NORMAL;
        style = italic ? (style | Typeface.ITALIC) : (style & ~Typeface.ITALIC);
        labelView.setTypeface(Typeface.create(base, style));
    }

    public void setUnderline(boolean underline)
    {
        int flags = labelView.getPaintFlags();
        labelView.setPaintFlags(underline ? (flags | Paint.UNDERLINE_TEXT_FLAG) : (flags & ~Paint.UNDERLINE_TEXT_FLAG));
    }

    /**
     * Sets the caption colour from a form colour name; null gives the default colour.
     */
    public void setForeColor(String colourName)
    {
        labelView.setTextColor(ColourResolver.getColour(labelView.getContext(), colourName));
    }

    /**
     * When the caption sits beside the input (a horizontal row), gives it this share of the row's width.
     */
    public void setCaptionWidthPercentage(int percentage)
    {
        if (percentage > 0 && percentage < 100 && labelView.getParent() instanceof LinearLayout)
        {
            LinearLayout row = (LinearLayout) labelView.getParent();
            if (row.getOrientation() == LinearLayout.HORIZONTAL)
            {
                row.setWeightSum(100);
                float others = (100f - percentage) / Math.max(1, row.getChildCount() - 1);
                for (int i = 0; i < row.getChildCount(); i++)
                {
                    View child = row.getChildAt(i);
                    float weight = (child == labelView) ? percentage : others;
                    child.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
                }
            }
        }
    }

    /**
     * Makes the caption a link: touching it opens the URL (web or mailto). Null or empty removes the link.
     */
    public void setNavigateUrl(final String url)
    {
        if (StringUtils.isNullOrEmpty(url))
        {
            labelView.setOnClickListener(null);
            labelView.setClickable(false);
        }
        else
        {
            labelView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try
                    {
                        v.getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // No app can open this link; the touch is ignored.
                    }
                }
            });
        }
    }
}
