/*
 * Abstract base for form controls. It builds a control's view once through createView, keeps it as
 * the root view, and offers focus, input and content view hooks that subclasses can override.
 * Visibility depends on two flags: shown, set by show and hide, and visibleRequested, set by
 * setVisible. The root view is visible only when both are true. Value changes go to a set of
 * listeners, which are called on a new thread while that set is locked. The host fragment supplies
 * the activity used for inflation and system services.
 */
package com.renvaro.forms.controls;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.structure.TextValue;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.util.Collection;
import java.util.HashSet;

/**
 * Base class of form controls.
 */
public abstract class FormControl
    implements
      FormElement
{
  /**
   * The scale stays at (1, 1), so getScaledX and getScaledY return their input unchanged as a
   * float.
   */
  private PointF scale = new PointF(1, 1);
  private View rootView;

  /**
   * This is called once by initialise with the host activity as context, and its result becomes
   * the root view.
   */
  protected abstract View createView(Context context);

  /**
   * The view that takes the focus and the read-only state: the input view unless a control says otherwise.
   */
  protected View getFocusView()
  {
    return getInputView();
  }

  /**
   * The view the user enters the value in: the content view unless a control says otherwise.
   */
  protected View getInputView()
  {
    return getContentView();
  }

  /**
   * The main view of the control: the root view unless a control says otherwise.
   */
  protected View getContentView()
  {
    return getRootView();
  }

  /**
   * The constructor only stores the fragment. No view exists until initialise runs, so methods
   * that use views need initialise to be called first.
   */
  protected FormControl(Fragment hostFragment)
  {
    pending = false;
    index = -1;
    this.hostFragment = hostFragment;
  }

  @Override
  public final void initialise()
  {
    // Inflation uses the fragment's activity as context, so this has to run while the fragment has
    // one.
    rootView = createView(hostFragment.getActivity());
  }

  public final View getRootView()
  {
    return rootView;
  }

  private boolean shown;

  /**
   * Each change starts a new thread, so listeners run off the UI thread. Two quick changes may
   * reach listeners in either order.
   */
  protected void notifyValueChanged()
  {
    Thread t = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // The lock is held for the whole loop, so add and remove on other threads wait. HashSet
        // gives no fixed call order.
        synchronized (valueChangedListeners)
        {
          for (FormControlValueListener eventsListener : valueChangedListeners)
          {
            eventsListener.onFormControlValueChanged(FormControl.this);
          }
        }
      }
    });

    t.start();
  }

  public float getScaledY(int y)
  {
    return scale.y * y;
  }

  public float getScaledX(int x)
  {
    return scale.x * x;
  }

  /**
   * Marks if we want to see the element or not.
   */
  private boolean visibleRequested;

  @Override
  public void setVisible(boolean value)
  {
    // The flag is set at once, but the view change is posted to the main looper so callers on
    // other threads can use this. The posted task reads the flags as they are when it runs.
    visibleRequested = value;

    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // For example, after hide a call to setVisible(true) only records the flag, and the view
        // stays gone until show.
        if (shown && visibleRequested)
        {
          getRootView().setVisibility(View.VISIBLE);
        }
        else
        {
          FragmentActivity activity = getFragmentActivity();
          if (FragmentUtils.isFragmentUnusable(activity))
          {
            AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + FormControl.class.getSimpleName());
          }
          else
          {
            // If this control holds focus, the soft keyboard is hidden first. Any exception there
            // is ignored so the view is still hidden.
            if (activity.getCurrentFocus() == getFocusView())
            {
              try
              {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
              }
              catch (Exception ex)
              {
              }
            }

            getRootView().setVisibility(View.GONE);
          }
        }
      }
    });
  }

  public boolean isVisible()
  {
    // This reads the real view state, which can lag behind a setVisible call whose posted task has
    // not yet run.
    return getRootView().getVisibility() == View.VISIBLE;
  }

  public boolean isReadOnly()
  {
    return !getFocusView().isEnabled();
  }

  @Override
  public void setReadOnly(boolean value)
  {
    getFocusView().setEnabled(!value);
  }

  private int index;

  public void addValueChangedListener(FormControlValueListener listener)
  {
    synchronized (valueChangedListeners)
    {
      valueChangedListeners.add(listener);
    }
  }

  public void removeValueChangedListener(FormControlValueListener listener)
  {
    synchronized (valueChangedListeners)
    {
      valueChangedListeners.remove(listener);
    }
  }

  private boolean pending = false;

  /**
   * A HashSet means the same listener added twice is registered once. Every access goes through a
   * lock on this collection.
   */
  public Collection<FormControlValueListener> valueChangedListeners = new HashSet<FormControlValueListener>();
  private Fragment hostFragment;

  /**
   * visibleRequested starts false, so show makes the view visible only after setVisible(true) has
   * been called.
   */
  public void show()
  {
    shown = true;
    if (visibleRequested)
    {
      getRootView().setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hide()
  {
    // Unlike setVisible, hide changes the view at once on the calling thread.
    shown = false;
    getRootView().setVisibility(View.GONE);
  }

  public Fragment getFragment()
  {
    return hostFragment;
  }

  public FragmentActivity getFragmentActivity()
  {
    return hostFragment.getActivity();
  }

  public void focus()
  {
    getFocusView().requestFocus();
  }

  public boolean hasFocus()
  {
    return getFocusView().hasFocus();
  }

  /**
   * By default errors are ignored. Controls that can show them override this, as DateTimeControl
   * does.
   */
  public void setError(TextValue error)
  {
  }
}
