/*
 * Binder that hands bound clients the ReferenceUpdateService instance it was created with.
 */
package com.renvaro.business.referenceupdate;

import android.os.Binder;

public class ReferenceUpdateBinder extends Binder {
    private final ReferenceUpdateService service;

    ReferenceUpdateBinder(ReferenceUpdateService service) {
        this.service = service;
    }

    public ReferenceUpdateService getService() {
        return service;
    }
}
