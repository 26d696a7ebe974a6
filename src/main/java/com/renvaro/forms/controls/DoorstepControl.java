/*
 * A control with one button that opens a DoorstepDialogFragment to choose a Schedule and a
 * location. It then shows the choice as up to five level rows, each with text and an optional
 * image, plus a location row. A ScheduleLoader, built from the name given to setDoorstepFilename
 * or a resource id in testUsingResourceData, is handed to the dialog and is also used by setValue
 * to find a schedule from stored strings. The dialog reports back through onDoorstepItemSelected,
 * which stores the choice, redraws with updateView and notifies listeners. The button shows the
 * caption when one is set, and otherwise switches between the diagnose and rediagnose strings.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.datasources.Schedule;
import com.renvaro.business.forms.datasources.ScheduleLoader;
import com.renvaro.forms.controls.doorstep.DoorstepDialogFragment;
import com.renvaro.forms.controls.doorstep.DoorstepItemSelectionListener;
import com.renvaro.forms.controls.utils.FormIcons;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

public class DoorstepControl extends FormControl
    implements DoorstepItemSelectionListener
{
  private String doorstepFilename;
  private String groupName;
  private String groupItemPrefix;
  private GroupFormItem formItem;
  private Button diagnoseButton;
  /**
   * A null caption means the button text follows the selection state instead of a fixed string.
   */
  private String caption;
  /**
   * This is null when no file name is set. setValue then does nothing, and the dialog receives
   * null.
   */
  private ScheduleLoader doorstepLoader;
  /**
   * Null means nothing is chosen. It decides the button text and whether the confirmation view is
   * shown.
   */
  private Schedule selectedSchedule;
  private String selectedLocation;
  private Context context;

  public DoorstepControl(Fragment formFragment)
  {
    super(formFragment);
  }

  @Override
  protected View createView(Context context)
  {
    LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(com.renvaro.resources.R.layout.element_doorstep_overview, null);
    diagnoseButton = (Button) v.findViewById(com.renvaro.resources.R.id.button_diagnose);

    this.context = context;
    diagnoseButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showDiagnoseDialog();
      }
    });

    return v;
  }

  @Override
  protected View getFocusView()
  {
    // With the root as focus view, the base read-only and focus calls act on the whole inflated
    // layout rather than on the button alone.
    return getRootView();
  }

  private void showDiagnoseDialog()
  {
    FragmentActivity activity = getFragmentActivity();
    // The dialog is shown only when the activity is usable. Otherwise a warning is logged and
    // nothing opens.
    if (FragmentUtils.isFragmentUnusable(activity))
    {
      AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
    }
    else
    {
      // The loader, the current selection and this control as selection listener go to the dialog,
      // which is added under the tag "tree_dialog".
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      // Create and show the dialog.
      new DoorstepDialogFragment(null, doorstepLoader, selectedSchedule, this).show(ft, "tree_dialog");
    }
  }

  /**
   * diagnoseButton is set in createView, so this must be called after the view is created.
   */
  public void setCaption(String value)
  {
    caption = value;

    if (caption != null)
    {
      diagnoseButton.setText(caption);
    }
    else
    {
      // For example, with no selection the button reads button_diagnose, and after a pick it reads
      // button_rediagnose.
      diagnoseButton.setText(selectedSchedule == null ? com.renvaro.resources.R.string.button_diagnose : com.renvaro.resources.R.string.button_rediagnose);
    }
  }

  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }

  public void setGroupItemPrefix(String groupItemPrefix)
  {
    this.groupItemPrefix = groupItemPrefix;
  }

  /**
   * The loader is rebuilt each time a name is set, and a null name removes it.
   */
  public void setDoorstepFilename(String value)
  {
    doorstepFilename = value;
    loadDoorstepFile();
  }

  private void loadDoorstepFile()
  {
    if (doorstepFilename == null)
    {
      doorstepLoader = null;
    }
    else
    {
      doorstepLoader = new ScheduleLoader(doorstepFilename);
    }
  }

  /**
   * A null value throws instead of clearing. Any other value replaces the stored item.
   */
  public void setFormItem(GroupFormItem value)
  {
    if (value == null)
    {
      throw new IllegalArgumentException("formItem null - Use ClearFormItem() to remove the form item from the control");
    }
    
    formItem = value;
  }

  /**
   * The choice is stored before redrawing and before notifying, so listeners that read
   * getSelectedSchedule see the new value.
   */
  @Override
  public void onDoorstepItemSelected(Schedule schedule, String location)
  {
    selectedLocation = location;
    selectedSchedule = schedule;
    updateView();
    notifyValueChanged();
  }

  /**
   * Redrawing needs a usable activity. Otherwise it logs a warning and leaves the view as it was.
   */
  private void updateView()
  {
    if (FragmentUtils.isFragmentUnusable(getFragmentActivity()))
    {
      AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
    }
    else
    {
      View root = getRootView();
      diagnoseButton = (Button) root.findViewById(com.renvaro.resources.R.id.button_diagnose);
      // An explicit caption wins over the state-based text.
      if (caption == null)
      {
        diagnoseButton.setText(selectedSchedule == null ? com.renvaro.resources.R.string.button_diagnose : com.renvaro.resources.R.string.button_rediagnose);
      }

      // With no selection, the whole confirmation block is hidden and the rest of this method is
      // skipped.
      root.findViewById(com.renvaro.resources.R.id.doorstep_confirmation_view).setVisibility(selectedSchedule == null ? View.GONE : View.VISIBLE);

      if (selectedSchedule != null)
      {
        TextView level1Text = (TextView) root.findViewById(com.renvaro.resources.R.id.doorstep_level1);
        TextView level2Text = (TextView) root.findViewById(com.renvaro.resources.R.id.doorstep_level2);
        TextView level3Text = (TextView) root.findViewById(com.renvaro.resources.R.id.doorstep_level3);
        TextView level4Text = (TextView) root.findViewById(com.renvaro.resources.R.id.doorstep_level4);
        TextView level5Text = (TextView) root.findViewById(com.renvaro.resources.R.id.doorstep_level5);

        ImageView level1Img = (ImageView) root.findViewById(com.renvaro.resources.R.id.doorstep_level1_img);
        ImageView level2Img = (ImageView) root.findViewById(com.renvaro.resources.R.id.doorstep_level2_img);
        ImageView level3Img = (ImageView) root.findViewById(com.renvaro.resources.R.id.doorstep_level3_img);
        ImageView level4Img = (ImageView) root.findViewById(com.renvaro.resources.R.id.doorstep_level4_img);
        ImageView level5Img = (ImageView) root.findViewById(com.renvaro.resources.R.id.doorstep_level5_img);

        TextView locationText = (TextView) root.findViewById(com.renvaro.resources.R.id.doorstep_location);

        View r_locationRow = root.findViewById(com.renvaro.resources.R.id.doorstep_location_row);

        View r_level1 = root.findViewById(com.renvaro.resources.R.id.doorstep_level1_row);
        View r_level2 = root.findViewById(com.renvaro.resources.R.id.doorstep_level2_row);
        View r_level3 = root.findViewById(com.renvaro.resources.R.id.doorstep_level3_row);
        View r_level4 = root.findViewById(com.renvaro.resources.R.id.doorstep_level4_row);
        View r_level5 = root.findViewById(com.renvaro.resources.R.id.doorstep_level5_row);

        // Depth decides how many level rows appear. At depth 3, rows 1 to 3 get text and images
        // while rows 4 and 5 are hidden. Depth 0 or less hides every row, and any depth above 5
        // shows all five.
        int depth = selectedSchedule.getDepth();

        if (depth >= 1)
        {
          r_level1.setVisibility(View.VISIBLE);
          level1Text.setText(selectedSchedule.getLevel1());
          setLevelImage(level1Img, selectedSchedule.getLevel1ImageFile());
        }
        else
        {
          r_level1.setVisibility(View.GONE);
        }

        if (depth >= 2)
        {
          r_level2.setVisibility(View.VISIBLE);
          level2Text.setText(selectedSchedule.getLevel2());
          setLevelImage(level2Img, selectedSchedule.getLevel2ImageFile());
        }
        else
        {
          r_level2.setVisibility(View.GONE);
        }

        if (depth >= 3)
        {
          r_level3.setVisibility(View.VISIBLE);
          level3Text.setText(selectedSchedule.getLevel3());
          setLevelImage(level3Img, selectedSchedule.getLevel3ImageFile());
        }
        else
        {
          r_level3.setVisibility(View.GONE);
        }

        if (depth >= 4)
        {
          r_level4.setVisibility(View.VISIBLE);
          level4Text.setText(selectedSchedule.getLevel4());
          setLevelImage(level4Img, selectedSchedule.getLevel4ImageFile());
        }
        else
        {
          r_level4.setVisibility(View.GONE);
        }

        if (depth >= 5)
        {
          r_level5.setVisibility(View.VISIBLE);
          level5Text.setText(selectedSchedule.getLevel5());
          setLevelImage(level5Img, selectedSchedule.getLevel5ImageFile());
        }
        else
        {
          r_level5.setVisibility(View.GONE);
        }

        // This runs only inside the non-null branch, so here the location row is always shown with
        // selectedLocation as its text.
        r_locationRow.setVisibility(selectedSchedule == null ? View.GONE : View.VISIBLE);

        if (selectedSchedule != null)
        {
          locationText.setText(selectedLocation);
        }
      }
    }
  }

  /**
   * This swaps in a loader read from a resource id and leaves doorstepFilename unchanged.
   */
  public void testUsingResourceData(int resId)
  {
    doorstepLoader = new ScheduleLoader(resId);
  }

  public Schedule getSelectedSchedule()
  {
    return selectedSchedule;
  }

  public String getSelectedLocation()
  {
    return selectedLocation;
  }

  /**
   * Unlike onDoorstepItemSelected, clearing redraws the view but does not notify listeners.
   */
  public void clearValue()
  {
    selectedLocation = null;
    selectedSchedule = null;

    updateView();
  }

  /**
   * The strings are gathered in argument order and given to the loader to find a schedule. The
   * location changes only when a location item is given and the found schedule requires one. In
   * that case an empty value becomes null, and otherwise the earlier location is kept. Listeners
   * are not notified, and nothing changes when there is no loader.
   */
  public void setValue(StringFormItem locationFormItem, StringFormItem... formItem)
  {
    if (doorstepLoader != null)
    {
      String[] formItemStrings = new String[formItem.length];
      int index = 0;
      for (StringFormItem item : formItem)
      {
        formItemStrings[index++] = item.getValue();
      }

      // A null result counts as no selection when updateView runs.
      selectedSchedule = doorstepLoader.findSchedule(formItemStrings);
      if (locationFormItem != null && selectedSchedule != null && selectedSchedule.isLocationRequired())
      {
        final String location = locationFormItem.getValue();

        if (StringUtils.isNullOrEmpty(location))
        {
          selectedLocation = null;
        }
        else
        {
          selectedLocation = location;
        }
      }

      updateView();
    }
  }

  /**
   * A null or empty name clears the image, so a row shown for an earlier schedule does not keep
   * its old picture.
   */
  private void setLevelImage(ImageView img, String imageFile)
  {
    if (!StringUtils.isNullOrEmpty(imageFile))
    {
      img.setImageDrawable(FormIcons.getImageByName(imageFile, getFragmentActivity()));
    }
    else
    {
      img.setImageDrawable(null);
    }
  }

  private int level = 1;
}
