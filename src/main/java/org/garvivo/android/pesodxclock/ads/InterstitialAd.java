/*
 * Picks one text-and-image promotion from a remote settings list and binds it to an image view and
 * a text link. selectAd refreshes the list over HTTP at most every 12 hours and stores it in
 * ClockPrefs. It then takes the first valid line, skipping apps already installed, or falls back
 * to a built-in entry. loadAd fills the shared adImage from a file cache under the app's files
 * directory, or downloads and caches it. bindViews runs selectAd through ThreadUtils, then sets
 * the views and a click handler that acts on the entry's type.
 */
package org.garvivo.android.pesodxclock.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.garvivo.android.pesodxclock.util.ThreadUtils;

public class InterstitialAd {
    /**
     * Banner for the chosen entry; when it is null the app icon is shown instead.
     */
    private Bitmap adImage = null;
    /**
     * Five fields of the chosen entry: type (app, url or line), Japanese label, English label,
     * target (package name, URL or id) and image URL. Every path through selectAd sets it, so
     * runOnMain can read it.
     */
    private String[] adData = null;

    /**
     * Adds a newline after every line read, so the result always ends with one;
     * fetchRemoteSettings trims it off.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }

        reader.close();
        return sb.toString();
    }

    /**
     * Treats a package as installed only if it has a launch intent, so an installed package with
     * no launcher entry counts as absent.
     */
    static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        return true;
    }

    private static String getCacheDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/interstitial";
    }

    private static String getCachedFilePath(Context context, String filename) {
        return getCacheDirectory(context) + "/" + filename;
    }

    /**
     * Also creates the cache directory if it is missing. downloadAndCacheImage writes into that
     * directory without creating it, so loadAd must call this first.
     */
    private static boolean isImageCached(Context context, String filename) {
        String directory = getCacheDirectory(context);
        File f = new File(directory);
        if (!f.isDirectory()) {
            f.mkdir();
        }

        //cached
        String filePath = getCachedFilePath(context, filename);
        File imagefile = new File(filePath);
        if (imagefile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null if the file is gone or BitmapFactory cannot decode it.
     */
    private static Bitmap loadCachedBitmap(Context context, String filename) {
        Bitmap result = null;

        File file = new File(getCachedFilePath(context, filename));
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            result = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            try {
                if (fis != null) {fis.close();}
            } catch (IOException e) {}
        }
        return result;
    }

    /**
     * Any network or decode failure returns null and writes nothing. The image is always saved as
     * PNG under the given name, whatever the URL's extension. A failed write deletes the file so a
     * partial file is not later taken as cached, and the decoded bitmap is still returned.
     */
    private static Bitmap downloadAndCacheImage(Context context, String url, String filename) {
        Bitmap adImages = null;
        InputStream imageStream = null;

        try {
            URL remoteImageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) remoteImageUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);

            conn.connect();
            imageStream = conn.getInputStream();
            adImages = BitmapFactory.decodeStream(imageStream);
        } catch (Exception e) {
        } finally {
            if (imageStream != null) try { imageStream.close(); } catch (IOException e) {}
        }

        if (adImages == null) {
            return null;
        }

        //save to cache
        File imagefile = new File(getCachedFilePath(context, filename));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagefile);
            if (!adImages.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                imagefile.delete();
            }
        } catch (Exception e) {
            imagefile.delete();
        } finally {
            try {
                if (fos != null) {fos.close();}
            } catch (IOException e) {}
        }

        return adImages;
    }

    /**
     * Returns the trimmed settings text, or null on any failure. selectAd reads null as "keep the
     * stored copy and retry on the next call".
     */
    private static String fetchRemoteSettings() {
        String result = null;

        try {
            URL remoteUrl = new URL("https://interstitial.example/lite/battery_popup/setting2.txt");
            HttpURLConnection conn = (HttpURLConnection) remoteUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);

            conn.connect();

            try {
                InputStream is = conn.getInputStream();
                result = readStream(is).trim();
            } catch (IllegalStateException e) {
                result = null;
            } catch (IOException e) {
                result = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Built-in url entry pointing at a store developer page, with no image URL. Since loadAd is
     * not called for it, adImage keeps whatever it held before.
     */
    private void setDefaultAd() {
        //default ad
        adData = new String[5];
        adData[0] = "url";
        adData[1] = "開発者のアプリ一覧-Ad";
        adData[2] = "[Ad] Developer app list";
        adData[3] = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
        adData[4] = "";
    }

    /**
     * Uses the last path segment of the image URL as the cache filename. For example, an image URL
     * ending in /img/banner.png is cached as banner.png.
     */
    private void loadAd(Context context, String[] adData, int idx) {
        this.adData = adData;
        String[] items = adData[4].split("/");
        if (items != null) {
            String filename = items[items.length - 1];
            //cache
            boolean isCached = isImageCached(context, filename);
            if (isCached) {
                this.adImage = loadCachedBitmap(context, filename);
            } else {
                this.adImage = downloadAndCacheImage(context, this.adData[4], filename);
            }
        }
    }

    public void selectAd(Context context) {
        //check remote setting
        final long LONG_INTERVAL = 1000 * 60 * 60 * 12;
        long last_time = ClockPrefs.getInstance().getLong("pref_key_last_interstitial_time", 0L);
        long now = System.currentTimeMillis();
        // With no stored time, the default 0 makes the first call always fetch. If the last fetch
        // was at T, a call at T+11h reuses the stored text and a call at T+12h fetches again.
        if (now >= last_time + LONG_INTERVAL) {
            //fetch remote setting
            String settings = fetchRemoteSettings();
            // The timestamp advances only on success, so a failed fetch is retried on the next
            // call while the old text stays in use.
            if (settings != null) {
                ClockPrefs.getInstance().putLong("pref_key_last_interstitial_time", now);
                ClockPrefs.getInstance().putString("pref_key_interstitial_str", settings);
            }
        }

        //load
        String interstitial_str = ClockPrefs.getInstance().getString("pref_key_interstitial_str", "");
        // Each line of the stored text is one candidate entry. An empty store gives no lines and
        // goes straight to the default.
        String[] contents = TextUtils.split(interstitial_str, "\n");
        if (contents != null && contents.length != 0) {
            boolean isAdLoaded = false;
            for (int idx = 0; idx < contents.length; idx++) {
                String[] parts = TextUtils.split(contents[idx], ",");
                // Lines that do not split into exactly five comma-separated fields are skipped, so
                // no field may itself contain a comma.
                if (parts == null || parts.length != 5) {
                    continue;
                }
                // An app entry whose package (field 3) is already installed is skipped, so users
                // are not shown apps they already have.
                if (TextUtils.equals(parts[0], "app")) {
                    if (InterstitialAd.isAppInstalled(context, parts[3])) {
                        continue;
                    }
                }
                // The first qualifying line wins and later lines are not read.
                loadAd(context, parts, idx);

                isAdLoaded = true;
                break;
            }
            if (isAdLoaded) {
                return;
            }
        }

        // Reached when no line qualified, so adData is set on every path out of selectAd.
        setDefaultAd();
    }

    public void bindViews(final Activity activity, final ImageView adImageView, final TextView adTextView) {
        // selectAd does the network and file work inside isReady, which always reports ready.
        // runOnMain then reads the adImage and adData that selectAd set.
        ThreadUtils.postIfConditionMet(new ThreadUtils.ConditionalTask() {
            @Override
            public boolean isReady() {
                selectAd(activity.getApplicationContext());
                return true;
            }

            @Override
            public void runOnMain() {
                if (adImage == null) {
                    adImageView.setImageResource(R.drawable.icon);
                } else {
                    adImageView.setImageBitmap(adImage);
                }
                // Uses field 2 by default and field 1 when the device language is Japanese,
                // underlined through HTML so it looks like a link.
                String description = adData[2];
                if (AppUtils.isJapanese()) {
                    description = adData[1];
                }
                adTextView.setText(Html.fromHtml("<u>" + description + "</u>"));
                adTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Context context = activity.getApplicationContext();

                            // The click acts on the entry type in field 0; any other type does
                            // nothing.
                            if (TextUtils.equals(adData[0], "app")) {
                                try {
                                    Intent market = new Intent(Intent.ACTION_VIEW);
                                    String referrer = AppUtils.getReferrerId(context);
                                    // Opens the store listing for the package in field 3, tagging
                                    // the referrer with textad_ plus the id from AppUtils. Any
                                    // failure to start it is ignored.
                                    market.setData(Uri.parse("market://details?id=" + adData[3] + "&referrer=textad_" + referrer));
                                    activity.startActivity(market);
                                } catch (Exception e) {}
                            } else if (TextUtils.equals(adData[0], "url")) {
                                String url = adData[3];
                                AppUtils.openUrl(context, url);
                            } else if (TextUtils.equals(adData[0], "line")) {
                                String fileName = adData[3];
                                try {
                                    //LINE STORE
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse("line://shop/detail/" + fileName));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse("http://line.me/S/sticker/"+ fileName));
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    }
                );
            }
        });
    }
}
