/*
 * Binder holding one Service reference, set at construction and returned unchanged by every
 * getService call.
 */
package com.mivorio.dev295341.app289377;

import android.app.Service;
import android.os.Binder;

/**
 * local binder handed out by AudioService and AudioCacheService; clients cast getService() to the
 * service they bound
 */
public class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return this.service;
    }
}
