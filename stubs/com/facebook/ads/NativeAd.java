// Stand-in for Facebook Audience Network's native ad (ad services are not rebuilt here): loadAd
// requests nothing and no ad ever loads, so the chat's ad rows stay empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd() {
    }

    public void unregisterView() {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public static class Image {
    }
}
