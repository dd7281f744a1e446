/*
 * Keeps a launch counter in the private "apprater" preferences and shows a rate dialog once the
 * counter reaches LAUNCHES_UNTIL_PROMPT, unless the user has already chosen to rate.
 * registerLaunch must run before showRateDialogIfNeeded for the current launch to count. For
 * example, with 4 stored, a launch makes 5 and the dialog appears. "Rate" sets the dontShowAgain
 * flag and opens the store page. "Later" resets the counter, so the next prompt comes five
 * launches on.
 */
package src.schimi.basicslidingmenuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import src.schimi.basicslidingmenuapp.ui.fragments.Tools;

/**
 * Counts the app's launches and, once enough are counted, asks the user to rate the app.
 */
public class AppRater {

    static final int LAUNCHES_UNTIL_PROMPT = 5;

    private static final String launchCountKey = "launchCount";
    private static final String dontShowAgainKey = "dontShowAgain";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    public static void registerLaunch(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // A missing count reads as 0, so the first launch stores 1. commit writes synchronously,
        // so a check made right after sees the new value.
        prefs.edit().putInt(launchCountKey, prefs.getInt(launchCountKey, 0) + 1).commit();
    }

    public static void showRateDialogIfNeeded(final Activity activity) {
        final SharedPreferences prefs = getPrefs(activity);
        if (prefs.getBoolean(dontShowAgainKey, false)
                || prefs.getInt(launchCountKey, 0) < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before leaving for the store, so the dialog stays
                        // hidden on every later launch.
                        prefs.edit().putBoolean(dontShowAgainKey, true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(Tools.getMarketLinkWithPackage(activity))));
                    }
                })
                .setNegativeButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the counter is reset and the flag stays unset, so the dialog
                        // returns after five more launches.
                        prefs.edit().putInt(launchCountKey, 0).commit();
                    }
                })
                .show();
    }
}
