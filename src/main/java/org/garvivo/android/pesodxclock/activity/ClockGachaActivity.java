/*
 * Runs a single gacha draw. The layout plays an animation, and when the animation's finish
 * listener fires, one draw from GachaData decides between a miss and a hit. The result panel then
 * replaces the gacha panel. A hit either inflates a clock layout or shows a wallpaper image,
 * chosen by the result's type and index, and sets the matching badge flag in ClockPrefs. Every
 * sound call is guarded by the sound setting in ClockPrefs, and the back image simply finishes the
 * activity.
 */
package org.garvivo.android.pesodxclock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.ads.AdManager;
import org.garvivo.android.pesodxclock.util.AppInitializer;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.garvivo.android.pesodxclock.view.GachaAnimImageView;

/**
 * ガチャにアクセスするActivity
 */
public class ClockGachaActivity extends Activity {

    /**
     * 広告初期化
     */
    private void setupAdBanner(){
        // The banner is attached to ad_container, which exists only after setupGachaView has set
        // the content view, so this must run after it.
        LinearLayout layout = (LinearLayout)findViewById(R.id.ad_container);
        AdManager manager = new AdManager(this);
        manager.load();
        manager.attachAd(layout);
    }

    /**
     * ハズレの場合の処理
     */
    private void showMiss(){
        // On a miss, both the clock area and the wallpaper area are hidden so only the miss
        // message shows.
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.TextMsg)).setText(R.string.gacha_miss);
        findViewById(R.id.LayoutClock).setVisibility(View.GONE);
        findViewById(R.id.ImageWallpaper).setVisibility(View.GONE);
    }

    /**
     * アタリの場合の処理
     * @param result ガチャ結果
     */
    private void showHit(GachaData.GachaResult result){
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.TextMsg)).setText(R.string.gacha_hit);

        // Type 1 is handled as a clock and any other type as a wallpaper. result.index must be a
        // valid index into clockLayoutIds or wallpaperResIds respectively, or the array access
        // throws.
        if(result.type == 1) {
            // 時計
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) findViewById(R.id.LayoutClock);
            layout.addView(inflater.inflate(GachaData.clockLayoutIds[result.index], null));
            layout.setVisibility(View.VISIBLE);
            // Sets the clock badge flag in ClockPrefs; this activity only writes it and never
            // reads it.
            ClockPrefs.getInstance().setClockKisekaeBadge(true);
        }else{
            // 壁紙
            ImageView imageView = (ImageView)findViewById(R.id.ImageWallpaper);
            // Column 0 of a wallpaper row is the displayed image, the same column the dress-up
            // screen uses for its background.
            imageView.setImageResource(GachaData.wallpaperResIds[result.index][0]);
            imageView.setVisibility(View.VISIBLE);
            ClockPrefs.getInstance().setWallpaperKisekaeBadge(true);
        }
    }

    /**
     * ガチャViewの初期化
     */
    private void setupGachaView(){
        // The content view is set first because every later findViewById in this activity depends
        // on it.
        setContentView(R.layout.activity_gacha);
        // 閉じるボタンの処理
        View tapArea = findViewById(R.id.ImageBack);
        tapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // アニメーションの処理
        GachaAnimImageView imageView = (GachaAnimImageView)findViewById(R.id.GachaAnimView);
        // アニメーション終了時の処理(結果表示)
        imageView.setOnListener(new GachaAnimImageView.OnFinishListener() {
            @Override
            public void onFinished() {
                // The sound setting is read once when the animation ends and reused for the reload
                // and for whichever result sound plays.
                boolean soundEnabled = ClockPrefs.getInstance().isSoundEnabled();
                if(soundEnabled) {
                    AppInitializer.getInstance().reloadGachaStart(getApplicationContext());
                }

                // Exactly one draw happens per finished animation, and its hit flag alone chooses
                // the branch.
                GachaData.GachaResult result = GachaData.getInstance().draw();
                if(!result.hit) {
                    // ハズレの場合
                    if(soundEnabled) {
                        AppInitializer.getInstance().playGachaEnd(getApplicationContext());
                    }
                    showMiss();
                }else{
                    // アタリの場合
                    if(soundEnabled) {
                        AppInitializer.getInstance().playGachaHit(getApplicationContext());
                    }
                    showHit(result);
                }
            }
        });

        // アニメーション開始
        imageView.startAnimation();

        // The start sound plays only if sound is enabled, and only after the animation has been
        // started.
        if(ClockPrefs.getInstance().isSoundEnabled()){
            AppInitializer.getInstance().playGachaStart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ガチャViewの初期化
        setupGachaView();
        // 広告初期化
        setupAdBanner();

        super.onCreate(savedInstanceState);
    }

}
