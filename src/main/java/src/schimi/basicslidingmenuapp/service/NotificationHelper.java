/*
 * Builds a notification from a title, a text, an icon and a tap intent, and picks the API by
 * platform level. From API 11 on it uses NotificationCompat.Builder with auto-cancel, maximum
 * priority and an expanded big-text style. Older devices fall back to the Notification constructor
 * plus setLatestEventInfo. The caller posts the result; this class only builds it.
 */
package src.schimi.basicslidingmenuapp.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationHelper {

    /**
     * builds a notification including fallback for non-ics devices/apis.
     *
     * @return a notification
     */
    public static Notification buildNotification(Context context, PendingIntent pendingIntent, String title, String text, int iconID) {

        Notification notification = null;

        // Build.VERSION_CODES.HONEYCOMB is API level 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Log.i("NotificationHelper", "At least ICS version");

            // Auto-cancel removes the notification when the user taps it, and BigTextStyle shows
            // the full text when the notification is expanded.
            notification =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setSmallIcon(iconID)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setSmallIcon(iconID)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                            .build();

        } else {
            // On the legacy path the text also serves as ticker text, and the timestamp is the
            // current time.
            notification = new Notification(iconID, text, System.currentTimeMillis());
            notification.setLatestEventInfo(context, title, text, pendingIntent);
        }

        return notification;

    }

}
