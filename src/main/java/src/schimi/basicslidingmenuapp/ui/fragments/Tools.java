package src.schimi.basicslidingmenuapp.ui.fragments;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;

import java.net.URISyntaxException;
import java.text.DecimalFormat;

import src.schimi.basicslidingmenuapp.BasicSlidingMenuApp;
import src.schimi.basicslidingmenuapp.R;

/**
 * Small helpers shared by the library and the apps built on it.
 */
public class Tools {

    public static String getStringResource(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static String[] getStringArrayResource(Context context, int id) {
        return context.getResources().getStringArray(id);
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getMarketLinkWithPackage(Context context) {
        return "market://details?id=" + getAppPackageName(context);
    }

    /**
     * Starts the app's launcher activity in a new task, replacing the running screens.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(getAppPackageName(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The file system path of a picked file: a file Uri's path, or a content Uri's _data column.
     * Null when neither gives one.
     */
    public static String getFilePathFromUri(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
                cursor.close();
            }
        }
        return path;
    }

    public static String formatDecimal(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    public static double roundToTwoDecimals(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static void applyNotificationLed(Notification notification) {
        notification.ledARGB = Color.RED;
        notification.ledOnMS = 500;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    }

    public static String getNotificationSummary(Context context, String status) {
        return context.getResources().getString(R.string.notification_summary, status);
    }

    /**
     * Premium only where the activity's billing check says the item was bought.
     */
    public static boolean isPremium(Context context) {
        return context instanceof BasicSlidingMenuApp && ((BasicSlidingMenuApp) context).hasPurchased();
    }
}
