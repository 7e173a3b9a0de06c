package org.garvivo.android.pesodxclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.List;

import org.garvivo.android.pesodxclock.activity.ClockMainActivity;

public class NotificationHelper {

    public static void cancelLocalPushNotification(Context context){
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(3);

    }
    /**
     * アプリの通知チャンネルをシステムに登録します。
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "channel_id",
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(true);

            NotificationChannel notificationChannel2 = new NotificationChannel(
                    "channel_id_bonus",
                    context.getString(R.string.notification_channel_name_bonus),
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel2.enableVibration(false);
            notificationChannel2.enableLights(false);
            notificationChannel2.setSound(null, null);
            notificationChannel2.setShowBadge(true);


            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.createNotificationChannel(notificationChannel2);
        }

    }



    /**
     * ガチャお知らせ用の通知を表示します。
     */
    public static void showLocalPushNotification(Context context) {
        Intent intent = new Intent(context, ClockMainActivity.class);
        intent.setAction("action_local_push");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String message = context.getString(R.string.local_push_message);

        androidx.core.app.f.d builder = new androidx.core.app.f.d(context, "channel_id");
        builder.i(pendingIntent);
        builder.s(message);
        builder.k(message);
        builder.j(context.getString(R.string.local_push_message_text));
        builder.f(true);
        builder.t(System.currentTimeMillis());
        builder.p(2);
        builder.q(R.drawable.img_gacha_notification);
        builder.n(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));

        Notification notification = builder.b();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(3, notification);
    }


    /**
     * ボーナス通知を表示します。
     */
    public static void showBonusNotification(Context context, String action, int titleResId, int textResId, List<Integer> imageResourceIdList, int type, boolean isSingle) {

        Intent intent = new Intent(context, ClockMainActivity.class);
        intent.setAction(action);

        intent.putExtra("extra_key_bonus_type", type);
        intent.putExtra("extra_key_is_single", isSingle);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT |  PendingIntent.FLAG_IMMUTABLE);

        androidx.core.app.f.d builder = new androidx.core.app.f.d(context, "channel_id_bonus");
        builder.q(R.drawable.img_upgrade_notification);
        builder.i(pendingIntent);
        builder.n(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        builder.f(true);
        builder.p(2);
        builder.t(0L);

        RemoteViews contentRemoteViews = null;
        RemoteViews headRemoteViews = null;
        if(Build.VERSION.SDK_INT >= 31){

            if(isSingle){
                // 通知を閉じたときのレイアウト
                headRemoteViews= new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_collapsed);
                headRemoteViews.setImageViewResource(R.id.ImageStamp01, imageResourceIdList.get(0));
                headRemoteViews.setTextViewText(R.id.TextTitle, context.getString(titleResId));

                // 通知を開いたときのレイアウト
                contentRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_expanded);
                contentRemoteViews.setImageViewResource(R.id.ImageStamp01, imageResourceIdList.get(0));
                contentRemoteViews.setTextViewText(R.id.TextTitle, context.getString(titleResId));
                contentRemoteViews.setTextViewText(R.id.TextText, context.getString(textResId));


            } else {
                // 通知を閉じたときのレイアウト
                headRemoteViews= new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_collapsed);
                headRemoteViews.setImageViewResource(R.id.ImageStamp01, imageResourceIdList.get(0));
                headRemoteViews.setImageViewResource(R.id.ImageStamp02, imageResourceIdList.get(1));
                headRemoteViews.setImageViewResource(R.id.ImageStamp03, imageResourceIdList.get(2));
                headRemoteViews.setImageViewResource(R.id.ImageStamp04, imageResourceIdList.get(3));
                headRemoteViews.setTextViewText(R.id.TextTitle, context.getString(titleResId));

                // 通知を開いたときのレイアウト
                contentRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_expanded);
                contentRemoteViews.setImageViewResource(R.id.ImageStamp01, imageResourceIdList.get(0));
                contentRemoteViews.setImageViewResource(R.id.ImageStamp02, imageResourceIdList.get(1));
                contentRemoteViews.setImageViewResource(R.id.ImageStamp03, imageResourceIdList.get(2));
                contentRemoteViews.setImageViewResource(R.id.ImageStamp04, imageResourceIdList.get(3));
                contentRemoteViews.setTextViewText(R.id.TextTitle, context.getString(titleResId));
                contentRemoteViews.setTextViewText(R.id.TextText, context.getString(textResId));
            }

            builder.l(contentRemoteViews);
            builder.h(headRemoteViews);

            Notification notification = builder.b();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(300, notification);

        } else {

            if(isSingle){
                contentRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
                contentRemoteViews.setImageViewResource(R.id.ImageStamp01, imageResourceIdList.get(0));
            } else {
                contentRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push);
                contentRemoteViews.setImageViewResource(R.id.ImageStamp01, imageResourceIdList.get(0));
                contentRemoteViews.setImageViewResource(R.id.ImageStamp02, imageResourceIdList.get(1));
                contentRemoteViews.setImageViewResource(R.id.ImageStamp03, imageResourceIdList.get(2));
                contentRemoteViews.setImageViewResource(R.id.ImageStamp04, imageResourceIdList.get(3));
            }
            contentRemoteViews.setTextViewText(R.id.TextTitle, context.getString(titleResId));
            contentRemoteViews.setTextViewText(R.id.TextText, context.getString(textResId));

            if(24 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= 26) {
                builder.l(contentRemoteViews);
            } else {
                builder.h(contentRemoteViews);
            }

            Notification notification = builder.b();

            if(Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 24) {
                notification.bigContentView = contentRemoteViews;
            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(300, notification);
        }
    }

}
