package com.renvaro.forms.controls;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvaro.forms.controls.utils.FormIcons;
import com.renvaro.forms.formelements.utils.Alignment;

/**
 * A picture from the deployed image resources, aligned left, centre or right.
 */
public class ImageResourceControl extends FormControl
{
    private LinearLayout container;
    private ImageView imageView;

    public ImageResourceControl(Fragment fragment)
    {
        super(fragment);
    }

    @Override
    protected View createView(Context context)
    {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        container.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    @Override
    protected View getContentView()
    {
        return imageView;
    }

    public void setAlternateText(String alternateText)
    {
        imageView.setContentDescription(alternateText);
    }

    public void setAlignment(Alignment alignment)
    {
        if (alignment != null)
        {
            alignment.applyGravity(container);
        }
    }

    /**
     * Shows the named image resource; the name may leave out the extension.
     */
    public void setImageSource(String imageName)
    {
        imageView.setImageDrawable(imageName == null ? null : FormIcons.getImageByName(imageName, imageView.getContext()));
    }
}
