package com.renvaro.forms.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvaro.forms.navigation.NavigationView;
import com.renvaro.logging.AppLog;
import com.renvaro.resources.R;
import com.renvaro.services.logging.LogLevel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo input: a thumbnail of the photo with buttons to take one with the camera, choose an existing one or remove
 * it. The camera and the gallery are opened through the hosting {@link NavigationView}, which hands the result back
 * to {@link #onActivityResult(int, int, Intent)}. Sizes are given as "WIDTHxHEIGHT" in pixels.
 */
public class ImageControl extends FormControl implements ActivityResultElement
{
    static final int REQUEST_CAPTURE = 1;
    static final int REQUEST_SELECT = 2;

    private static final int DEFAULT_THUMBNAIL_DP = 160;

    private String elementId;
    private ImageView thumbnail;
    private Button captureButton;
    private Button selectButton;
    private Button removeButton;
    private Bitmap image;
    private int[] resolution;
    private boolean captureSingleImage;
    private boolean captureMultipleImages;
    private boolean selectPhoto;

    public ImageControl(Fragment fragment)
    {
        super(fragment);
    }

    @Override
    protected View createView(Context context)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        thumbnail = new ImageView(context);
        thumbnail.setAdjustViewBounds(true);
        int size = dp(context, DEFAULT_THUMBNAIL_DP);
        thumbnail.setMaxWidth(size);
        thumbnail.setMaxHeight(size);
        layout.addView(thumbnail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        captureButton = addButton(buttons, R.string.image_take_photo, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            }
        });
        selectButton = addButton(buttons, R.string.image_choose_photo, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivity(intent, REQUEST_SELECT);
            }
        });
        removeButton = addButton(buttons, R.string.image_remove_photo, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setImage(null);
                notifyValueChanged();
            }
        });
        layout.addView(buttons);

        updateButtons();
        return layout;
    }

    private Button addButton(LinearLayout parent, int text, View.OnClickListener listener)
    {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    private void startActivity(Intent intent, int requestCode)
    {
        ((NavigationView) getFragment()).startControlActivity(this, intent, requestCode);
    }

    @Override
    protected View getContentView()
    {
        return captureButton;
    }

    @Override
    public void setReadOnly(boolean value)
    {
        captureButton.setEnabled(!value);
        selectButton.setEnabled(!value);
        removeButton.setEnabled(!value);
    }

    @Override
    public String getElementId()
    {
        return elementId;
    }

    public void setElementId(String elementId)
    {
        this.elementId = elementId;
    }

    public void setThumbnailSize(String size)
    {
        int[] dimensions = parseSize(size);
        if (dimensions != null)
        {
            thumbnail.setMaxWidth(dimensions[0]);
            thumbnail.setMaxHeight(dimensions[1]);
        }
    }

    public void setResolution(String resolution)
    {
        this.resolution = parseSize(resolution);
    }

    public void setCaptureSingleImage(boolean captureSingleImage)
    {
        this.captureSingleImage = captureSingleImage;
        updateButtons();
    }

    public void setCaptureMultipleImages(boolean captureMultipleImages)
    {
        this.captureMultipleImages = captureMultipleImages;
        updateButtons();
    }

    public void setSelectPhoto(boolean selectPhoto)
    {
        this.selectPhoto = selectPhoto;
        updateButtons();
    }

    public Bitmap getImage()
    {
        return image;
    }

    /**
     * Shows the photo (null for none) without reporting a change.
     */
    public void setImage(Bitmap image)
    {
        this.image = image;
        thumbnail.setImageBitmap(image);
        updateButtons();
    }

    private void updateButtons()
    {
        captureButton.setVisibility((captureSingleImage || captureMultipleImages) ? View.VISIBLE : View.GONE);
        selectButton.setVisibility(selectPhoto ? View.VISIBLE : View.GONE);
        removeButton.setVisibility(image != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK || data == null)
        {
            return;
        }

        Bitmap result = null;
        if (requestCode == REQUEST_CAPTURE && data.getExtras() != null)
        {
            result = (Bitmap) data.getExtras().get("data");
        }
        else if (requestCode == REQUEST_SELECT && data.getData() != null)
        {
            result = readImage(data.getData());
        }

        if (result != null)
        {
            setImage(scale(result));
            notifyValueChanged();
        }
    }

    private Bitmap readImage(Uri uri)
    {
        try (InputStream stream = thumbnail.getContext().getContentResolver().openInputStream(uri))
        {
            return BitmapFactory.decodeStream(stream);
        }
        catch (IOException e)
        {
            AppLog.log(LogLevel.Warning, e, "Could not read the chosen photo");
            return null;
        }
    }

    /** Scales the photo down to fit the resolution, keeping its proportions. */
    private Bitmap scale(Bitmap bitmap)
    {
        if (resolution == null || (bitmap.getWidth() <= resolution[0] && bitmap.getHeight() <= resolution[1]))
        {
            return bitmap;
        }
        float factor = Math.min((float) resolution[0] / bitmap.getWidth(), (float) resolution[1] / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    private static int[] parseSize(String size)
    {
        if (size != null)
        {
            String[] parts = size.toLowerCase().split("x");
            if (parts.length == 2)
            {
                try
                {
                    return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
                }
                catch (NumberFormatException e)
                {
                    // not a WIDTHxHEIGHT size: keep the default
                }
            }
        }
        return null;
    }

    private static int dp(Context context, int value)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
