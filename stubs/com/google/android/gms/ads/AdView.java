// Stand-in for AdMob's banner view (ad services are not rebuilt here): an empty view that the layouts
// inflate; loadAd requests nothing, so no banner ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
