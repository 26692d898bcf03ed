/*
 * Stand-in for the Appmobin SDK's AppmobinManager, which no package registry serves. Both screens
 * only ask it to start the SDK's own job service and ignore any failure; that job is no part of
 * this app, so this stand-in starts nothing.
 */
package com.appmobin.sdk;

import android.content.Context;

public class AppmobinManager {

    private static final AppmobinManager INSTANCE = new AppmobinManager();

    public static AppmobinManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Empty body: unlike the SDK call it imitates, this starts no job service and ignores the
     * dispatcher passed in.
     */
    public void startJobService(Object jobDispatcher) {
    }
}
