/*
 * Binds to TaskQueueService for a single action, runs that action on a new thread once the binding
 * reports Connected, and unbinds when the action finishes. The connection field is shared state:
 * createConnection refuses to start while one exists and unbind clears it, so calls must not
 * overlap. Each action reaches the service through the binder held by its connection.
 */
package com.renvaro.business.taskqueue;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvaro.common.Event;
import com.renvaro.common.ServiceBinderConnection;

public class TaskQueueConnector {

    private Context context;
    private ServiceBinderConnection<TaskQueueBinder> connection;

    public TaskQueueConnector(Context context) {
        this.context = context;
    }

    private ServiceBinderConnection createConnection(final BoundServiceAction action) {
        // A second refresh or sync before the first action has unbound throws
        // IllegalStateException.
        if (this.connection != null) {
            throw new IllegalStateException("Connection already exists");
        } else {
            ServiceBinderConnection.ConnectionListener listener = new ServiceBinderConnection.ConnectionListener() {
                @Override
                public void onStateChanged(Event<ServiceBinderConnection.ConnectionStatus> event) {
                    if (event.getValue() == ServiceBinderConnection.ConnectionStatus.Connected) {
                        // The action runs on its own thread rather than inside the connection
                        // callback.
                        new Thread(action).start();
                    }
                }
            };
            this.connection = new ServiceBinderConnection<TaskQueueBinder>(listener);
            // The action must know the connection before Connected fires, because getService reads
            // the binder through it.
            action.setConnection(this.connection);
            return this.connection;
        }
    }

    private void bind(BoundServiceAction action) {
        ServiceBinderConnection binderConnection = createConnection(action);
        int flags;
        // BIND_ABOVE_CLIENT is added only on API level 14 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags = Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT;
        } else {
            flags = Context.BIND_AUTO_CREATE;
        }
        Intent serviceIntent = new Intent(context, TaskQueueService.class);
        this.context.bindService(serviceIntent, binderConnection, flags);
    }

    public void refreshAndDisconnect() {
        bind(new BoundServiceAction() {
            @Override
            public void run() {
                getService().refreshTasks();
                unbind();
            }
        });
    }

    public void syncAndDisconnect() {
        bind(new BoundServiceAction() {
            @Override
            public void run() {
                getService().getTaskFactory().reloadTasks();
                unbind();
            }
        });
    }

    final void unbind() {
        this.context.unbindService(this.connection);
        // Clearing the field is what allows the next bind.
        this.connection = null;
    }

    abstract class BoundServiceAction implements Runnable {

        private ServiceBinderConnection<TaskQueueBinder> connection;

        protected void setConnection(ServiceBinderConnection value) {
            this.connection = value;
        }

        public TaskQueueService getService() {
            return this.connection.getBinder().getService();
        }

    }

}
