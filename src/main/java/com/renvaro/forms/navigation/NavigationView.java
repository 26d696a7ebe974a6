/*
 * Host screen a navigator reports to; it receives start and end events for each page shown,
 * persists the navigation history, launches activities for controls and exposes its scroll view.
 */
package com.renvaro.forms.navigation;

import android.content.Intent;

import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.forms.controls.ActivityResultElement;
import com.renvaro.forms.controls.utils.SwitchableScrollView;

public interface NavigationView {
    void startControlActivity(ActivityResultElement control, Intent intent, int requestCode);

    void notifyEnd(NavigationEvent event);

    void notifyStart(StartEvent event);

    void storeHistory() throws FailedToStoreNavigationHistoryException;

    SwitchableScrollView getScrollView();
}
