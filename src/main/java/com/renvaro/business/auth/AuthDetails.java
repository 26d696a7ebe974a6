package com.renvaro.business.auth;

import com.renvaro.business.notifications.AppNotification;

/**
 * The status-bar notifications shown when the stored credentials are no longer accepted (primary)
 * and when a sign-in fails (secondary).
 */
public class AuthDetails {
    private final AppNotification rejectedNotification;
    private final AppNotification loginFailedNotification;

    public AuthDetails(AppNotification rejectedNotification, AppNotification loginFailedNotification) {
        this.rejectedNotification = rejectedNotification;
        this.loginFailedNotification = loginFailedNotification;
    }

    public AppNotification getRejectedNotification() {
        return this.rejectedNotification;
    }

    public AppNotification getLoginFailedNotification() {
        return this.loginFailedNotification;
    }
}
