/*
 * Dispatcher that unwraps the permission list carried by an Event and passes it to a listener's
 * onPermissionsLoaded.
 */
package com.renvaro.business;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;
import com.renvaro.services.identity.Permission;

import java.util.List;

public class PermissionListDispatcher extends EventDispatcher<PermissionListListener, Event<List<Permission>>> {
    @Override
    protected void notifyListener(PermissionListListener listener, Event<List<Permission>> event) {
        listener.onPermissionsLoaded(event.getValue());
    }
}
