package com.renvaro.selfservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The device side of starting and binding the app's own services, which Robolectric only records: as on a
 * device, a service named by the intent is created once on the main thread, started services get
 * onStartCommand, and bound services hand their binder to the connection.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceHost extends ShadowContextImpl {

    private static final Map<String, Service> services = new HashMap<String, Service>();

    /** Forgets the services of the test before. */
    public static synchronized void reset() {
        services.clear();
    }

    @Implementation
    @Override
    protected ComponentName startService(final Intent intent) {
        super.startService(intent);
        post(new Runnable() {
            @Override
            public void run() {
                service(intent).onStartCommand(intent, 0, 1);
            }
        });
        return intent.getComponent();
    }

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        post(new Runnable() {
            @Override
            public void run() {
                IBinder binder = service(intent).onBind(intent);
                connection.onServiceConnected(intent.getComponent(), binder);
            }
        });
        return true;
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            try {
                ServiceController<? extends Service> controller = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(name), intent);
                service = controller.create().get();
            } catch (ClassNotFoundException ex) {
                throw new IllegalArgumentException(ex);
            }
            services.put(name, service);
        }
        return service;
    }
}
