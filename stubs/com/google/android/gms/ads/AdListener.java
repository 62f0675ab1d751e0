// Stand-in for AdMob's ad listener (ad services are not rebuilt here): the callbacks the app
// overrides; the stand-in ads never call them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
