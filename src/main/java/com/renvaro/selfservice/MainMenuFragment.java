/*
 * Shows the main menu as a column of buttons for the forms, categories and spacers that
 * MainMenuLoader builds, and shows progress dialogs while reference data updates. onCreateView
 * inflates the layout and loads the top-level items on a background thread. rebuildMenu then runs
 * on the UI thread, and only after that is the fragment added as a FormRepository listener, so
 * each later onFormsLoaded reloads the items and rebuilds the buttons. setMenuItems raises
 * menuNeedsRebuild, and rebuildMenu replaces buttons only while that flag is set. Update callbacks
 * drive progressDialog under dialogLock, and the forms callbacks drive loadingDialog under
 * loadingLock.
 */
package com.renvaro.selfservice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvaro.business.FormDetails;
import com.renvaro.business.FormRepository;
import com.renvaro.business.FormsListListener;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.referenceupdate.ReferenceUpdateListener;
import com.renvaro.business.referenceupdate.ResultListener;
import com.renvaro.business.referenceupdate.UpdateProgress;
import com.renvaro.business.referenceupdate.UpdateResult;
import com.renvaro.common.Event;
import com.renvaro.forms.controls.utils.FormIcons;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.logging.LogLevel;

import java.io.IOException;
import java.util.List;

/**
 * Implements the fragment containing the main menu, which will take
 * whatever forms are installed and provide buttons for them on the
 * main menu. Any forms in the "Invisible" category are omitted.
 */
public class MainMenuFragment extends Fragment implements OnClickListener, FormsListListener, ReferenceUpdateListener, ResultListener {
	
