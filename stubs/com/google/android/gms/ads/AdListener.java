// Stand-in for the ad service's listener: the ad service is not rebuilt here, so no ad is ever
// served and onAdLoaded is never called by it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
