/*
 * Info screen whose tappable rows open setup help, install prompts for related apps, the comic
 * screen, a store review page, the privacy policy and external pages. initViews sets the layout,
 * shows or hides the comic badge according to the launching intent's extra_comic_badge flag, and
 * registers the activity itself as the click listener for every row. onClick dispatches by view id
 * and gives click feedback first. The dialogs are inflated layouts wrapped in CustomDialog, and
 * each has its own button listeners that close it.
 */
package org.garvivo.android.pesodxclock.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.util.Analytics;
import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.CustomDialog;

public class ClockInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * LINEスタンプアプリのインストールダイアログ
     */
    private void installLineStamp() {
        // Each install helper only passes a package name to showInstallDialog; the store opens
        // only if the user accepts in that dialog.
        showInstallDialog("org.garvivo.android.pesolinestamp");
    }

    /**
     * なが餅のインストールダイアログ
     */
    private void installNagamochi() {
        showInstallDialog("org.garvivo.android.pesonagamochi");
    }

    /**
     * 記録帳のインストールダイアログ
     */
    private void installMemo() {
        showInstallDialog("org.garvivo.android.pesomemo");
    }

    /**
     * 漫画のバッジを消し、漫画表示Activityを呼び出す
     */
    private void openComic(){
        // Opening the comic hides the badge view on this screen; the method changes only that
        // view's visibility.
        ImageView imageView = (ImageView)findViewById(R.id.ImageBadgeComic);
        if(imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
        }

        // Starts the comic screen with an explicit intent built from the application context.
        Intent i = new Intent(getApplicationContext(), ClockComicActivity.class);
        startActivity(i);
    }

    /**
     * How To Setupダイアログを出す
     */
    private void showHowToSetup(){
        showHowToSetupDialog();
    }

    /**
     * LINEテーマを開く
     */
    private void openLineTheme(){
        // The click is logged before the URL is handed to AppUtils.openUrl.
        Analytics.getInstance().logClickEvent("button", "info_line");

        String url = "https://line.me/S/shop/theme/detail?id=YOUR_THEME_ID";
        AppUtils.openUrl(this, url);
    }

    /**
     * プライバシポリシーを開く
     */
    private void openPrivacyPolicy(){
        // If no app can handle the view intent, the ActivityNotFoundException is caught and only
        // printed, so the tap has no visible effect.
        try{
            String urlStr = "https://studio-docs.example/privacy/policy.html";
            Uri uri = Uri.parse(urlStr);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * レビュー画面を開く
     */
    private void openReview(){
        try {
            String packageName = getApplicationContext().getPackageName();
            // The market: URI points the store at this app's own package id, so the same code
            // works for any build that changes the package name.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    uri);
            // FLAG_ACTIVITY_NEW_TASK launches the store in its own task. If no store app exists,
            // the exception is swallowed without any message.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch(ActivityNotFoundException e){
        }
    }

    /**
     * Twitterを開く
     */
    private void openTwitter(){
        Analytics.getInstance().logClickEvent("button", "info_twitter");

        String url = "https://twitter.com/sample_account";
        AppUtils.openUrl(this, url);
    }

    private void initViews(){
        setContentView(R.layout.activity_info);

        Intent intent = getIntent();
        // The badge defaults to hidden when there is no intent or when the extra is absent.
        boolean isDrawComicBadge = false;
        if(intent != null){
            isDrawComicBadge = intent.getBooleanExtra("extra_comic_badge", false);
        }
        View imageView = findViewById(R.id.ImageBadgeComic);
        imageView.setVisibility(isDrawComicBadge ? View.VISIBLE : View.GONE);

        // タップ領域の処理
        findViewById(R.id.LayoutHowtoSetup).setOnClickListener(this);
        findViewById(R.id.LayoutApp01).setOnClickListener(this);
        findViewById(R.id.LayoutApp02).setOnClickListener(this);
        findViewById(R.id.LayoutApp03).setOnClickListener(this);
        findViewById(R.id.LayoutComic).setOnClickListener(this);
        findViewById(R.id.LayoutReview).setOnClickListener(this);
        findViewById(R.id.LayoutPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.LayoutTwitter).setOnClickListener(this);
        findViewById(R.id.LayoutLineTheme).setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void showHowToSetupDialog(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View v = layoutInflater.inflate(R.layout.dialog_how_to_set_widget, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogContent(v);
        dialog.show();

        View tapArea = v.findViewById(R.id.ButtonClose);
        tapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button gives click feedback before cancelling the dialog.
                performClickFeedback();
                dialog.cancel();
            }
        });
    }

    private void showInstallDialog(final String packageName){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View v = layoutInflater.inflate(R.layout.dialog_install_app_agree, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogContent(v);
        // The dialog is not cancelable, so it closes only through its Yes or No button.
        dialog.setCancelable(false);
        dialog.show();

        View tapAreaCancel = v.findViewById(R.id.ButtonNo);
        tapAreaCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        View tapAreaAccept = v.findViewById(R.id.ButtonYes);
        tapAreaAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ストアを開く
                AppUtils.openUrlWithReferrer(ClockInfoActivity.this, packageName + "&referrer=memo_" + AppUtils.getReferrerId(getApplicationContext()));
                dialog.cancel();
            }
        });
    }

    /**
     * クリックリスナ
     * @param view ビュー
     */
    @Override
    public void onClick(View view) {
        // Ids not listed fall through with no action. Every handled row plays click feedback
        // before running its action.
        int id = view.getId();
        if(id == R.id.LayoutHowtoSetup){
            performClickFeedback();
            showHowToSetup();
        }else if(id == R.id.LayoutApp01){
            performClickFeedback();
            installLineStamp();
        }else if(id == R.id.LayoutApp02){
            performClickFeedback();
            installNagamochi();
        }else if(id == R.id.LayoutApp03){
            performClickFeedback();
            installMemo();
        }else if(id == R.id.LayoutComic){
            performClickFeedback();
            openComic();
        }else if(id == R.id.LayoutReview){
            performClickFeedback();
            openReview();
        }else if(id == R.id.LayoutPrivacyPolicy){
            performClickFeedback();
            openPrivacyPolicy();
        }else if(id == R.id.LayoutTwitter){
            performClickFeedback();
            openTwitter();
        }else if(id == R.id.LayoutLineTheme){
            performClickFeedback();
            openLineTheme();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

}
