/*
 * Shows a button that sends a form's request message to the task queue and reflects the outcome in
 * its text, colour and enabled state. A click, or showing the element when auto-send applies,
 * calls sendRequest. That method opens a progress dialog and submits the request from a background
 * thread. The queue's callback then applies the returned data to the item's data container and
 * refreshes the button. pendingRequest, progressDialog and sendInProgress are shared between the
 * UI thread, the submitting thread and the callback, with the first two guarded by lock, and
 * hiding the element cancels any pending request.
 */
package com.renvaro.forms.formelements;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.resources.R;
import com.renvaro.business.requests.TaskRequest;
import com.renvaro.business.tasks.QueueWorker;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.controls.ControlMarker;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlButtonListener;
import com.renvaro.forms.controls.utils.FragmentUtils;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.ElementValidator;
import com.renvaro.forms.formelements.utils.ItemUpdater;
import com.renvaro.forms.formelements.utils.ValueResolver;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.formitems.RequestFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskData;

import java.util.Collection;

import org.joda.time.DateTime;

@FormElementType(name = "RequestButton")
public class RequestButtonElement extends RequestButtonFormElementBase
        implements PropertyChangedListener,
                   FormControlButtonListener,
                   FormItemHolder,
                   DataElement,
                   IElementWithValidation{

    /**
     * Helpers that bind this element to a data container and run validation on its behalf.
     */
    private ItemUpdater<RequestButtonElement> dataContainerHelper = new ItemUpdater<>();
    private ElementValidator<RequestButtonElement> validationHelper = new ElementValidator<>();
    private RequestFormItem requestItem;
    private ButtonControl buttonControl;
    /**
     * True from the start of a send until the callback finishes or submission fails; while it is
     * set, item SentAt and Succeeded changes do not refresh the button.
     */
    private boolean sendInProgress;
    /**
     * Request handle returned by the task queue; it is cleared by the callback, by hide after
     * cancelling, or after a failed submission.
     */
    private TaskRequest pendingRequest;
    private ProgressDialog progressDialog;
    // Guards pendingRequest and progressDialog across the UI, worker and callback threads
    private Object lock = new Object();

    public RequestButtonElement(Block block)
    {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType(){
        return ButtonControl.class;
    }

    @Override
    public ButtonControl getControl()
    {
        return buttonControl;
    }

    /**
     * Keeps only the control; the binding is not stored.
     */
    @Override
    public void setControl(FormElement value, ControlBinding binding) {
            if(!(value instanceof ButtonControl))
            {
                throw new IllegalArgumentException("The control is not of the expected type");
            }
            buttonControl = (ButtonControl)value;
            prepareControl();
    }

    @Override
    public void prepareControl()
    {
        super.prepareControl();
    }

    @Override
    public void clearControl(){
        requestItem.unregisterPropertyChangedListener(this);
        buttonControl.removeButtonClickedListener(this);
        buttonControl = null;
    }

    @Override
    public void show()
    {
        checkControl();
        updateButton();
        requestItem.registerPropertyChangedListener(this);
        buttonControl.addButtonClickedListener(this);
        buttonControl.show();
        // Auto-send fires when the item has never been sent successfully, or on every show when
        // sending is neither once-only nor single-use. Example: an item that already succeeded
        // with auto-send once-only set is not sent again.
        if(isAutoSend()){
            if(
                !requestItem.hasBeenSentSuccessfully() || (!isAutoSendOnceOnly() && !requestItem.isSingleUse())
            )
            sendRequest();
        }
    }

    /**
     * All control updates are posted to the main thread, and the text and colour are chosen when
     * the task runs, from the item's state at that time.
     */
    private void updateButton(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String text;
                String colour;
                // Before a send, or while its outcome is still null, the caption and normal colour
                // are used.
                if (!requestItem.isSent() || requestItem.isSucceeded() == null) {
                    text = ValueResolver.resolve(getRootItem(),
                            getId(),
                            "Caption",
                            getCaption());
                    colour = getColour();
                } else {
                    // Success and failure each pick their own resolved text and colour.
                    if (requestItem.isSucceeded()) {
                        text = ValueResolver.resolve(getRootItem(),
                                getId(), "Success Text",
                                getSuccessText());

                        // Fall back to the caption when no success text resolves
                        if(StringUtils.isNullOrEmpty(text)){
                            text = ValueResolver.resolve(getRootItem(),
                                    getId(),
                                    "Caption",
                                    getCaption());
                        }

                        colour = getSuccessColour();
                    } else {
                        text = ValueResolver.resolve(getRootItem(),
                                getId(), "Failed Text",
                                getFailedText());
                        if(StringUtils.isNullOrEmpty(text)){
                            text = ValueResolver.resolve(getRootItem(),
                                    getId(),
                                    "Caption",
                                    getCaption());
                        }
                        colour = getFailedColour();
                    }
                }
                // buttonControl may have been cleared after this task was posted; the button stays
                // disabled once a single-use request has succeeded.
                if (buttonControl != null) {
                    buttonControl.setText(text);
                    buttonControl.setColour(colour);
                    buttonControl.setEnabled(isEnabled() && canSendAgain());
                }
            }
        });
    }

    @Override
    public void hide()
    {
        checkControl();
        buttonControl.hide();
        // Cancelling under lock means a callback arriving later finds pendingRequest null and does
        // nothing.
        synchronized(lock){
            if(pendingRequest != null){
                if(progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                pendingRequest.cancel();
                pendingRequest = null;
            }
        }
    }

    @Override
    public FormItem getItem() {
        return requestItem;
    }

    @Override
    public void setItem(FormItem value)
    {
        if(!(value instanceof RequestFormItem))
        {
            throw new IllegalArgumentException("RequestButtonElement expects a request form item");
        }
        requestItem = (RequestFormItem)value;
    }

    /**
     * The button writes no value to its item on save.
     */
    @Override
    public void saveValue() { }

    @Override
    public void validate(Collection<ElementValidationError> validationErrors){

        validationHelper.validateElement(this, validationErrors);
    }

    /**
     * success and failed are both false while the outcome is null. Colour and text changes are
     * therefore applied live only once a result exists, and only the ones that match that result.
     */
    @Override
    protected void onElementPropertyChanged(final String propName) {
        if (buttonControl != null) {
            final boolean success = (requestItem.isSucceeded() == null || !requestItem.isSucceeded()) ? false : true;
            final boolean failed = (requestItem.isSucceeded() == null || requestItem.isSucceeded()) ? false : true;
            if (success && "SuccessColour".equals(propName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (buttonControl != null) {
                            buttonControl.setColour(getSuccessColour());
                        }
                    }
                });
            }
            else if (failed && "FailedColour".equals(propName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (buttonControl != null) {
                            buttonControl.setColour(getFailedColour());
                        }
                    }
                });
            }
            else if (success && "SuccessText".equals(propName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (buttonControl != null) {
                            buttonControl.setText(getSuccessText());
                        }
                    }
                });
            }
            else if (failed && "FailedText".equals(propName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (buttonControl != null) {
                            buttonControl.setText(getFailedText());
                        }
                    }
                });
            }
        }
        super.onElementPropertyChanged(propName);
    }

    /**
     * False only for a single-use request that has succeeded. Example: a single-use request whose
     * outcome is null or false still allows another send.
     */
    private boolean canSendAgain(){
        return !requestItem.isSingleUse() || requestItem.isSucceeded() == null|| !requestItem.isSucceeded();
    }

    /**
     * Changes to SentAt and Succeeded during a send are left to the send path, which refreshes the
     * button itself when done.
     */
    @Override
    protected void onItemPropertyChanged(String propName) {
        if("IsSingleUse".equals(propName)){
            updateButton();
        }
        else if("SentAt".equals(propName) ||
                "Succeeded".equals(propName)){
            if(!sendInProgress){
                updateButton();
            }
        }
    }

    /**
     * Checks again because the enabled state is applied by a posted task and may lag behind the
     * item.
     */
    @Override
    public void onFormControlButtonClicked(ControlMarker button, Context context) {
        if(canSendAgain()) {
            sendRequest();
        }
    }

    @Override
    public boolean isReadyForValidation() {
        // Validation applies only while the button is enabled.
        return isEnabled();
    }

    /**
     * final so subclasses cannot change how the item is attached to or refreshed from a data
     * container.
     */
    @Override
    public final void setFormDataContainer(DataContainer container) {
        dataContainerHelper.setItemFromContainer(this,container);
    }



    @Override
    public final void clearFormDataContainer() {
        dataContainerHelper.refreshItem(this);
    }

    /**
     * Must be called on a thread with a looper, because the Handler created here posts the failure
     * alert back to it; show and the click callback are the callers.
     */
    private void sendRequest(){
        final FragmentActivity fragmentActivity = buttonControl.getFragmentActivity();
        // Returning here, before sendInProgress is set and the dialog opens, leaves no state to
        // undo.
        if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
            AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }
        sendInProgress = true;
        // The prompt text is resolved through ValueResolver with the element's id, the same way
        // the button texts are.
        final ProgressDialog dialog = DialogUtils.showProgressDialog(
                fragmentActivity,
                null,
                ValueResolver.resolve(getRootItem(), getId(),
                "PromptText", getPromptText()));
        final Handler handler = new Handler();
        // Runs when the queue finishes the request; it does nothing further if the request was
        // cancelled or the activity is gone or finishing.
        final QueueWorker callback = new QueueWorker()
        {
            @Override
            public void process()
            {
                boolean success = false;
                TaskData result = null;
                // Taking the result and clearing pendingRequest together under lock stops hide
                // from cancelling a request whose result has already been consumed.
                synchronized (lock) {
                    if (pendingRequest != null && !pendingRequest.isCancelled()) {
                        result = pendingRequest.getResult();
                        pendingRequest = null;
                        success = true;
                    }
                }
                // Once the result has been taken, an unusable or finishing activity drops it
                // without marking the item.
                FragmentActivity activity = buttonControl.getFragmentActivity();
                if (FragmentUtils.isFragmentUnusable(activity)) {
                    AppLog.log(LogLevel.Warning, "No activity for fragment, so aborting operation on " + RequestButtonElement.this.getClass().getSimpleName());
                    return;
                }
                if (activity != null && activity.isFinishing()) {
                    AppLog.log(LogLevel.Information, "Fragment already destroyed, so aborting operation on " + RequestButtonElement.this.getClass().getSimpleName());
                    return;
                }
                // Succeeded is set before sendInProgress is cleared, so onItemPropertyChanged
                // ignores that change and the explicit updateButton below refreshes the button. A
                // failure while applying the server data flips the outcome to false.
                if (success) {
                    requestItem.setSucceeded(true);
                    try {
                        requestItem.getDataContainer().applyServerData(result);
                    } catch (Exception e) {
                        AppLog.logError("Exception in request", e);
                        requestItem.setSucceeded(false);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    updateButton();
                    sendInProgress = false;
                }
            }
        };
        // Submission runs off the calling thread; SentAt is recorded first, and the same time is
        // passed with the request.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                DateTime sentAt = DateTime.now();
                requestItem.setSentAt(sentAt);
                try
                {
                    // pendingRequest is assigned inside the same lock the callback takes, so a
                    // callback on another thread waits for this block and then sees the handle.
                    synchronized (lock){
                        progressDialog = dialog;
                        pendingRequest = TaskEventManager.Instance.submitEventAsync(requestItem.getMessageName(),
                            requestItem.getDataContainer().getBusinessContainer(),
                            requestItem.getFormData(),
                            DataFormat.Xml, sentAt, callback);
                    }
                }
                catch (Throwable ex)
                {
                    // Any failure to submit marks the request failed and ends the send at once,
                    // then posts the alert and dialog cleanup to the handler's thread.
                    requestItem.setSucceeded(false);
                    sendInProgress = false;
                    updateButton();
                    final String message = AppContext.get().getString(R.string.failed_to_send_request);
                    final String title = AppContext.get().getString(R.string.failed_to_send_request_title);
                    AppLog.log(LogLevel.Error, message);
                    AppLog.logError(ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final FragmentActivity fragmentActivity = buttonControl.getFragmentActivity();
                            if (FragmentUtils.isFragmentUnusable(fragmentActivity)) {
                                AppLog.log(LogLevel.Warning, "No activity for fragment, so partially aborting operation on " + RequestButtonElement.class.getSimpleName());
                                return;
                            }
                            if (fragmentActivity != null && fragmentActivity.isFinishing()) {
                                AppLog
                                        .log(LogLevel.Information, "Fragment already destroyed, so aborting operation on " + RequestButtonElement.this.getClass().getSimpleName());
                                return;
                            }
                            // Clears both shared fields so a later hide has nothing to cancel.
                            synchronized (lock){
                                dialog.dismiss();
                                progressDialog = null;
                                pendingRequest = null;
                            }
                            DialogUtils.showAlertDialog(fragmentActivity, message, title, null);
                        }
                    });
                }
            }
        });
        t.start();
    }
}
