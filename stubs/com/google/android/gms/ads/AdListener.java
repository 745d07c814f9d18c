// Stand-in for the Google ads SDK, which no registry here serves: the ad service is not rebuilt.
package com.google.android.gms.ads;

/** Callbacks of an ad: onAdLoaded() when one has loaded. The stand-in calls none of them. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void b() {
    }
}
