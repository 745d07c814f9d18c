// Stand-in for the Google ads SDK, which no registry here serves: the ad service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that never delivers an ad: loadAd asks for nothing, so its listener is never called. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * This does nothing, unlike the SDK's, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
