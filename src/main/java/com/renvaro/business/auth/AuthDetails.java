package com.renvaro.business.auth;

import com.renvaro.business.notifications.AppNotification;

/**
 * The status-bar notifications shown when the stored credentials are no longer accepted (primary)
 * and when a sign-in fails (secondary).
 */
public class AuthDetails {
    private final AppNotification primaryEndpoint;
    private final AppNotification secondaryEndpoint;

    public AuthDetails(AppNotification primaryEndpoint, AppNotification secondaryEndpoint) {
        this.primaryEndpoint = primaryEndpoint;
        this.secondaryEndpoint = secondaryEndpoint;
    }

    public AppNotification getPrimaryEndpoint() {
        return this.primaryEndpoint;
    }

    public AppNotification getSecondaryEndpoint() {
        return this.secondaryEndpoint;
    }
}
