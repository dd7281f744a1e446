/*
 * Settings screen for the overheat warning, plus static accessors that read and write the same
 * values in the TempGuardPrefs store. Each listener copies the new value into that store through
 * the static setters. The getters read from the store with hard-coded defaults. The warning-active
 * switch also enables or disables the dependent items. onResume re-syncs the enabled state, the
 * title and the temperature field from the store each time the screen comes back.
 */
package src.schimi.temperatureguard.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import src.schimi.basicslidingmenuapp.preferences.PrefTools;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.checker.TempAlarmService;
import src.schimi.temperatureguardfree.R;

public class TemperatureAlarmNotificationPreferencesActivity extends PreferenceActivity {

    /**
     * TemperatureIconPreferencesAct uses the same literal, so both screens read and write one
     * store and their keys must not collide.
     */
    public static String prefsName = "TempGuardPrefs";
    public static String tempValueKey = "tempValue";
    public static String warningTemperatureKey = "warningTemperature";
    public static String warningVibrateKey = "warningVibrate";
    public static String warningSoundKey = "warningSound";
    public static String showWarningTempKey = "showWarningTemp";
    public static String warningActiveKey = "warningActive";
    public static String endlessWarningNotificationKey = "endlessWarningNotification";
    public static String forceSoundKey = "forceSound";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is already in effect when the window
        // and preference views are built.
        setTheme(ThemeSettings.getThemeStyle(getApplicationContext()));
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.alarmnotificationprefs);
        // Dependent items start enabled or disabled from the stored warning-active flag, which
        // defaults to true.
        updatePreferencesEnabled(isWarningActive(getApplicationContext()));
        updateWarningTempTitle();


        // listener for vibrate check
        CheckBoxPreference warningVibrate = (CheckBoxPreference) findPreference(warningVibrateKey);
        warningVibrate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    boolean value = (Boolean) newValue;
                    setBooleanPref(getApplicationContext(), warningVibrateKey, value);
                }
                // Every listener here returns true, so the preference accepts the new value even
                // when nothing is copied into TempGuardPrefs.
                return true;
            }
        });

        // listener for warning active check
        CheckBoxPreference warningActive = (CheckBoxPreference) findPreference(warningActiveKey);
        warningActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    boolean value = (Boolean) newValue;
                    // The dependent items are toggled first, then the flag is stored where
                    // isWarningActive reads it.
                    updatePreferencesEnabled(value);
                    setWarningActive(getApplicationContext(), value);
                }

                return true;
            }
        });

        // listener for endless warning notification check
        CheckBoxPreference endlessEnabled = (CheckBoxPreference) findPreference(endlessWarningNotificationKey);
        endlessEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    boolean value = (Boolean) newValue;
                    setEndlessWarningNotification( getApplicationContext(), value );
                }

                return true;
            }
        });

        // listener for force sound check
        CheckBoxPreference forceSound = (CheckBoxPreference) findPreference(forceSoundKey);
        forceSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    boolean value = (Boolean) newValue;
                    setForceSound(getApplicationContext(), value);
                }

                return true;
            }
        });

        // test warning notification, shown after a delay
        findPreference("test").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The Handler is created on the main thread, so the test notification runs there
                // after 5000 ms. It uses the application context, so it still fires if the screen
                // has been closed by then.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        TempAlarmService.showWarningNotification(getApplicationContext(), 99.0);
                    }
                }, 5000);
                return true;
            }
        });

        // listener for warning temperature value
        EditTextPreference warnTempText = (EditTextPreference) findPreference(warningTemperatureKey);
        warnTempText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (newValue instanceof String) {
                    // An empty entry is rejected with a toast, and nothing is stored.
                    if (!newValue.toString().equals("")) {
                        int newWarnTemp;

                        try {
                            // Only whole numbers parse. "45" stores 45 and the title gets " 45"
                            // appended. "45.5" or "abc" throws, is only logged, and leaves the
                            // stored value unchanged.
                            newWarnTemp = Integer.parseInt(newValue.toString());
                            setWarningTemp(getApplicationContext(), newWarnTemp);
                            updateWarningTempTitle();
                        } catch (NumberFormatException e) {
                            Log.d("TemperatureAlarmNotificationPreferencesActivity","error..." + e.getMessage());
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),R.string.tempguard_prefsWarnTempToast,Toast.LENGTH_SHORT).show();
                    }
                }

                // The field keeps the typed text in every case, so it can differ from the stored
                // int until onResume writes the stored value back into it.
                return true;
            }
        });

        // listener for sound
        RingtonePreference mRingtone = (RingtonePreference) findPreference(warningSoundKey);
        mRingtone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if(newValue instanceof String)
                {
                    // The chosen sound arrives as a string and is stored unchanged, to be read
                    // back by getWarningSound.
                    String sound = (String) newValue;
                    setWarningSound(getApplicationContext(), sound);
                }

                return true;

            }
        });

    }

    final void updateWarningTempTitle(){
        // The title is built from the stored int, not the field text, so it shows the default 50
        // until a value has been saved.
        int warningTemp = getWarningTemp(getApplicationContext());
        EditTextPreference warnTempText = (EditTextPreference) findPreference(warningTemperatureKey);
        warnTempText.setTitle(Tools.getStringResource(getApplicationContext(),R.string.tempguard_prefsWarningTempTitle) + " " + warningTemp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            // action bar home button
            case android.R.id.home :
                // The action-bar home button simply closes this screen; every other item goes to
                // the superclass.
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

        updatePreferencesEnabled(isWarningActive(getApplicationContext()));
        updateWarningTempTitle();

        // show current warning temp
        ((EditTextPreference) findPreference(warningTemperatureKey)).setText("" + getWarningTemp(getApplicationContext()));



        Log.d("TemperatureAlarmNotificationPreferencesActivity","resume news prefs");
    }

    /**
     * Only these four items follow the warning-active flag. The endless-notification checkbox and
     * the test item stay usable either way.
     */
    private void updatePreferencesEnabled(boolean enabled){
        Log.d("TAG", "updatePreferencesEnabled");

        findPreference(warningTemperatureKey).setEnabled(enabled);
        findPreference(warningVibrateKey).setEnabled(enabled);
        findPreference(warningSoundKey).setEnabled(enabled);
        findPreference(forceSoundKey).setEnabled(enabled);
    }


    public static void setWarningTemp(Context context, int temp){
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(warningTemperatureKey,temp);
        // commit applies and persists the change before returning, so a read right after sees the
        // new value.
        editor.commit();
        Log.d("TemperatureAlarmNotificationPreferencesActivity", "warning temp set to " + temp);
    }

    public static int getWarningTemp(Context context){
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        // Returns 50 when no warning temperature has been saved.
        return prefs.getInt(warningTemperatureKey, 50);
    }

    public static void setEndlessWarningNotification(Context context, boolean notify){
        setBooleanPref(context, endlessWarningNotificationKey, notify );
    }

    public static boolean isEndlessWarningNotification(Context context){
        // Endless notification defaults to off. Warning active, force sound and vibrate default to
        // on.
        return getBooleanPref(context, endlessWarningNotificationKey, false);
    }


    public static boolean isWarningActive(Context context){
        return getBooleanPref(context, warningActiveKey , true);
    }

    public static boolean isForceSound(Context context){
        return getBooleanPref(context, forceSoundKey , true);
    }

    public static void setForceSound(Context context, boolean value){
        setBooleanPref(context, forceSoundKey , value);
    }

    public static void setWarningActive(Context context, boolean active){
        setBooleanPref(context, warningActiveKey, active );
    }


    public static boolean isWarningVibrate(Context context){
        return getBooleanPref(context, warningVibrateKey , true);
    }

    public static String getWarningSound(Context context){
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        // Without a saved choice, this default sound URI string from the system settings is
        // returned.
        return prefs.getString(warningSoundKey, "content://settings/system/notification_sound");
    }

    public static void setWarningSound(Context context, String sound){
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(warningSoundKey, sound);
        editor.commit();
        Log.d("TemperatureAlarmNotificationPreferencesActivity","key: " + warningSoundKey +
                " new value: " + sound
        );
    }


    /**
     * Package-private writer shared by the boolean setters and listeners. Each value goes into
     * TempGuardPrefs under the given key.
     */
    static void setBooleanPref(Context context, String key , boolean value){
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        Log.d("TemperatureAlarmNotificationPreferencesActivity","key: " + key + " new value: " + value);
    }

    private static boolean getBooleanPref(Context context, String key , boolean defaultValue ){
        SharedPreferences prefs = PrefTools.getSharedPrefs(context, prefsName);
        Log.d("TemperatureAlarmNotificationPreferencesActivity","get key: " + key + "  value: " + defaultValue);
        // defaultValue is returned only when the key has never been written.
        return prefs.getBoolean(key, defaultValue);
    }

}
