/*
 * Process-wide holder for the rewarded video ad and a flag saying whether the user earned its
 * reward. initialize must be called first; until then, loading, listener setup and showing
 * silently do nothing. Only grantReward and resetReward change the flag, so callers decide when it
 * is set and cleared.
 */
package org.garvivo.android.pesodxclock.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdManager {
    private RewardedVideoAd rewardedVideoAd;

    private boolean rewardGranted = false;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RewardedAdManager instance = new RewardedAdManager();

    protected RewardedAdManager() {}

    public static synchronized RewardedAdManager getInstance() {
        return instance;
    }

    public void resetReward() {
        rewardGranted = false;
    }

    public void initialize(Context context) {
        MobileAds.initialize(context,
                "YOUR_ADMOB_APP_ID");

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
    }

    public boolean isRewardGranted() {
        return rewardGranted;
    }

    public void loadRewardedAd() {
       if(rewardedVideoAd != null) {
           rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                   new AdRequest.Builder().build());
       }
    }

    public void setRewardedListener(RewardedVideoAdListener listener) {
        if(rewardedVideoAd != null) {
            rewardedVideoAd.setRewardedVideoAdListener(listener);
        }
    }

    public void grantReward() {
        rewardGranted = true;
    }

    public void showRewardedAd() {
        // If the ad has not finished loading, nothing is shown and no error is raised.
        if(rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }
}
