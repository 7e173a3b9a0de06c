/*
 * Builds and posts the app's notifications. Channels are registered at launch. The gacha reminder
 * goes on channel_id with notification id 3. The bonus notification goes on channel_id_bonus with
 * id 300 and custom RemoteViews, and its layout depends on isSingle and the SDK level. Tapping
 * either one opens ClockMainActivity with an action string that tells the two apart.
 */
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
        // Id 3 matches the id that showLocalPushNotification posts with.
        notificationManager.cancel(3);

    }
    /**
     * アプリの通知チャンネルをシステムに登録します。
     */
    public static void createNotificationChannels(Context context) {
        // Notification channels exist only from API 26, so older devices skip registration and use
        // per-notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action, so the tap
        // target always matches the latest notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String message = context.getString(R.string.local_push_message);

        Notification.Builder builder = new Notification.Builder(context, "channel_id");
        builder.setContentIntent(pendingIntent);
        builder.setTicker(message);
        builder.setContentTitle(message);
        builder.setContentText(context.getString(R.string.local_push_message_text));
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Priority only applies where channels are absent; from API 26 the channel importance
        // decides.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.img_gacha_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));

        Notification notification = builder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with id 3 again replaces an existing gacha notification rather than adding a
        // second one.
        notificationManager.notify(3, notification);
    }


    /**
     * ボーナス通知を表示します。
     */
    public static void showBonusNotification(Context context, String action, int titleResId, int textResId, List<Integer> imageResourceIdList, int type, boolean isSingle) {

        Intent intent = new Intent(context, ClockMainActivity.class);
        intent.setAction(action);

        // The bonus type and single flag travel to ClockMainActivity as extras.
        // FLAG_CANCEL_CURRENT below rebuilds the PendingIntent so they are never stale.
        intent.putExtra("extra_key_bonus_type", type);
        intent.putExtra("extra_key_is_single", isSingle);

        // CLEAR_TOP brings an existing ClockMainActivity to the front and closes activities above
        // it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT |  PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context, "channel_id_bonus");
        builder.setSmallIcon(R.drawable.img_upgrade_notification);
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        // A fixed time of 0 rather than the current time.
        builder.setWhen(0L);

        RemoteViews contentRemoteViews = null;
        RemoteViews headRemoteViews = null;
        // From API 31 separate collapsed and expanded layouts are set. The collapsed layout gets
        // only the title and the expanded one adds the body text. A single layout gets image index
        // 0; the four-stamp layout needs indexes 0 to 3.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){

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

            builder.setCustomBigContentView(contentRemoteViews);
            builder.setCustomContentView(headRemoteViews);

            Notification notification = builder.build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 300 is shared by both branches, so a new bonus notification replaces the previous
            // one.
            notificationManager.notify(300, notification);

        } else {

            // Below API 31 one RemoteViews holds images, title and text, and serves as the
            // collapsed view, the expanded view, or both, depending on the level.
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

            // Only API 24 to 26 get it as the big view alone. API 27 to 30 and anything below 24
            // take the else branch and set it as the normal content view.
            if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                builder.setCustomBigContentView(contentRemoteViews);
            } else {
                builder.setCustomContentView(contentRemoteViews);
            }

            Notification notification = builder.build();

            // Below API 24 the same views are also assigned to the bigContentView field directly.
            // API 23 therefore gets both forms, while API 27 to 30 get only the collapsed custom
            // view.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notification.bigContentView = contentRemoteViews;
            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(300, notification);
        }
    }

}
