/*
 * Loads one adaptive banner into the activity's adView_container layout and sizes that container
 * to the banner's height before the request goes out. The activity must already have set a content
 * view that contains the container.
 */
package org.garvivo.android.pesodxclock.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.garvivo.android.pesodxclock.R;

public class BannerAd {
	private Activity activity;

	public BannerAd(Activity activity) {
		this.activity = activity;
	}
	
	public static AdSize getAdaptiveBannerSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// The ad library takes the width in dp, so pixels are divided by density, e.g. 1080 px at
		// density 2.75 gives 392 dp.
		int widthOptimal = (int) (outMetrics.widthPixels / outMetrics.density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthOptimal);
	}

	public void load() {
		String UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

		loadBanner(UNIT_ID);
	}

	public void loadBanner(final String adUnitId) {
		// The initialization result is ignored, and loading goes on without waiting for it.
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});

		LinearLayout adContainer = activity.findViewById(R.id.adView_container);

		AdView adView = new AdView(activity);
		adView.setAdUnitId(adUnitId);

		adContainer.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		AdSize adSize = getAdaptiveBannerSize(activity);

		// コンテナの高さを広告サイズに合わせる
		adContainer.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams params =
				(ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
		int adHeight = adSize.getHeightInPixels(activity.getApplicationContext());
		// Setting the height before the ad arrives reserves its space, so the surrounding content
		// does not shift when the banner appears.
		params.height = adHeight;
		adContainer.setLayoutParams(params);

		adView.setAdSize(adSize);

		adView.loadAd(adRequest);
	}
}
