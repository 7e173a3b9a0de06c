/*
 * Shows a comic web page in a WebView under a banner ad, with a one-time "please wait" toast.
 * onCreate sets the layout, loads the ad, adjusts the WebView settings and then starts the page
 * load. onDestroy looks the same view up again by id to stop it, clear its cache and destroy it.
 */
package org.garvivo.android.pesodxclock.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.ads.BannerAd;

public class ClockComicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comic);

        // 広告を出す
        BannerAd adLoader = new BannerAd(this);
        adLoader.load();

        // WebViewのウェブページ読み込み設定
        final WebView webView = (WebView)findViewById(R.id.WebComic);
        WebSettings webSettings = webView.getSettings();
        // Zoom controls are turned on only for platform versions before Ice Cream Sandwich; newer
        // versions keep the WebView defaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
        }
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(false);
        // The package name is appended in brackets to the default user agent, so a default agent A
        // becomes "A [packageName]" on every request this WebView makes.
        String customUserAgentStr = webSettings.getUserAgentString() + " [" + getPackageName() + "]";
        webSettings.setUserAgentString(customUserAgentStr);

        // ウェブページを読み込み
        webView.loadUrl("https://studio.example/lite/comic/comic.php");

        // メッセージ
        final Handler handler = new Handler();

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "しばらくお待ちください", Toast.LENGTH_LONG).show();
            }
        };

        // The toast is shown once, 1000 ms after onCreate, on the thread whose looper the Handler
        // was created on, which is the main thread here.
        handler.postDelayed(r, 1000);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // WebViewのリソース解放
        WebView webView = (WebView)findViewById(R.id.WebComic);
        // The null check lets teardown skip the WebView calls if the view cannot be found.
        if(webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
