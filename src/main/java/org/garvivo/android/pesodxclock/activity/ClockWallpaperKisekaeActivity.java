/*
 * Shows a grid of 48 wallpaper thumbnails over a preview of the current wallpaper and the clock
 * face of one widget, and lets the user pick an owned wallpaper or open the system live-wallpaper
 * picker. onCreate builds the views once through initView, then onResume redraws the background,
 * clock and highlight from ClockPrefs each time the screen returns. GachaData supplies ownership
 * and the "new" flags. The chosen wallpaper index lives in ClockPrefs and is read back by every
 * highlight and background call, so it must stay within the 48 grid slots.
 */
package org.garvivo.android.pesodxclock.activity;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.service.LiveWallpaperService;
import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.garvivo.android.pesodxclock.util.CustomDialog;

public class ClockWallpaperKisekaeActivity extends BaseActivity {
	/**
	 * Grid view ids in slot order; a position in this array is the wallpaper index used by
	 * GachaData, ClockPrefs and the view tags.
	 */
	private static final int[] itemIds = new int[] {
			R.id.ImageItem001,
			R.id.ImageItem002,
			R.id.ImageItem003,
			R.id.ImageItem004,
			R.id.ImageItem005,
			R.id.ImageItem006,
			R.id.ImageItem007,
			R.id.ImageItem008,
			R.id.ImageItem009,
			R.id.ImageItem010,

			R.id.ImageItem011,
			R.id.ImageItem012,
			R.id.ImageItem013,
			R.id.ImageItem014,
			R.id.ImageItem015,
			R.id.ImageItem016,
			R.id.ImageItem017,
			R.id.ImageItem018,
			R.id.ImageItem019,
			R.id.ImageItem020,

			R.id.ImageItem021,
			R.id.ImageItem022,
			R.id.ImageItem023,
			R.id.ImageItem024,
			R.id.ImageItem025,
			R.id.ImageItem026,
			R.id.ImageItem027,
			R.id.ImageItem028,
			R.id.ImageItem029,
			R.id.ImageItem030,

			R.id.ImageItem031,
			R.id.ImageItem032,
			R.id.ImageItem033,
			R.id.ImageItem034,
			R.id.ImageItem035,
			R.id.ImageItem036,
			R.id.ImageItem037,
			R.id.ImageItem038,
			R.id.ImageItem039,
			R.id.ImageItem040,

			R.id.ImageItem041,
			R.id.ImageItem042,
			R.id.ImageItem043,
			R.id.ImageItem044,
			R.id.ImageItem045,
			R.id.ImageItem046,
			R.id.ImageItem047,
			R.id.ImageItem048,
	};

	private LinearLayout clockLayout = null;
	private RelativeLayout topLayout = null;
	private LayoutInflater inflater = null;

	/**
	 * Filled by setupItems; the highlight methods index it with the stored wallpaper id, so they
	 * rely on setupItems having run first.
	 */
	private ImageView itemViews[] = new ImageView[itemIds.length];

	/**
	 * Widget whose clock type is previewed; read from the launch intent, and 0 when the extra is
	 * absent.
	 */
	private int widgetId = 0;

	/**
	 * The badge becomes the second child of the frame that holds the thumbnail, which is the index
	 * hideBadge later looks up.
	 */
	private void addNewBadge(final FrameLayout parentLayout) {
		//NEWアイコンを右下に追加
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.img_item_new);

		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		image.setLayoutParams(linearParams);

