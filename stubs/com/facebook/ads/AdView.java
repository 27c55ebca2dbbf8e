/*
 * Stand-in for the Facebook Audience Network SDK, which no package registry serves. It is an ad
 * service, so it is not rebuilt: it holds only what this app calls, and no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view: the banner container holds it, and it shows nothing.
 */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }
}
