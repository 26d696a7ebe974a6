/*
 * Runs one form-filling task. It finds or creates the task record for the form named in the
 * arguments, then loads the working data and navigation history on a background thread. It then
 * builds a FormNavigator that renders pages into the task layout and calls back into this fragment
 * as its NavigationView. The two buttons drive navigatePrevious and navigateNext, which save data
 * and history after each move; reaching the end leads to submission and completion. Pause and
 * destroy persist the task. A lock and the destroyPending flag coordinate releasing the form when
 * the view goes before loading finishes.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvaro.business.FormRepository;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.forms.exceptions.InvalidBlockNameException;
import com.renvaro.business.forms.exceptions.InvalidValueException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.tasks.NavigationHistory;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.business.tasks.exceptions.FailedToLoadNavigationHistoryException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.controls.ActivityResultElement;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.controls.utils.SwitchableScrollView;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formitems.validators.FormValidationException;
import com.renvaro.forms.navigation.FormNavigator;
import com.renvaro.forms.navigation.LinearLayoutControlHost;
import com.renvaro.forms.navigation.NavigationEvent;
import com.renvaro.forms.navigation.NavigationState;
import com.renvaro.forms.navigation.NavigationView;
import com.renvaro.forms.navigation.StartEvent;
import com.renvaro.forms.structure.FormDefinition;
import com.renvaro.forms.structure.FormStructureBase;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.selfservice.tasks.WorkingTask;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends Fragment implements View.OnClickListener,
		NavigationView {
	private static final String TAG = TaskFragment.class.getSimpleName();

	/**
	 * Holds an activity result that arrived while no launching control was remembered, as after
	 * the fragment was recreated; showLoadResult replays it to the control whose id is in
	 * elementId.
	 */
	private class PendingResult {
		private int requestCode;
		private int resultCode;
		private Intent data;

		PendingResult(int requestCode, int resultCode,
				Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}

		int getRequestCode() {
			return requestCode;
		}

		int getResultCode() {
			return resultCode;
		}

		Intent getData() {
			return data;
		}
	}

	private FormDefinition formStructure;
	private LinearLayoutControlHost formRenderer;
	private FormNavigator navigator;
	private LinearLayout taskLayout;
	private LinearLayout statusLayout;
	private LinearLayout formLayout;
	private SwitchableScrollView scrollView;
	private TaskRecord task;
	/**
	 * Set once the task is completed or persisted with unload; while true, closeTask and
	 * persistTask skip saving, and onActivityResult clears it.
	 */
	private boolean taskClosed = false;
	/**
	 * The control that last launched an activity through startControlActivity; onActivityResult
	 * hands it the result directly.
	 */
	private ActivityResultElement currentElement;
	private PendingResult pendingResult;
	/**
	 * Id of the launching control restored from saved state, used after loading to find that
	 * control again.
	 */
	private String elementId;
	private Button leftNavButton;
	private Button rightNavButton;
	/**
	 * Set by releaseForm when the view is destroyed before the navigator exists; the loader checks
	 * it under the lock and releases the form itself.
	 */
	private boolean destroyPending = false;
	/**
	 * Guards formStructure, navigator disposal and destroyPending between the loader's background
	 * thread and the UI thread.
	 */
	private final Object lock = new Object();
	private NavigationState navigationHistory;
	private WorkingTask taskData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.log(LogLevel.Trace, "TaskFragment - onCreateView()");

		View view = inflater.inflate(R.layout.fragment_task, container, false);

		this.taskLayout = (LinearLayout) view
				.findViewById(R.id.task_layout);
		this.statusLayout = (LinearLayout) view
				.findViewById(R.id.task_status);
		this.formLayout = (LinearLayout) view.findViewById(R.id.task_form);

		this.scrollView = (SwitchableScrollView) view
				.findViewById(R.id.task_scroll_view);

		this.leftNavButton = (Button) view
				.findViewById(R.id.left_navigation_button);
		this.rightNavButton = (Button) view
				.findViewById(R.id.right_navigation_button);

		this.leftNavButton.setOnClickListener(this);
		this.rightNavButton.setOnClickListener(this);

		// Only a recreated fragment has a saved id; it pairs with a pendingResult delivered before
		// loading completes.
		if (savedInstanceState != null) {
			this.elementId = savedInstanceState.getString("elementId");
		}

		loadTask();

		return view;
	}

	/**
	 * If the application is not yet initialised, re-queues this same method through
	 * runAfterInitialised and returns, so TaskLoader only ever starts after initialisation.
	 */
	private void loadTask() {
		final Application application = (Application) Application
				.getInstance();

		if (!application.isInitialised()) {
			application.runAfterInitialised(getActivity(), new Runnable() {
				@Override
				public void run() {
					loadTask();
				}
			});

			return;
		}

		new TaskLoader().execute((Void) null);
	}

	/**
	 * Loads the task off the UI thread and shows the outcome on it; any exception during loading
	 * becomes a false result and the error dialog.
	 */
	private class TaskLoader extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return initializeTask(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showLoadResult(result);
		}

		/**
		 * Order matters: the script evaluator must be ready, the task found or created, the
		 * structure loaded with its saved data, and the history checked against the form version
		 * before the navigator is built from them.
		 */
		protected Boolean initializeTask(Void... params) {
			try {
				Application application = (Application) Application
						.getInstance();

				if (!application.getJavascriptContext().waitForReady()) {
					throw new IllegalStateException(
							"Javascript evaluator is not ready");
				}

				AuthSession credentials = CredentialsManager.getInstance()
						.getCurrentCredentials();

				// initialData is parsed only when the argument is non-empty; otherwise null is
				// passed on to createTaskFromJson.
				final String formName = getArguments().getString("formName");
				final org.json.JSONObject initialData = !StringUtils
						.isNullOrEmpty(getArguments().getString("initialData")) ? new org.json.JSONObject(
						getArguments().getString("initialData"))
						: null;

				// The first loaded task with the same form name is reused only when a user with a
				// non-empty name is signed in; otherwise it is abandoned and deleted so a fresh
				// one is created below. The loop stops at the first match either way.
				for (TaskRecord existingTask : application.getTaskManager()
						.getLoadedTasks()) {
					if (existingTask.getFormName() != null
							&& existingTask.getFormName().equals(formName)) {
						AppLog.log(LogLevel.Information,
								"Found task: "
										+ existingTask.getTaskId().toString());
						if (credentials != null
								&& !StringUtils.isNullOrEmpty(credentials.getName())) {
							task = existingTask;
						} else {
							existingTask.abandon();
							existingTask.delete();
						}
						break;
					}
				}

				// Still null when no match was found or the match was discarded.
				if (task == null) {
					task = application.getTaskManager().createTaskFromJson(
							FormRepository.getInstance()
									.getFormByName(formName).getId(),
							initialData);

					AppLog.log(LogLevel.Information,
							"Created task: " + task.getTaskId().toString());
				}

				// The element factory is created once, on the first load that finds it missing,
				// with the form elements package to scan.
				if (FormElementFactory.getInstance() == null) {
					List<String> elementPackageNames = new ArrayList<String>();
					elementPackageNames.add("com.renvaro.forms.formelements");

					FormElementFactory.initialize(getActivity(),
							elementPackageNames);
				}

				taskData = (WorkingTask) task.getPrimaryWorkingTask();
				formStructure = taskData.getFormStructure();
				formStructure.getMainBranch();
				// The stored data container is applied before the renderer and navigator read the
				// structure.
				formStructure.applyChange(taskData.loadDataContainer());

				formRenderer = new LinearLayoutControlHost(taskLayout,
						taskLayout.getWidth(), taskLayout.getHeight());

				// Throws when the stored history is not a NavigationState, which fails the whole
				// load.
				navigationHistory = getNavigationHistory(task);

				// Runs before setFormVersion below so it compares the recorded version with the
				// current one; run afterwards, the two would always match and a changed form would
				// keep its old history.
				notifyFormUpdated();

				navigationHistory.setFormVersion(formStructure.getVersion());
				navigationHistory.setFont(ControlBinding.Normal);

				FormStructureBase firstNode = formStructure.getStructure();

				// The navigator is only constructed here; start is called on the UI thread in
				// showLoadResult.
				navigator = new FormNavigator(TaskFragment.this,
						TaskFragment.this, firstNode, formRenderer,
						navigationHistory, false, null);

				// The view may have been destroyed while the task was loading
				synchronized (lock) {
					// If onDestroyView ran before the navigator existed, releaseForm only set the
					// flag; calling it again now commits the form and disposes the new navigator.
					if (destroyPending) {
						releaseForm();
					}
				}
			} catch (Exception ex) {
				AppLog.log(LogLevel.Error, ex);
				return false;
			}

			return true;
		}

		/**
		 * On success, starts the navigator to show the first page, replays any held activity
		 * result, then swaps the status view for the form. On failure, shows a non-cancellable
		 * error dialog whose OK returns home in a ViewerActivity or finishes any other activity.
		 */
		protected void showLoadResult(Boolean loaded) {
			try {
				if (loaded) {
					navigator.start();

					AppLog.log(LogLevel.Information,
							"displayFirstPage() executed");

					// Needs both the result held by onActivityResult and the id restored in
					// onCreateView; the held result is dropped even when no control with that id
					// is found.
					if (pendingResult != null && elementId != null) {
						ActivityResultElement currentRenderer = navigator
								.findControl(elementId);

						if (currentRenderer != null) {
							currentRenderer.onActivityResult(
									pendingResult.getRequestCode(),
									pendingResult.getResultCode(),
									pendingResult.getData());
						}

						pendingResult = null;
					}

					statusLayout.setVisibility(View.GONE);
					formLayout.setVisibility(View.VISIBLE);
				} else {
					final FragmentActivity activity = getActivity();
					// The activity may be gone by the time the background load finishes.
					if (FragmentUtils.isFragmentUnusable(activity)) {
						AppLog.log(LogLevel.Warning,
								"No activity for fragment, so not showing dialog for "
										+ getClass().getSimpleName());
						return;
					}

					final ContextThemeWrapper cw = new ContextThemeWrapper(
							activity, R.style.AlertDialogCustom);
					AlertDialog.Builder builder = new AlertDialog.Builder(cw);
					builder.setMessage(R.string.system_error)
							.setPositiveButton(
									R.string.dialog_ok_button_text,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											FragmentActivity activity = getActivity();
											if (FragmentUtils
													.isFragmentUnusable(activity)) {
												AppLog.log(LogLevel.Warning,
														"No activity for fragment, so aborting operation on "
																+ getClass()
																		.getSimpleName());
												return;
											}

											if (activity instanceof ViewerActivity) {
												((ViewerActivity) activity).showHome();
											} else {
												activity.finish();
											}
										}
									}).setCancelable(false);
					builder.show();
				}
			} catch (Exception e) {
				AppLog.log(LogLevel.Error, e);
			}

			// The destroy flag is checked again on the UI thread once the outcome has been shown.
			synchronized (lock) {
				if (destroyPending) {
					releaseForm();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		AppLog.log(LogLevel.Trace, "TaskFragment - onDestroyView()");

		releaseForm();

		super.onDestroyView();
	}

	/**
	 * Commits form changes once and nulls formStructure so later calls skip the commit. It
	 * disposes the navigator if one exists; otherwise it marks the destroy as pending for the
	 * loader.
	 */
	private void releaseForm() {
		synchronized (lock) {
			if (formStructure != null) {
				formStructure.commitChanges();
				formStructure = null;
			}

			if (navigator != null) {
				navigator.dispose();
			} else {
				destroyPending = true;
			}
		}
	}

	@Override
	public void notifyEnd(final NavigationEvent event) {
		String display = event.toString();

		AppLog.log(LogLevel.Information, "setNextButtonText(): " + display);

		if (!isAdded()) {
			AppLog.log(LogLevel.Information,
					"setNextButtonText() aborted because no activity yet");
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (event == NavigationEvent.Navigate) {
					rightNavButton.setText(getString(R.string.task_next));
					rightNavButton.setVisibility(View.VISIBLE);
				} else if (event == NavigationEvent.EndOfBranch) {
					rightNavButton.setText(getString(R.string.task_done));
					rightNavButton.setVisibility(View.VISIBLE);
				} else if (event == NavigationEvent.EndOfForm) {
					// When the form marks tasks as not submittable, the end of the form hides the
					// button, so the user has no finish action there.
					if (!formStructure.isTasksNotSubmittable()) {
						rightNavButton.setText(getString(R.string.task_finish));
						rightNavButton.setVisibility(View.VISIBLE);
					} else {
						rightNavButton.setVisibility(View.GONE);
					}
				} else if (event == NavigationEvent.EndOfGroup) {
					rightNavButton.setText(getString(R.string.task_done));
					rightNavButton.setVisibility(View.VISIBLE);
				} else if (event == NavigationEvent.EndOfReadOnlyForm) {
					rightNavButton.setText(getString(R.string.task_close));
					rightNavButton.setVisibility(View.VISIBLE);
				} else if (event == NavigationEvent.EndOfSubForm) {
					rightNavButton.setText(getString(R.string.task_done));
					rightNavButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void notifyStart(final StartEvent event) {
		String display = event.toString();

		AppLog.log(LogLevel.Information, "setPreviousButtonText(): " + display);

		if (!isAdded()) {
			AppLog.log(LogLevel.Information,
					"setNextButtonText() aborted because no activity yet");
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (event == StartEvent.StartOfForm) {
					leftNavButton.setText("");
					leftNavButton.setVisibility(View.GONE);
				} else {
					if (leftNavButton.getVisibility() == View.GONE) {
						leftNavButton.setVisibility(View.VISIBLE);
					}

					leftNavButton.setText("Previous");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) Application
					.getInstance().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception ex) {
		}

		if (view == leftNavButton) {
			navigatePrevious();
		} else if (view == rightNavButton) {
			navigateNext();
		}
	}

	/**
	 * Acts only when a non-empty page history exists. Example: the history was recorded at version
	 * 3 and the form is now version 4, so pages are cleared, the version is set to 4 and a dialog
	 * tells the user the form changed. The dialog is posted to the UI thread because the loader
	 * calls this from its background thread.
	 */
	public void notifyFormUpdated() {
		if (navigationHistory != null && !navigationHistory.isPageStackEmpty()) {
			int recordedVersion = navigationHistory.getFormVersion();
			final int currentVersion = formStructure.getVersion();

			// The form version differs from the one the history was recorded
			// against, so the history is cleared.
			if (recordedVersion != currentVersion) {
				navigationHistory.clearPages();
				navigationHistory.setFormVersion(currentVersion);

				final FragmentActivity activity = getActivity();
				if (FragmentUtils.isFragmentUnusable(activity)) {
					AppLog.log(LogLevel.Warning,
							"No activity for fragment, so aborting operation on "
									+ getClass().getSimpleName());
					return;
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final ContextThemeWrapper cw = new ContextThemeWrapper(
								activity, R.style.AlertDialogCustom);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								cw);
						builder.setMessage(
								R.string.form_updated_in_refdata_msg)
								.setPositiveButton(
										R.string.dialog_ok_button_text, null)
								.setCancelable(false);
						builder.show();
					}
				});
			}
		}
	}

	/**
	 * Moves back a page and scrolls to the top, then saves the working data and history. An
	 * invalid value shows a dialog and skips the save; other errors are only logged.
	 */
	public void navigatePrevious() {
		try {
			if (navigator != null) {
				try {
					navigator.movePrevious();
					getScrollView().scrollTo(0, 0);

					taskData.save();

					storeHistory();
				} catch (InvalidValueException ex) {
					final ContextThemeWrapper cw = new ContextThemeWrapper(
							getActivity(), R.style.AlertDialogCustom);
					AlertDialog.Builder builder = new AlertDialog.Builder(cw);
					builder.setTitle(R.string.task_invalid_value)
							.setMessage(ex.getMessage())
							.setPositiveButton(R.string.dialog_ok_button_text,
									null).setCancelable(false);

					builder.show();
				}
			}
		} catch (Exception e) {
			AppLog.log(LogLevel.Error, e);
		}
	}

	/**
	 * A validation failure lists the errors and leaves pageProcessed false, so nothing is saved.
	 * Invalid values and block name errors show a dialog and return. moveNext returning false
	 * marks the end, which leads to the completion confirmation instead of a save.
	 */
	public void navigateNext() {
		try {
			if (navigator != null) {
				boolean atEnd = false;
				boolean pageProcessed = false;

				try {
					atEnd = !navigator.moveNext();
					getScrollView().scrollTo(0, 0);
					pageProcessed = true;
				} catch (FormValidationException ex) {
					showValidationErrors(ex.getErrors(), false);
				} catch (InvalidValueException ex) {
					final ContextThemeWrapper cw = new ContextThemeWrapper(
							getActivity(), R.style.AlertDialogCustom);
					AlertDialog.Builder builder = new AlertDialog.Builder(cw);
					builder.setTitle(R.string.task_invalid_value)
							.setMessage(ex.getMessage())
							.setPositiveButton(R.string.dialog_ok_button_text,
									null).setCancelable(false);

					builder.show();

					return;
				} catch (InvalidBlockNameException ex) {
					final ContextThemeWrapper cw = new ContextThemeWrapper(
							getActivity(), R.style.AlertDialogCustom);
					AlertDialog.Builder builder = new AlertDialog.Builder(cw);
					builder.setTitle(R.string.task_navigation_error_message)
							.setMessage(ex.getMessage())
							.setPositiveButton(R.string.dialog_ok_button_text,
									null).setCancelable(false);

					builder.show();

					return;
				}

				if (atEnd) {
					showCompleteConfirmation();
				} else if (pageProcessed) {
					taskData.save();

					storeHistory();
				}
			}
		} catch (Exception e) {
			AppLog.log(LogLevel.Error, e);
		}
	}

	/**
	 * Uses the form's custom completion message when the form asks for one, otherwise the default
	 * string. OK submits the working task through the task manager and then completes it; Cancel
	 * leaves the task open.
	 */
	private void showCompleteConfirmation() {
		final FragmentActivity activity = getActivity();
		final Application instance = (Application) Application.getInstance();
		final ContextThemeWrapper cw = new ContextThemeWrapper(activity,
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(cw);
		final String defaultCompletionMessage = this
				.getString(R.string.task_confirm_complete_task);
		final String completionMessage = formStructure
				.isUseCustomCompletionMessage() ? formStructure
				.getCustomCompletionMessage() : defaultCompletionMessage;

		builder.setTitle(R.string.task_complete)
				.setMessage(completionMessage)
				.setPositiveButton(R.string.dialog_ok_button_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								instance.getTaskManager().submitWorkingTask(
										taskData);
								completeTask();
							}
						})
				.setNegativeButton(R.string.dialog_cancel_button_text, null)
				.setCancelable(false);

		builder.show();
	}

	/**
	 * Marks the task complete, unloads its data and sets taskClosed so the onPause and onDestroy
	 * that follow do not save it again. It then leaves the screen. A ViewerActivity launched with
	 * a FormType extra finishes; without that extra it opens the argument's form category when
	 * non-empty, or home. Any other activity finishes.
	 */
	private void completeTask() {
		try {
			task.complete();
			taskData.unloadDataContainer();

			taskClosed = true;

			FragmentActivity activity = getActivity();
			if (FragmentUtils.isFragmentUnusable(activity)) {
				AppLog.log(LogLevel.Warning,
						"No activity for fragment, so aborting operation on "
								+ getClass().getSimpleName());
				return;
			}

			if (activity instanceof ViewerActivity) {
				final Intent intent = activity.getIntent();
				if (intent != null && intent.hasExtra("FormType")) {
					activity.finish();
				} else {
					String formCategory = this.getFormCategory();
					if (formCategory != null && !formCategory.equals("")) {
						((ViewerActivity) activity).openFormCategory(this.getFormCategory());
					} else {
						((ViewerActivity) activity).showHome();
					}
				}
			} else {
				activity.finish();
			}
		} catch (Exception e) {
			// The exception goes to Crashlytics only when the setting is explicitly true, with
			// null counting as off; it is then logged and shown with its message if an activity
			// remains.
			Boolean sendCrashReports = Settings.Defaults
					.getCrashReportsEnabled();
			if (sendCrashReports != null && sendCrashReports) {
				com.crashlytics.android.Crashlytics.logException(e);
			}
			Context context = Application.getAppContext();
			Activity activity = getActivity();
			final String message = context.getResources().getString(
					R.string.task_completion_failed);
			AppLog.logError(e, message);
			if (activity != null) {
				final ContextThemeWrapper cw = new ContextThemeWrapper(
						activity, R.style.AlertDialogCustom);
				AlertDialog.Builder builder = new AlertDialog.Builder(cw);
				builder.setTitle(R.string.task_completion_failed)
						.setMessage(
								activity.getString(R.string.task_failed_to_complete_task) + " "
										+ e.getMessage())
						.setPositiveButton(R.string.dialog_ok_button_text,
								null).setCancelable(false);
				builder.show();
			}
		}
	}

	/**
	 * Saves without unloading, so the data stays loaded for when the fragment resumes.
	 */
	@Override
	public void onPause() {
		AppLog.log(LogLevel.Trace, "TaskFragment - onPause()");

		closeTask(false);

		super.onPause();
	}

	/**
	 * Saves and also unloads the data container.
	 */
	@Override
	public void onDestroy() {
		AppLog.log(LogLevel.Trace, "TaskFragment - onDestroy()");

		closeTask(true);

		super.onDestroy();
	}

	/**
	 * Does nothing once the task is closed or when none was loaded. The focused control's value is
	 * stored first so the save includes it. Invalid values or failed validation silently skip the
	 * save; other errors are logged.
	 */
	private void closeTask(boolean unload) {
		if (!taskClosed && task != null) {
			try {
				if (navigator != null) {
					navigator.saveFocusedValue();
				}

				persistTask(unload);

				AppLog.log(LogLevel.Information,
						String.format("Closed task '%1$s'", task.getName()));
			} catch (InvalidValueException e) {
			} catch (FormValidationException e) {
			} catch (Exception ex) {
				ex.printStackTrace();

				AppLog.logError(ex,
						"An error occurred trying to save the task data");
			}
		}
	}

	/**
	 * Data, name and history are saved only while the task is open, data exists and someone is
	 * signed in. taskClosed takes the unload flag, so onPause leaves it open. With unload true the
	 * data container is unloaded even when nobody is signed in.
	 */
	public void persistTask(boolean unload)
			throws UnknownFormException, FailedToSaveTaskException,
			FailedToStoreNavigationHistoryException, IOException {
		AuthSession credentials = CredentialsManager.getInstance()
				.getCurrentCredentials();
		if (!taskClosed && taskData != null && credentials != null) {
			taskData.save();
			task.refreshName();

			storeHistory();

			taskClosed = unload;
		}

		if (unload && taskData != null) {
			taskData.unloadDataContainer();
		}
	}

	/**
	 * Joins the errors as caption and message, one per line with no trailing newline; for example,
	 * two errors give "A: x\nB: y". Returns early when not attached.
	 */
	private void showValidationErrors(List<ElementValidationError> errors,
			boolean partial) {
		if (!isAdded()) {
			AppLog.log(LogLevel.Information,
					"showValidationErrors() aborted because no activity yet");
			return;
		}

		StringBuilder sb = new StringBuilder();

		int i = 0;

		for (ElementValidationError error : errors) {
			sb.append(error.getCaption() + ": " + error.getMessage());

			i++;

			if (i != errors.size()) {
				sb.append("\n");
			}
		}

		final ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(),
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(cw);
		builder.setTitle("One or more validation errors have occurred")
				.setMessage(sb.toString())
				.setPositiveButton(R.string.dialog_ok_button_text, null)
				.setCancelable(false);
		builder.show();
	}

	/**
	 * Saves the working data before handing over to another activity, logging any failure, and
	 * remembers the launching control for onActivityResult.
	 */
	@Override
	public void startControlActivity(ActivityResultElement activityView,
			Intent intent, int requestCode) {
		try {
			taskData.save();
		} catch (Exception e) {
			AppLog.log(LogLevel.Error, e);
		}

		this.currentElement = activityView;

		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Clears taskClosed so later pauses save again. The result goes straight to the remembered
	 * control; after recreation currentElement is null, so the result is held for showLoadResult
	 * instead.
	 */
	@Override
	public void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		this.taskClosed = false;

		if (currentElement != null) {
			currentElement.onActivityResult(requestCode, resultCode, data);
		} else {
			this.pendingResult = new PendingResult(requestCode, resultCode,
					data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the launching control's id so a recreated fragment can route a held result to it.
		if (currentElement != null) {
			outState.putString("elementId", currentElement.getElementId());
		}
	}

	public String getFormCategory() {
		return this.getArguments().getString("formCategory");
	}

	@Override
	public SwitchableScrollView getScrollView() {
		return scrollView;
	}

	/**
	 * Cancels only when the navigator has a child level open and returns whether it did.
	 */
	public boolean navigateBack() {
		boolean moved = false;

		if (navigator != null && navigator.hasChild()) {
			navigator.cancel();
			moved = true;
		}

		return moved;
	}

	@Override
	public void storeHistory()
			throws FailedToStoreNavigationHistoryException {
		task.setHistory(navigationHistory);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		// The home action is reported as handled even when navigateBack had nothing to cancel.
		case android.R.id.home:
			handled = true;
			navigateBack();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Rejects any other NavigationHistory type, since the navigator and the version check need a
	 * NavigationState.
	 */
	private NavigationState getNavigationHistory(TaskRecord task)
			throws FailedToLoadNavigationHistoryException {
		NavigationHistory history = task.getHistory();

		if (!(history instanceof NavigationState)) {
			throw new FailedToLoadNavigationHistoryException(
					"Navigation history is of unexpected type");
		}

		return (NavigationState) history;
	}
}