		parentLayout.addView(image);
	}

	/**
	 * Must run before the new id is stored, because it reads the stored id to find the frame to
	 * clear; in the other order the old red border would stay.
	 */
	private void clearSelectedHighlight() {
		ClockPrefs settings = ClockPrefs.getInstance();
		int prevSelectedItemNo = settings.getWallpaperId();

		FrameLayout prevFrameLayout = (FrameLayout)itemViews[prevSelectedItemNo].getParent();
		prevFrameLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	private void hideBadge(final FrameLayout parentLayout) {
		// 0番目にはイメージが乗っているので1番目を隠す
		View badge = parentLayout.getChildAt(1);
		if (badge != null) {
			badge.setVisibility(View.GONE);
		}
	}

	private void highlightSelected() {
		ClockPrefs settings = ClockPrefs.getInstance();
		int selectedItemNo = settings.getWallpaperId();
		FrameLayout selectedFrameLayout = (FrameLayout)itemViews[selectedItemNo].getParent();
		selectedFrameLayout.setBackgroundColor(Color.RED);
	}

	private void initTopLayout() {
		topLayout = findViewById(R.id.LayoutTop);
	}

	private void initClockLayout() {
		clockLayout = findViewById(R.id.LayoutClock);
	}

	private void setupWallpaperButton() {
		View button = findViewById(R.id.ImageSetWallpaper);

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openLiveWallpaperPicker();
			}
		});
	}

	/**
	 * The hint row stays hidden unless the preference is on; switching it off from the dialog
	 * keeps it hidden on later visits.
	 */
	private void setupHowToSetup() {
		if (ClockPrefs.getInstance().isHowtoSetupWallpaperEnabled()) {
			TextView textView = findViewById(R.id.TextHowtoSetup);
			textView.setText(R.string.how_to_setup_wallpaer);

			View layout = findViewById(R.id.LayoutHowToSetupBase);
			layout.setVisibility(View.VISIBLE);

			layout = findViewById(R.id.LayoutHowToSetup);
			layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					performClickFeedback();
					showSetupSuggestDialog();
				}
			});
		}
	}
	
	/**
	 * setContentView has to come first so the find calls in the init steps can locate their views.
	 */
	private void initView() {
		setContentView(R.layout.activity_wallpaper_kisekae);

		inflater = LayoutInflater.from(this);
		
		initTopLayout();
		initClockLayout();
		setupItems();
		setupHowToSetup();
		setupWallpaperButton();
	}

	private void setupItems() {
		int resolution = AppUtils.getDisplayWidth(this);
		// Six cells per screen width, e.g. a 1080 px wide display gives 180 px square items; all
		// items share one params object.
		int itemSize = resolution / 6;
		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(itemSize, itemSize);

		int gridMargin = AppUtils.dpToPx(getApplicationContext(), 2);

		final GachaData gacha = GachaData.getInstance();

		for(int i = 0, size = itemIds.length; i < size; ++i){
			itemViews[i] = findViewById(itemIds[i]);

			itemViews[i].setPadding(gridMargin, gridMargin, gridMargin, gridMargin);
			itemViews[i].setLayoutParams(linearParams);

			// Owned items show the third resource in their GachaData row; locked ones show a key
			// image and ignore taps apart from the click feedback.
			if (gacha.isWallpaperOwned(i)) {
				// アイテムを取得済み
				itemViews[i].setImageResource(GachaData.wallpaperResIds[i][2]);
			}
			else {
				itemViews[i].setImageResource(R.drawable.img_clock_key);
			}
			// The tag carries the slot index, which the click listener reads back from the tapped
			// view.
			itemViews[i].setTag(i);
			itemViews[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performClickFeedback();
					final int id = (Integer)v.getTag();
					if (gacha.isWallpaperOwned(id)) {
						// Clears the old highlight, stores the id, repaints the background, then
						// highlights the slot found from the freshly stored id.
						clearSelectedHighlight();
						ClockPrefs.getInstance().setWallpaperId(id);
						updateBackground();
						highlightSelected();

						// The first tap on a new wallpaper clears its flag and hides the badge at
						// once, without rebuilding the grid.
						if (gacha.isWallpaperNew(id)) {
							gacha.setWallpaperNew(id, false);
							hideBadge((FrameLayout)itemViews[id].getParent());
						}
					}
				}
			});

			if (gacha.isWallpaperNew(i)) {
				addNewBadge((FrameLayout)itemViews[i].getParent());
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showSetupSuggestDialog() {
		final CustomDialog dialog = new CustomDialog(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View contentView = inflater.inflate(R.layout.dialog_wallpaper_suggest, null);
		dialog.setDialogContent(contentView);
		// Not cancelable, so the dialog closes only through the close button or the guide image.
		dialog.setCancelable(false);

		View noDispBaseLayout = contentView.findViewById(R.id.LayoutNoDisplay);
		noDispBaseLayout.setVisibility(View.VISIBLE);

		View button = contentView.findViewById(R.id.ButtonClose);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ToggleButton noDispToggle = (ToggleButton) contentView.findViewById(R.id.ToggleNoDisplay);

				// A checked toggle switches the hint off in prefs and hides it now; unchecked, the
				// button only closes the dialog.
				if (noDispToggle.isChecked()) {
					ClockPrefs.getInstance().setHowtoSetupWallpaperEnabled(false);
					findViewById(R.id.LayoutHowToSetupBase).setVisibility(View.GONE);
				}
				dialog.cancel();
			}
		});

		ImageView guide = (ImageView)contentView.findViewById(R.id.ImageGuide);
		guide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openLiveWallpaperPicker();
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * First asks the system to preview this app's live wallpaper service directly; if starting
	 * that intent throws, it falls back to the general live-wallpaper list, and a second failure
	 * is dropped so the tap simply does nothing.
	 */
	private void openLiveWallpaperPicker() {
		boolean result = true;
		try {
			final Intent openLiveWallpaperPickerIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			openLiveWallpaperPickerIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(this, LiveWallpaperService.class));
			startActivity(openLiveWallpaperPickerIntent);
		}
		catch (Exception e) {
			result = false;
		}

		if (!result) {
			// 直接設定できない場合はライブ壁紙の一覧を開く
			try {
				final Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

				chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chooser);

			} catch (Exception ex) {
				// 何もしない
			}
		}
	}

	private void updateBackground() {
		ClockPrefs settings = ClockPrefs.getInstance();
		int id = settings.getWallpaperId();

		// Uses the first resource in the wallpaper's GachaData row as the full-screen background.
		topLayout.setBackgroundResource(GachaData.wallpaperResIds[id][0]);
	}
	
	private void refreshClockLayout() {
		ClockPrefs settings = ClockPrefs.getInstance();
		int type = settings.getClockType(widgetId);

		// The old clock view is removed first so repeated onResume calls don't stack clock faces.
		clockLayout.removeAllViews();
		clockLayout.addView(inflater.inflate(GachaData.clockLayoutIds[type], null));
	}
	
	/**
	 * Called from onResume so a clock type or wallpaper id changed elsewhere shows up when the
	 * user comes back.
	 */
	private void refreshAll(){
		updateBackground();
		refreshClockLayout();
		highlightSelected();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		widgetId = intent.getIntExtra("extra_key_appwidgetid", 0);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		refreshAll();
	}
}