	/**
	 * Holds FormDetails for form buttons, String for category buttons and null for spacers. It
	 * stays null until the first load succeeds, and while it is null the loading message stays on
	 * screen.
	 */
	private List menuItems = null;
	private View rootView;
	private LayoutInflater inflater;
	/**
	 * Set by setMenuItems and cleared by rebuildMenu, so a rebuild with no new items keeps the
	 * existing buttons and only relayouts.
	 */
	private boolean menuNeedsRebuild = false;
	private ProgressDialog progressDialog;
	/**
	 * progressDialog is touched by update callbacks, onResult and onDestroy, so every access goes
	 * through this lock.
	 */
	private final Object dialogLock = new Object();
	private final Object loadingLock = new Object();
	private ProgressDialog loadingDialog;
	/**
	 * Set by the first progress event that reports pending files and never cleared. onFormsEmpty
	 * shows its loading dialog only after this has been set.
	 */
	private boolean hasUpdates = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Application app = (Application)Application.getInstance();
		// Update listeners are registered only once the application is ready. onError does
		// nothing, so a failed start leaves this fragment without update events.
		Application.runWhenReady(new ReadyCallback() {

			@Override
			public void onReady() {
				Application.getReferenceUpdateService().addCompletionListener(MainMenuFragment.this);
				Application.getReferenceUpdateService().addUpdateListener(MainMenuFragment.this);
			}

			@Override
			public void onError(String message) {
			}
		});
	}
	
	@Override
	public void onDestroy() { 
		
		Application app = (Application)Application.getInstance();
		// Listeners are removed even if onReady or the first load never ran to add them.
		Application.getReferenceUpdateService().removeCompletionListener(this);
		Application.getReferenceUpdateService().removeUpdateListener(this);
		FormRepository.getInstance().removeListener(this);
		
		synchronized(dialogLock) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		
		super.onDestroy();
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.inflater = inflater;

		rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
		
		// Loading may read the form repository and the layout XML, so it runs off the UI thread.
		// By the time it finishes the fragment may have lost its activity, hence the check.
		Thread thread = new Thread() {

			public void run() {
				
				try {
					// If getInstance or the load throws, the exception is only printed. menuItems
					// then stays null and the loading message remains.
					setMenuItems(MainMenuLoader.getInstance().getTopLevelItems());
					
					
					FragmentActivity runOnUiThreadActivity = getActivity();
					if(FragmentUtils.isFragmentUnusable(runOnUiThreadActivity)){
						AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
					} else {

						// Now, rebuild the menu pane. This must be done in the UI thread
						runOnUiThreadActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								rebuildMenu();
								// The listener is added after the first rebuild, so form loads
								// reported from then on reload and rebuild the menu.
								FormRepository.getInstance().addListener(MainMenuFragment.this);
							}
						
						});
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		
		thread.start();
		
		
		
		return rootView;	
	}

	/**
	 * Rebuilds all the buttons on the main menu based on the forms that are installed.
	 */
	private synchronized void rebuildMenu() {
		
		FragmentActivity runOnUiThreadActivity = getActivity();
		if(FragmentUtils.isFragmentUnusable(runOnUiThreadActivity)){
			AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
			return;
		}
		
		final FragmentActivity activity = runOnUiThreadActivity;
		
		Application app = (Application)Application.getInstance(); 
		// When the app is not yet initialised, this same method is run again afterwards.
		// menuNeedsRebuild stays set, so the deferred call still rebuilds the buttons.
		if(!app.isInitialised()) {
			app.runAfterInitialised(activity, new Runnable() {
				@Override
				public void run() {
					rebuildMenu();
				}
			});
		} else {

			// The placeholder is swapped for the menu view only once items exist.
			if (menuItems != null) {
				View loading = rootView.findViewById(R.id.menu_loading_msg);
				View menuMainView = rootView.findViewById(R.id.menu_main_view);
				loading.setVisibility(View.GONE);
				menuMainView.setVisibility(View.VISIBLE);
			}
			
			LinearLayout mainMenuButtons = (LinearLayout)rootView.findViewById(R.id.main_menu_buttons);
			
			if (menuNeedsRebuild) {
				menuNeedsRebuild = false;
				mainMenuButtons.removeAllViews();
				
				// Buttons appear in list order. Any other object type in the list is skipped.
				for (Object o : menuItems) {
					
					if (o instanceof FormDetails) {
						
						FormDetails form = (FormDetails)o;
						
						// Each button is the first child of its inflated wrapper layout, and that
						// wrapper is what gets added to the column.
						LinearLayout buttonLayout = (LinearLayout)inflater.inflate(R.layout.fragment_main_menu_button, null);
						Button button = (Button)buttonLayout.getChildAt(0);
						button.setOnClickListener(this);
						button.setText(form.getName());
						// Icons are looked up by form name. A form with no icon gets the generic
						// form placeholder.
						Drawable formIcon = FormIcons.getFormIcon(form.getName(), getActivity());
						
						if (formIcon != null) {
							button.setCompoundDrawablesWithIntrinsicBounds(formIcon, null, null, null);
						} else {
							button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fico_noicon, 0, 0, 0);
						}
						
						mainMenuButtons.addView(buttonLayout);
						
					} else if (o instanceof String) {
						// An object that is just a string represents a category of forms
						
						String category = (String)o;
						LinearLayout buttonLayout = (LinearLayout)inflater.inflate(R.layout.fragment_main_menu_button, null);
						Button button = (Button)buttonLayout.getChildAt(0);
						button.setOnClickListener(this);
						button.setText(category);
						// The tag is what marks a category. onClick opens a category for tagged
						// buttons, while form buttons are left untagged so they open their form.
						button.setTag(category);
						Drawable categoryIcon = FormIcons.getCategoryIcon(category, getActivity());
						
						if (categoryIcon != null) {
							button.setCompoundDrawablesWithIntrinsicBounds(categoryIcon, null, null, null);
						} else {
							button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cico_noicon, 0, 0, 0);
						}
						
						mainMenuButtons.addView(buttonLayout);
						
					} else if (o == null) {
						// A null in the list represents the spacer placeholder
						
						mainMenuButtons.addView(inflater.inflate(R.layout.fragment_main_menu_spacer, null));
					}
				}
			}
			
			// Re-applies the scroll child's layout params so the scroll view remeasures it after
			// buttons are added or removed.
			ScrollView root = (ScrollView)rootView.findViewById(R.id.scroll_view);
			root.updateViewLayout(rootView.findViewById(R.id.scroll_child), root.getLayoutParams());
		}
	}

	@Override
	public void onClick(View view) {
		
		if (view instanceof Button) {
			
			Button button = (Button)view;
			FragmentActivity parent = getActivity();
			if(FragmentUtils.isFragmentUnusable(parent)){
				AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
			}else{
				// The button text is passed as the form or category name. Both branches cast the
				// activity to ViewerActivity, so this fragment must be hosted by one.
				if (view.getTag() == null || view.getTag().equals("")){
					((ViewerActivity)parent).openForm(button.getText().toString(), null, null);
				}
				else {
					// A tag on this view means that it is a category
					((ViewerActivity)parent).showCategory(button.getText().toString());
				}
			}
		}
	}
	
	@Override
	public void onStatusChanged(final Event<UpdateProgress> progress) {
		// Get the progress data from the object passed into the event
		
		final UpdateProgress updateProgress = progress.getValue();

		// Events with a null or zero pending count are ignored, so nothing is shown when there is
		// nothing to download.
		Integer pending = updateProgress.getPendingFiles();
		
		if (pending != null && pending > 0) {
			hasUpdates = true;
			
			FragmentActivity runOnUiThreadActivity = getActivity();

			if(FragmentUtils.isFragmentUnusable(runOnUiThreadActivity)){
				AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
			} else {
				// Dialogs must be created and changed on the UI thread.
				runOnUiThreadActivity.runOnUiThread( new Runnable() {
					public void run() {
							showUpdateProgress(updateProgress);		
					}
				});
			}
		}
	}

	/**
	 * Sets the menuItems list of items that will be displayed on the main menu.
	 * 
	 * @param items The list of items to display
	 */
	private synchronized void setMenuItems(List items) {
		
		menuItems = items;
		menuNeedsRebuild = true;
	}
	
	
	private void showUpdateProgress(UpdateProgress progress) {
		
		synchronized(dialogLock) {
			// Check whether we need to display a progress dialog or dismiss the one
			// that is currently on show
			
			FragmentActivity runOnUiThreadActivity = getActivity();
			if(FragmentUtils.isFragmentUnusable(runOnUiThreadActivity)){
				AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
			} else {
			
				final FragmentActivity activity = runOnUiThreadActivity;
				
				// Created on first use and reused across events until it is cancelled at
				// completion or in onResult.
				if (progressDialog == null) {
					
					progressDialog = new ProgressDialog(activity);
					progressDialog.setCancelable(false);
				}
				
				// No completed count yet gives a generic updating message with no percentage.
				if (progress.getCompletedFiles() == null) {
					
					progressDialog.setMessage(getString(R.string.updating));
					
				} else if (progress.getCompletedFiles().intValue() == progress.getPendingFiles().intValue() && progressDialog != null) {
					
					// Completed equal to pending means the download is finished. The dialog is
					// cancelled and cleared, and a later event creates a new one.
					progressDialog.cancel();
					progressDialog = null;
				} else {
					
					// The percentage is truncated, not rounded. For example, 3 of 8 files gives
					// 0.375 × 100 = 37.5, which becomes 37 and shows as "... - 37%".
					double progressPercent = (int)(100 * ((double)progress.getCompletedFiles() / progress.getPendingFiles()));

					String loadingRefString = getString(R.string.downloading_ref_data);
					progressDialog.setMessage(loadingRefString + " - " + (int)progressPercent + "%");
				}
				
				// After the finishing branch the dialog is null, so nothing is shown.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}
	
	}
	
	@Override
	public void onResult(UpdateResult result) {
		// The dialog closes on any result, whatever its outcome.
		synchronized(dialogLock) {
			if(progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
		}
	}

	/**
	 * Runs on the caller's thread and reloads the shared loader before handing its items over. If
	 * loading throws, setMenuItems is skipped, so no new items are set and the flag is not raised
	 * again.
	 */
	@Override
	public synchronized void onFormsLoaded(List<FormDetails> forms) {
		try {
			MainMenuLoader.getInstance().loadMenu();
			setMenuItems(MainMenuLoader.getInstance().getTopLevelItems());
		} catch (UnknownFormException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		final FragmentActivity runOnUiThreadActivity = getActivity();
		if(FragmentUtils.isFragmentUnusable(runOnUiThreadActivity)){
			AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
		} else {
		
			runOnUiThreadActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rebuildMenu();
					// The loading dialog from onFormsEmpty is closed only after the buttons are
					// rebuilt.
					synchronized(loadingLock) {
						if(loadingDialog != null) {
							loadingDialog.cancel();
							loadingDialog = null;
						}
					}
				}
			});
		}
	}

	@Override
	public void onFormsEmpty() {

		synchronized(loadingLock) {
			// Shows a single updating dialog, and only once updates have been reported. The dialog
			// itself is created later on the UI thread.
			if(loadingDialog == null && hasUpdates) {
				final FragmentActivity activity = getActivity();

				if(FragmentUtils.isFragmentUnusable(activity)){
					AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog = new ProgressDialog(activity);
							loadingDialog.setCancelable(false);
							
							String loadingRefString = getString(R.string.updating);
							loadingDialog.setMessage(loadingRefString);
							loadingDialog.show();
						}
					});
				}
			}
		}
	}
}
