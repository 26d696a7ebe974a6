package com.renvaro.business.referenceupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.common.Event;
import com.renvaro.business.FormsListener;
import com.renvaro.business.ValidationState;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.notifications.NotificationHelper;
import com.renvaro.business.notifications.ReferenceUpdateFailedNotification;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

/**
 * Service that runs the reference data updates
 */
public class ReferenceUpdateService extends Service implements FormsListener, ReferenceUpdateListener, ResultListener
{
    /** Holds the manager that controls when reference data updates occur */
    private final ReferenceUpdateScheduler updateManager;
    /** Holds the binder for local accessing of this service */
    private final ReferenceUpdateBinder binder;

    /**
     * Creates a new ReferenceUpdateService, defaults all the fields
     */
    public ReferenceUpdateService()
    {
        AppLog.log("ReferenceUpdate.Service", LogLevel.Information, "*** Creating Reference Update Service ***");
        
        // Created in the constructor, so the scheduler exists before onCreate registers this
        // service with it.
        this.updateManager = new ReferenceUpdateScheduler();
        this.binder = new ReferenceUpdateBinder(this);
    }

    @Override
    public void onCreate()
    {
        AppLog.log("ReferenceUpdate.Service", LogLevel.Information, "*** Starting Reference Update Service ***");
        
        // These registrations are undone one for one in onDestroy; keep both in step so a
        // destroyed service gets no callbacks.
        this.updateManager.addListener(this);
        this.updateManager.addObserver(this);
        CredentialsManager.getInstance().addStateListener(this);

        super.onCreate();
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
        AppLog.log("ReferenceUpdate.Service", LogLevel.Information, "*** Unbinding to Reference Update Service ***");
        
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        AppLog.log("ReferenceUpdate.Service", LogLevel.Information, "*** Stopping Reference Update Service ***");
        
        this.updateManager.removeListener(this);
        this.updateManager.removeObserver(this);
        CredentialsManager.getInstance().removeStateListener(this);
        
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        AppLog.log("ReferenceUpdate.Service", LogLevel.Information, "*** Binding to Reference Update Service ***");
        
        return binder;
    }

    /**
     * Starts the reference data update process
     */
    public void startUpdate()
    {
        this.updateManager.startUpdate();
    }

    @Override
    public void onStatusChanged(Event<UpdateProgress> sender)
    {
    }

    @Override
    public void onResult(UpdateResult result)
    {
        // The in-progress notification is cancelled for every result. The failure notification is
        // shown for any code except Succeeded and NotSet.
        AppLog.log("ReferenceUpdate.Service", LogLevel.Information, "*** Reference Update Completed ***");
        
        // Clear the in progress notification if required
        NotificationHelper.cancel(65281);

        // If we failed then add the failed notification
        if (result.getResultCode() != UpdateResultCode.Succeeded && result.getResultCode() != UpdateResultCode.NotSet)
        {
            NotificationHelper.show(65280, new ReferenceUpdateFailedNotification(this));
        }
    }

    /**
     * Adds a listener to the update progress
     * @param listener The listener to add
     */
    public void addUpdateListener(ResultListener listener)
    {
        // Update listeners are scheduler observers, while completion listeners are scheduler
        // listeners.
        this.updateManager.addObserver(listener);
    }

    /**
     * Removes a listener from the update progress
     * @param listener The listener to remove
     */
    public void removeUpdateListener(ResultListener listener)
    {
        this.updateManager.removeObserver(listener);
    }

    /**
     * Adds a listener to the update completion
     * @param listener The listener to add
     */
    public void addCompletionListener(ReferenceUpdateListener listener)
    {
        this.updateManager.addListener(listener);
    }

    /**
     * Removes a listener from the update completion
     * @param listener The listener to remove
     */
    public void removeCompletionListener(ReferenceUpdateListener listener)
    {
        this.updateManager.removeListener(listener);
    }

    /**
     * Adds an update rule
     * @param rule The rule to add
     */
    public void addRule(UpdateFileChecker rule)
    {
        this.updateManager.addRule(rule);
    }

    /**
     * Forcibly starts a reference update for the Form's reference data
     */
    public void refreshReferenceData()
    {
        // The rules are invalidated first so the update runs even if the data was judged current.
        this.updateManager.getUpdateRules().invalidate();
        this.updateManager.startUpdate();
    }

    /** {@inheritDoc} */
    @Override
    public void onCredentialStateChanged(ValidationState state)
    {
        // Starts only when the credentials are valid, a discovery service is enabled and a
        // previous user is known; any other state leaves updates alone.
        if
        (
            state == ValidationState.Valid 
            && DiscoveryServices.hasEnabledService()
            && CredentialsManager.getInstance().hasLastUser()
        )
        {
            startUpdate();
        }
    }
}
