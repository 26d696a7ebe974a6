package com.renvaro.business;

import com.renvaro.services.identity.Permission;

import java.util.List;

/**
 * Receives the permission list each time it has been loaded.
 */
public interface PermissionListListener {
    /**
     * Triggered when permissions are loaded.
     *
     * @param permissions Permissions.
     */
    void onPermissionsLoaded(List<Permission> permissions);
}
