// Stand-in for the Google Mobile Ads banner view (the ad service is not rebuilt):
// an empty box of the ad's size that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumWidth(adSize.getWidthInPixels(getContext()));
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdUnitId(String adUnitId) {
        // no ad service: the unit id is not used
    }

    public void loadAd(AdRequest adRequest) {
        // no ad service: the box stays empty
    }

    public void destroy() {
        // no ad service: nothing is held
    }
}
