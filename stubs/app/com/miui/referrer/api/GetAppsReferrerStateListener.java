package com.miui.referrer.api;

/**
 * Stand-in for an optional install-referrer library that is not served: the AppsFlyer SDK names
 * this listener type, and the JVM's verifier needs it to exist. Nothing calls it here.
 */
public interface GetAppsReferrerStateListener {
}
