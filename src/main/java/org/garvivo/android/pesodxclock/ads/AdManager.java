/*
 * Holds one medium-rectangle ad view for an activity and shows it inside a non-cancelable dialog
 * with a message, an icon and a recommendation filled by InterstitialAd. load must be called
 * first. Closing the dialog builds a fresh ad view, so the next dialog gets a loaded view that is
 * not attached to the old dialog's layout.
 */
package org.garvivo.android.pesodxclock.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.util.CustomDialog;

public class AdManager {
	private AdView adView = null;
	private Activity activity = null;

	public AdManager(Activity activity) {
		this.activity = activity;
	}

	private void createAdView() {
		// The previous view is destroyed before it is replaced, so each manager keeps only one
		// live ad view.
		if (adView != null) {
			adView.destroy();
		}
		adView = new AdView(activity);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

		adView.setAdUnitId("YOUR_RECTANGLE_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public void load() {
		createAdView();
	}
	
	public void attachAd(LinearLayout adLayout) {
		// Does nothing if load has not been called yet.
		if (adView != null) {
			adLayout.addView(adView);
		}
	}
	
	@SuppressLint("InflateParams")
	public void showTaskKillDialog(final Activity activity, final String message, final int iconResId) {
		final CustomDialog dialog = new CustomDialog(activity);
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		View contentView = inflater.inflate(R.layout.dialog_rectangle_ad_taskkill, null);
		dialog.setDialogContent(contentView);
		dialog.setCancelable(false);
		
		ImageView imageView = (ImageView)contentView.findViewById(R.id.ImageIcon);
		imageView.setImageResource(iconResId);

		View button = contentView.findViewById(R.id.ButtonClose);		
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();

				// 次回表示用に広告を読み込み直す
				createAdView();
			}
		});	
		
		InterstitialAd recommendAd = new InterstitialAd();
		ImageView adIconView = (ImageView)contentView.findViewById(R.id.ImageAdIcon);
		TextView adTextView = (TextView)contentView.findViewById(R.id.TextRecommend);

		recommendAd.bindViews(activity, adIconView, adTextView);
		
		TextView textView = (TextView)contentView.findViewById(R.id.TextMessage);		
		textView.setText(message);
		
		LinearLayout adLayout = (LinearLayout)contentView.findViewById(R.id.ad_container);
		// Without a prior load the container stays empty and the dialog opens anyway.
		if (adView != null) {
			adLayout.addView(adView);
		}

		dialog.show();
	}
}
