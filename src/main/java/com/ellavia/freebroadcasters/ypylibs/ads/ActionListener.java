/*
 * Callback with one no-argument method, invoked to signal that an action has happened.
 */
package com.ellavia.freebroadcasters.ypylibs.ads;

public interface ActionListener {
    void onAction();
}
