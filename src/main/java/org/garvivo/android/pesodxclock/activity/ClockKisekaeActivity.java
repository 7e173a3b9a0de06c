/*
 * Dress-up screen where the user picks the clock design for one widget, identified by the
 * appwidget id from the launching intent. Grid cells map by position to clock type indexes. Owned
 * clocks show their icon and can be selected, while others show a key image and ignore the choice.
 * Selecting writes the index to ClockPrefs for that widget, redraws the preview clock and moves
 * the red highlight. onResume redraws the wallpaper, clock and highlight from ClockPrefs, and
 * onPause broadcasts a change notice to the widget provider. A setup hint row and its dialogs
 * appear while the how-to setting is on.
 */
package org.garvivo.android.pesodxclock.activity;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.provider.ClockWidgetProvider2_2;
import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.garvivo.android.pesodxclock.util.CustomDialog;

public class ClockKisekaeActivity extends BaseActivity {

    /**
     * Grid ImageView ids in display order. Position i is the clock type index used with GachaData
     * and ClockPrefs, so this order must match those tables.
     */
    private static final int[] itemIds = new int[] {
            R.id.ImageItem001, R.id.ImageItem002, R.id.ImageItem003, R.id.ImageItem004,
            R.id.ImageItem005, R.id.ImageItem006, R.id.ImageItem007, R.id.ImageItem008,
            R.id.ImageItem009, R.id.ImageItem010, R.id.ImageItem011, R.id.ImageItem012,
            R.id.ImageItem013, R.id.ImageItem014, R.id.ImageItem015, R.id.ImageItem016,
            R.id.ImageItem017, R.id.ImageItem018, R.id.ImageItem019, R.id.ImageItem020,
            R.id.ImageItem021, R.id.ImageItem022, R.id.ImageItem023, R.id.ImageItem024,
            R.id.ImageItem025, R.id.ImageItem026, R.id.ImageItem027, R.id.ImageItem028,
            R.id.ImageItem029, R.id.ImageItem030, R.id.ImageItem031, R.id.ImageItem032,
            R.id.ImageItem033, R.id.ImageItem034, R.id.ImageItem035, R.id.ImageItem036,
            R.id.ImageItem037, R.id.ImageItem038, R.id.ImageItem039, R.id.ImageItem040,
            R.id.ImageItem041, R.id.ImageItem042, R.id.ImageItem043, R.id.ImageItem044,
            R.id.ImageItem045, R.id.ImageItem046, R.id.ImageItem047, R.id.ImageItem048,
            R.id.ImageItem049, R.id.ImageItem050, R.id.ImageItem051, R.id.ImageItem052,
            R.id.ImageItem053, R.id.ImageItem054, R.id.ImageItem055, R.id.ImageItem056,
            R.id.ImageItem057, R.id.ImageItem058, R.id.ImageItem059, R.id.ImageItem060,
            R.id.ImageItem061, R.id.ImageItem062, R.id.ImageItem063, R.id.ImageItem064,
            R.id.ImageItem065, R.id.ImageItem066, R.id.ImageItem067, R.id.ImageItem068,
            R.id.ImageItem069, R.id.ImageItem070, R.id.ImageItem071, R.id.ImageItem072,
            R.id.ImageItem073, R.id.ImageItem074, R.id.ImageItem075, R.id.ImageItem076,
            R.id.ImageItem077, R.id.ImageItem078, R.id.ImageItem079, R.id.ImageItem080,
            R.id.ImageItem081, R.id.ImageItem082, R.id.ImageItem083, R.id.ImageItem084,
            R.id.ImageItem085, R.id.ImageItem086, R.id.ImageItem087, R.id.ImageItem088,
            R.id.ImageItem089, R.id.ImageItem090, R.id.ImageItem091, R.id.ImageItem092,
            R.id.ImageItem093, R.id.ImageItem094, R.id.ImageItem095, R.id.ImageItem096,
            R.id.ImageItem097, R.id.ImageItem098, R.id.ImageItem099, R.id.ImageItem100,
            R.id.ImageItem101, R.id.ImageItem102, R.id.ImageItem103,
    };

    // PesoDxクロック部分(LinearLayoutのオブジェクト)
    private LinearLayout clockLayout = null;

    // トップレイアウトへの参照(壁紙に使用)
    private RelativeLayout topLayout = null;
    // 時計レイアウト生成用のLayoutInflater
    private LayoutInflater inflater = null;

    // アイテムアイコンのViewの参照
    private ImageView[] itemViews = new ImageView[itemIds.length];

    // 変更したい時計のAppWidgetId
    private int appWidgetId = 0;

