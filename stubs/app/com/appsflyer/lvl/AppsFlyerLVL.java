package com.appsflyer.lvl;

/**
 * Stand-in for an optional AppsFlyer library that is not served: the AppsFlyer SDK names this
 * listener type, and the JVM's verifier needs it to exist. Nothing calls it here.
 */
public class AppsFlyerLVL {

    public interface resultListener {
    }
}
