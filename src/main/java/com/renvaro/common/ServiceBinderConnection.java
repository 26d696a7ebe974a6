package com.renvaro.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A service connection that connects and is later able to return the underlying bound
 * service binder reference.
 *
 * @param <TBinder> - The binder class that is later used to retrieve an instance of the
 *                  {@link  TBinder}.
 */
@SuppressWarnings("unchecked")
public class ServiceBinderConnection<TBinder extends IBinder> implements ServiceConnection {
    private final ConnectionListener listener;
    private TBinder binder;

    public ServiceBinderConnection(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Unchecked cast, so a binder of another type fails only where TBinder is used. The binder
        // is stored before notifying, so listeners can call getBinder.
        this.binder = (TBinder) service;
        this.listener.onStateChanged(new Event<ConnectionStatus>(this, ConnectionStatus.Connected));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The binder is cleared before the Disconnected event, so listeners already see null from
        // getBinder.
        this.binder = null;
        this.listener.onStateChanged(new Event<ConnectionStatus>(this, ConnectionStatus.Disconnected));
    }

    /**
     * Gets the binder instance. This will only be populated once the service has been connected
     * otherwise it will be {@code null}
     *
     * @return - The binder instance
     */
    public TBinder getBinder() {
        return binder;
    }

    public enum ConnectionStatus {
        Disconnected,
        Connected
    }

    public interface ConnectionListener {
        void onStateChanged(Event<ConnectionStatus> stateChangedEvent);
    }
}
