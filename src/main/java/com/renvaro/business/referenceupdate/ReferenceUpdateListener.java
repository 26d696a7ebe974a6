/*
 * Receives each update progress status change wrapped in an event.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.Event;

public interface ReferenceUpdateListener {
    void onStatusChanged(Event<UpdateProgress> e);
}
