// Stand-in for Facebook Audience Network's ad listener (ad services are not rebuilt here): the
// stand-in native ad never calls it.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
