/*
 * Settings screen for the temperature icon notification, plus static accessors for its values in
 * the TempGuardPrefs store. Choosing a notification type opens a dialog. Its callback stores the
 * type, refreshes the summary, and then shows or cancels the icon through TempAlarmService to
 * match. The notification type and the wear flag are stored as ints that default to 0. The
 * fixed-temperature flag is a boolean that defaults to true.
 */
package src.schimi.temperatureguard.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import src.schimi.basicslidingmenuapp.preferences.PrefTools;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.checker.TempAlarmService;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguard.ui.NotificationTypeDialog;
import src.schimi.temperatureguardfree.R;

public class TemperatureIconPreferencesAct extends PreferenceActivity {

    /**
     * TemperatureAlarmNotificationPreferencesActivity uses the same store name, so the keys of
     * both screens share one store and must not collide.
     */
    public static String prefsName = "TempGuardPrefs";
    public static String wearEnabledKey = "wearEnabled";
    public static String notificationActiveKey = "notificationActive";
    public static String notificationTypeKey = "notificationType";
    public static String fixedTempNotificationKey = "fixedTempNotification";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the preference views
        // are built.
        setTheme(ThemeSettings.getThemeStyle(getApplicationContext()));
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.tempnotificationprefs);

        // listener for notification active
        Preference notificationActive = findPreference(notificationActiveKey);
        // A click on this item opens the type dialog instead of toggling a stored value itself.
        notificationActive.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                NotificationTypeDialog ntd = new NotificationTypeDialog() {
                    @Override
                    public void onTypeSelected(final int type) {
                        Log.d("TemperatureIconPreferencesAct", "selected: " + type);
                        // The type is stored first because the checks below read it back from the
                        // store.
                        setNotificationType(TemperatureIconPreferencesAct.this, type);

                        // update summary
                        updateNotificationTypeSummary();

                        // "always" is active show icon
                        if (isNotificationTypeAlways(getApplicationContext())) {
                            TempAlarmService.showTemperatureIcon(TemperatureIconPreferencesAct.this);
                        } else {
                            if (isNotificationTypeCharging(getApplicationContext())) {
                                if (TemperatureTools.isPlugged(getApplicationContext())) {
                                    TempAlarmService.showTemperatureIcon(TemperatureIconPreferencesAct.this);
                                } else {
                                    TempAlarmService.cancelIconNotification(TemperatureIconPreferencesAct.this);
                                }
                            } else if (type == 2) {
                                // type "off"
                                TempAlarmService.cancelIconNotification(TemperatureIconPreferencesAct.this);
                            }


                        }
                    }


                };
                ntd.showDialog(TemperatureIconPreferencesAct.this);
                return true;
            }
        });

        // listener for fixed temperature notification check
        CheckBoxPreference fixedTempNotificationPref = (CheckBoxPreference) findPreference(fixedTempNotificationKey);
        fixedTempNotificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    boolean fixedTempNotification = (Boolean) newValue;
                    setBooleanPref(getApplicationContext(), fixedTempNotificationKey, fixedTempNotification);

                    // The icon is cancelled and then shown again, so it is recreated after the new
                    // flag has been stored.
                    TempAlarmService.cancelIconNotification(TemperatureIconPreferencesAct.this);
                    TempAlarmService.showTemperatureIcon(TemperatureIconPreferencesAct.this);
                }

                return true;
            }
        });

    }

    public static boolean isWearEnabled(Context context) {
        // Stored as an int, 1 for enabled and 0 for disabled. An unset key reads 0, so wear is off
        // by default.
        return getIntPref(context, wearEnabledKey) == 1;
    }

    // notification types: 0 = always, 1 = charging, 2 = off
    public static boolean isNotificationTypeAlways(Context context) {
        // An unset type reads 0, so the mode is "always" until another type is saved.
        int tempNotificationType = getIntPref(context, notificationTypeKey);
        return tempNotificationType == 0;
    }

    public static boolean isNotificationTypeCharging(Context context) {
        int tempNotificationType = getIntPref(context, notificationTypeKey);
        return tempNotificationType == 1;
    }

    public static boolean isFixedTempNotification(Context context) {
        // Unlike the int settings, this flag defaults to true when unset.
        return getBooleanPref(context, fixedTempNotificationKey, true);
    }

    public static void setWearEnabled(Context context, boolean enabled) {
        setIntPref(context, wearEnabledKey, enabled ? 1 : 0);
    }

    public static int getNotificationType(Context context) {
        return getIntPref(context, notificationTypeKey);
    }

    public static void setNotificationType(Context context, int type) {
        setIntPref(context, notificationTypeKey, type);
    }

    /**
     * Update type of notification in settings
     */
    final void updateNotificationTypeSummary() {
        Preference notificationPref = findPreference(notificationActiveKey);

        // get text
        String status = "error";
        // Types 0, 1 and 2 map to their labels. Any other stored value leaves the placeholder
        // "error" as the status passed into the summary.
        int tempNotificationType = getIntPref(getApplicationContext(), notificationTypeKey);
        switch (tempNotificationType) {
            case 0:
                status = Tools.getStringResource(getApplicationContext(), R.string.tempguard_notificationLabelAlways);
                break;
            case 1:
                status = Tools.getStringResource(getApplicationContext(), R.string.tempguard_notificationLabelCharging);
                break;
            case 2:
                status = Tools.getStringResource(getApplicationContext(), R.string.tempguard_notificationLabelOff);
                break;
        }

        notificationPref.setTitle(Tools.getStringResource(getApplicationContext(), R.string.tempguard_notificationTypeDialogTitle));
        notificationPref.setSummary(Tools.getNotificationSummary(getApplicationContext(), status));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            // action bar home button
            case android.R.id.home :
                // The action-bar home button closes this screen; other items go to the superclass.
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate never sets the summary. This call runs on first start too, so it fills the
        // summary in and refreshes it on each return.
        updateNotificationTypeSummary();

        Log.d("TemperatureIconPreferencesAct", "resume news prefs");
    }

    private static int getIntPref(Context context, String key) {

        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);

        // An unset key yields 0, which is the default for both the wear flag and the notification
        // type.
        return prefs.getInt(key, 0);
    }

    private static void setIntPref(Context context, String key, int value) {
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit persists before returning, so the dialog callback can read the new type right
        // after storing it.
        editor.commit();
        Log.d("TemperatureIconPreferencesAct", "key: " + key +
                " new value: " + value
        );
    }


    /**
     * Reads from prefsName. An unset key yields defaultValue.
     */
    private static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        Log.d("TemperatureIconPreferencesAct", "get key: " + key + "  value: " + defaultValue);
        return prefs.getBoolean(key, defaultValue);
    }

    private static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit persists before returning, so a read of this key right after the call sees the
        // new value.
        editor.commit();
        Log.d("TemperatureIconPreferencesAct", "key: " + key + " new value: " + value);
    }


}
