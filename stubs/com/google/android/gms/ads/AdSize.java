// Stand-in for the Google ads SDK, which no registry here serves: the ad service is not rebuilt.
package com.google.android.gms.ads;

/** The banner's size; only the one size that the app asks for. */
public final class AdSize {
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
