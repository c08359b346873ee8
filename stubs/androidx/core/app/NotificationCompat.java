// Stand-in for androidx.core.app.NotificationCompat: its Builder (short names: i colour, t small icon, x visibility,
// g category, l title, k text, f auto-cancel, m defaults, s priority, j content intent, b() build) and b_2, the
// big-text style (h its text), on the framework's Notification.Builder, in the given channel from Android 8.0 on.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** setColor. */
        public Builder i(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** setSmallIcon. */
        public Builder t(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setVisibility. */
        public Builder x(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        /** setCategory. */
        public Builder g(String category) {
            builder.setCategory(category);
            return this;
        }

        /** setContentTitle. */
        public Builder l(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText. */
        public Builder k(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setAutoCancel. */
        public Builder f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setDefaults. */
        public Builder m(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** setPriority. */
        public Builder s(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Builder setStyle(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setContentIntent. */
        public Builder j(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** build. */
        public Notification b() {
            return builder.build();
        }
    }

    /** BigTextStyle. */
    public static class b_2 {

        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** bigText. */
        public b_2 h(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
