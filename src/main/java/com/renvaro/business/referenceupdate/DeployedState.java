/*
 * Final state of the update. It removes the download directory, verifies the reference data and
 * refreshes the working directory when the check passes. It then sets a closing description. Each
 * description change is pushed to registered listeners as a Description property event, so a UI
 * can follow progress inside this single step. applyResult turns a result that is still NotSet
 * into Succeeded.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.FileUtils;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionResult;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

public class DeployedState extends ThrowableState implements Observable
{
    /**
     * Stays null when the no-argument constructor is used, which process treats as nothing having
     * been deployed.
     */
    private Collection<InstructionResult> updates;
    private ChangeDispatcher changeListeners = new ChangeDispatcher();
    /**
     * Initial text shown before process begins, matching the first step process performs.
     */
    private String description = AppContext.get().getString(R.string.business_removing_old_files);

    public DeployedState()
    {
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener)
    {
        changeListeners.addListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener)
    {
        changeListeners.removeListener(listener);
    }

    public DeployedState(Collection<InstructionResult> updates)
    {
        this();
        this.updates = updates;
    }

    @Override
    public boolean process(UpdateContext context)
    {
        // Downloads are removed when nothing was deployed or when UpdateContext reports a
        // successful deploy. Otherwise they stay on disk.
        if (updates == null)
        {
            deleteDownloadDirectory(context);
        }
        else if (UpdateContext.isDeploySuccessful())
        {
            deleteDownloadDirectory(context);
        }
        setDescription(R.string.business_verifying_integrity);
        // The working directory is refreshed only when the integrity check passes. An IOException
        // from the refresh is printed and processing carries on to the final description.
        if (ReferenceDataChecker.checkIntegrity())
        {
            try
            {
                ReferenceDataChecker.refreshWorkingDirectory();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The same null check as above picks the final message: nothing deployed means every file
        // was already current.
        if (updates == null)
        {
            setDescription(R.string.business_all_files_up_to_date);
        }
        else
        {
            setDescription(R.string.business_deployed);
        }
        return super.process(context);
    }

    @Override
    public void applyResult(UpdateResult result)
    {
        // An existing result code is kept, so only a NotSet code becomes Succeeded. The message is
        // replaced in every case.
        if (result.getResultCode() == UpdateResultCode.NotSet)
            result.setResultCode(UpdateResultCode.Succeeded);

        result.setMessage(AppContext.get().getString(R.string.business_update_succeeded));
    }

    /**
     * A failure sets FailedState on the context but does not stop process, which still runs the
     * integrity check and updates the description afterwards.
     */
    private void deleteDownloadDirectory(UpdateContext context)
    {
        try
        {
            File directory = UpdateContext.getDownloadDirectory();
            if (directory.exists())
            {
                AppLog.log("ReferenceUpdate.DeployedState", LogLevel.Trace,
                        AppContext.get().getString(R.string.business_deleting_download_directory));
                // FileUtils.delete reports failure by returning false. Throwing here routes that
                // case into the same catch as any thrown error.
                if (!FileUtils.delete(directory, true))
                    throw new FileNotFoundException();
            }
        }
        catch (Throwable e)
        {
            AppLog.log("ReferenceUpdate.DeployedState", LogLevel.Error,
                    AppContext.get().getString(R.string.business_delete_download_directory_failed));
            context.setState(new FailedState(R.string.business_delete_download_directory_failed, e, this));
        }
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    private void setDescription(int id)
    {
        String newDescription = AppContext.get().getString(id);
        if (newDescription != description)
        {
            String oldDescription = description;
            description = newDescription;
            firePropertyChanged("Description", oldDescription, newDescription);
        }
    }

    private void firePropertyChanged(String propertyName, Object oldValue, Object newValue)
    {
        // The event object is built only when someone is listening.
        if (changeListeners.hasListeners())
        {
            PropertyChangeEvent propertyChangeEvent =
                    new PropertyChangeEvent(this, propertyName, oldValue, newValue);
            changeListeners.fire(propertyChangeEvent);
        }
    }
}
