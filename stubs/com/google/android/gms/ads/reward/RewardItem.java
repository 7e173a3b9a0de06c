// Stand-in for the Google Mobile Ads reward handed to onRewarded; it carries nothing.
package com.google.android.gms.ads.reward;

public final class RewardItem {
}
