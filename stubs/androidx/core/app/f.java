// Stand-in for the AndroidX notification compat class (shrunk names f and f.d) that
// NotificationHelper calls: d hands every call on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public final class f {
    private f() {
    }

    public static class d {
        private final Notification.Builder builder;

        public d(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public d i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d s(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public d k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d t(long when) {
            builder.setWhen(when);
            return this;
        }

        public d p(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public d q(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d n(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public d l(RemoteViews views) {
            builder.setCustomBigContentView(views);
            return this;
        }

        public d h(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
