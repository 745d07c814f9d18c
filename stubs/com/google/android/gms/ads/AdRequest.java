// Stand-in for the Google ads SDK, which no registry here serves: the ad service is not rebuilt.
package com.google.android.gms.ads;

/** A request for an ad; it carries nothing, since the stand-in never delivers one. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
