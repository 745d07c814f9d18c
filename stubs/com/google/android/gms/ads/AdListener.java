// Stand-in for the Google ads SDK, which no registry here serves: the ad service is not rebuilt.
package com.google.android.gms.ads;

/** Callbacks of an ad: a() when one has loaded, b() when it is closed. The stand-in calls neither. */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }
}
