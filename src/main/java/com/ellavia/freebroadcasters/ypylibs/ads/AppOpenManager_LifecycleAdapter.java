/*
 * Forwards process lifecycle events to AppOpenManager. Only ON_START is handled, by calling
 * manager.onStart, and calls made with onAny set are ignored.
 */
package com.ellavia.freebroadcasters.ypylibs.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager manager;

    AppOpenManager_LifecycleAdapter(AppOpenManager object) {
        this.manager = object;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) return;
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is supplied, onStart runs only if the logger approves this call for
            // that method name.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.manager.onStart();
            }
            return;
        }
    }
}
