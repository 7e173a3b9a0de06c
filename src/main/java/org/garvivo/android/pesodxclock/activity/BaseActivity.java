/*
 * Screens extend it to share one tap feedback step, which checks the ClockPrefs vibration setting
 * on every call, so a changed setting applies at the next tap.
 */
package org.garvivo.android.pesodxclock.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import org.garvivo.android.pesodxclock.util.ClockPrefs;

/**
 * 画面共通の親Activity
 */
public class BaseActivity extends Activity {

    /**
     * ボタンタップ時のフィードバック(バイブレーション設定がONなら短く振動する)
     */
    protected void performClickFeedback() {
        if (ClockPrefs.getInstance().isVibrationEnabled()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(30);
        }
    }
}