    /**
     * NEW追加処理
     * @param parent 親レイアウト
     */
    private void addNewBadge(FrameLayout parent){
        // The badge is appended to the icon's frame at bottom right. hideBadge later looks for it
        // at child index 1, which assumes the icon is the frame's first and only other child.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.img_item_new);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM);
        imageView.setLayoutParams(lp);
        parent.addView(imageView);
    }

    /**
     * 選択状態のハイライトを消す
     */
    private void clearSelection() {
        // Reads the stored type, so it must run before setClockType changes it; otherwise the
        // previously selected cell would keep its red background.
        int curItemIdx = ClockPrefs.getInstance().getClockType(appWidgetId);
        FrameLayout parent = (FrameLayout)itemViews[curItemIdx].getParent();
        parent.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * NEWバッジを消す
     * @param parent 親レイアウト
     */
    private void hideBadge(FrameLayout parent){
        // Child 1 is the badge added by addNewBadge. If no badge was added, the lookup returns
        // null and nothing happens.
        View child = parent.getChildAt(1);
        if(child != null){
            child.setVisibility(View.GONE);
        }
    }

    /**
     * 時計Widgetに設定変更を通知する
     */
    private void notifyWidgetChanged(){
        Intent intent =
                new Intent(this, ClockWidgetProvider2_2.class);
        // Sends an explicit broadcast to ClockWidgetProvider2_2 with a custom action and this
        // screen's widget id, so the provider knows which widget's setting changed.
        intent.setAction("action_pref_changed");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(intent);
    }

    /**
     * ハイライト処理
     */
    private void highlightSelection() {
        int curItemIdx = ClockPrefs.getInstance().getClockType(appWidgetId);
        FrameLayout parent = (FrameLayout)itemViews[curItemIdx].getParent();
        // Marks the cell of the stored clock type by painting its parent frame red; clearSelection
        // resets the same frame to transparent.
        parent.setBackgroundColor(Color.RED);
    }

    /**
     * トップレイアウトの参照を得る
     */
    private void findTopLayout(){
        // Stored for applyBackground, which sets the wallpaper on this layout.
        topLayout = (RelativeLayout)findViewById(R.id.LayoutTop);
    }

    /**
     * PesoDxクロックのレイアウトの参照を得る
     */
    private void findClockLayout(){
        // Stored for updateClockView, which replaces this layout's children with the chosen clock
        // preview.
        clockLayout = (LinearLayout)findViewById(R.id.LayoutClock);
    }

    /**
     * グリッドのアイテム部分のセットアップ
     */
    private void setupItems() {
        // アイコンの表示サイズ計算
        int screenWidth = AppUtils.getDisplayWidth(this);
        // Icons are sized to one sixth of the screen width; a 1080 px screen gives 180 px squares,
        // each with 2 dp of padding.
        int iconSize = screenWidth / 6;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconSize, iconSize);
        int margin = AppUtils.dpToPx(getApplicationContext(), 2);

        final GachaData gachaData = GachaData.getInstance();

        // アイテムアイコン一覧の処理
        for (int i=0;i<itemIds.length;i++) {
            // Every id in itemIds must exist in activity_clock_kisekae, or the cast or the
            // setPadding call fails.
            itemViews[i] = (ImageView)findViewById(itemIds[i]);
            itemViews[i].setPadding(margin, margin, margin, margin);
            itemViews[i].setLayoutParams(lp);
            if(gachaData.isClockOwned(i)) {
                // Column 3 of a clockResIds row is used as the grid icon for an owned clock.
                itemViews[i].setImageResource(GachaData.clockResIds[i][3]);
            }else{
                itemViews[i].setImageResource(R.drawable.img_clock_key);
            }
            // The index is stored as the view's tag so the click listener can recover it from the
            // clicked view.
            itemViews[i].setTag(i);
            // アイテムクリック時の処理
            itemViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performClickFeedback();
                    int idx = (Integer)(view.getTag());
                    // A tap on a locked cell only gives click feedback.
                    if(gachaData.isClockOwned(idx)) {
                        // ハイライト消去
                        clearSelection();
                        // The order matters: clearSelection used the old stored type, the new type
                        // is saved here, and then the update and highlight calls read the new one.
                        ClockPrefs.getInstance().setClockType(appWidgetId, idx);
                        // クロック部分アップデート
                        updateClockView();
                        // ハイライト
                        highlightSelection();
                        // The NEW flag is cleared in GachaData and the badge is hidden at the same
                        // time, so the badge will not be added again the next time the grid is
                        // built.
                        if(gachaData.isClockNew(idx)){
                            // NEWバッジを消す
                            gachaData.setClockNew(idx, false);
                            hideBadge((FrameLayout)itemViews[idx].getParent());
                        }
                    }
                }
            });
            // NEW badges are added once, while the grid is built, for clocks flagged as new.
            if(gachaData.isClockNew(i)){
                addNewBadge((FrameLayout)itemViews[i].getParent());
            }

        }
    }

    /**
     * 必要であればHow To Setupを出す
     */
    private void showHowToSetupIfNeeded() {
        // The hint row is shown and wired only while the how-to setting is on; otherwise it keeps
        // its layout visibility and has no listener.
        if(ClockPrefs.getInstance().isHowtoSetupEnabled()){
            TextView textView = (TextView)findViewById(R.id.TextHowtoSetup);
            textView.setText(R.string.how_to_setup_widget);
            findViewById(R.id.LayoutHowToSetupBase).setVisibility(View.VISIBLE);
            findViewById(R.id.LayoutHowToSetup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performClickFeedback();
                    showWidgetSuggestDialog();
                }
            });
        }
    }

    private void initViews(){
        setContentView(R.layout.activity_clock_kisekae);
        inflater = LayoutInflater.from(this);

        // Both layout references are needed by refreshAll in onResume, which always runs after
        // onCreate has called this.
        findTopLayout();
        findClockLayout();

        setupItems();
        showHowToSetupIfNeeded();
    }

    /**
     * ウィジェットの追加ガイドを出すダイアログ
     */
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
                performClickFeedback();
                dialog.cancel();
            }
        });
    }

    /**
     * How To Setup Widgetダイアログ
     */
    @SuppressLint("InflateParams")
    private void showWidgetSuggestDialog(){
        // アラートの表示
        final CustomDialog dialog = new CustomDialog(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View suggestView = layoutInflater.inflate(R.layout.dialog_widget_suggest, null);
        dialog.setDialogContent(suggestView);
        // Not cancelable, so the dialog can be closed only with the close button.
        dialog.setCancelable(false);

        // 「次から表示しない」を表示する処理
        View layoutNoDisplay = suggestView.findViewById(R.id.LayoutNoDisplay);
        // The "don't show again" toggle and its divider are made visible here because this dialog
        // offers the opt-out.
        layoutNoDisplay.setVisibility(View.VISIBLE);
        View viewNoDisplay = suggestView.findViewById(R.id.ViewDividerForNoDisplay);
        viewNoDisplay.setVisibility(View.VISIBLE);

        // 閉じるボタン(バツボタン)
        View tapArea = suggestView.findViewById(R.id.ButtonClose);
        tapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // チェックボックスが選択されていれば再度は表示しない
                ToggleButton toggle = (ToggleButton)suggestView.findViewById(R.id.ToggleNoDisplay);
                // Only a checked toggle turns the setting off and hides the hint row. In either
                // case the dialog closes.
                if(toggle.isChecked()){
                    ClockPrefs.getInstance().setHowtoSetupEnabled(false);
                    findViewById(R.id.LayoutHowToSetupBase).setVisibility(View.GONE);
                }
                // 終了
                dialog.cancel();
            }
        });

        // How To Setupボタン(説明を表示)
        View howtoArea = suggestView.findViewById(R.id.ButtonHowto);
        howtoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setup guide opens as a separate dialog while this suggest dialog stays open
                // underneath.
                showHowToSetupDialog();
            }
        });

        // ダイアログを表示
        dialog.show();
    }

    /**
     * 壁紙を適用
     */
    private void applyBackground(){
        int backgroundIdx = ClockPrefs.getInstance().getWallpaperId();
        // The wallpaper index from ClockPrefs selects a row of wallpaperResIds, and column 0 is
        // the image used as the background.
        topLayout.setBackgroundResource(GachaData.wallpaperResIds[backgroundIdx][0]);
    }

    /**
     * PesoDxクロックの表示
     */
    private void updateClockView(){
        int itemIdx = ClockPrefs.getInstance().getClockType(appWidgetId);
        // Clearing the layout first keeps exactly one preview clock in it, however many times the
        // selection changes.
        clockLayout.removeAllViews();
        clockLayout.addView(inflater.inflate(GachaData.clockLayoutIds[itemIdx], null));
    }

    private void refreshAll(){
        applyBackground();
        updateClockView();
        highlightSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ウィジェットのIDを取得
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, and every per-widget read and write then uses
        // id 0.
        appWidgetId = intent.getIntExtra("extra_key_appwidgetid", 0);

        initViews();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The widget is notified each time the screen pauses, so it reflects whatever was selected
        // during the visit.
        notifyWidgetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the wallpaper, preview
        // and highlight always match ClockPrefs.
        refreshAll();
    }
}
