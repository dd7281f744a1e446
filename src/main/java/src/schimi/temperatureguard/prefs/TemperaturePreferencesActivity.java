/*
 * Builds the app's main settings screen from the prefs XML and keeps the chosen theme and
 * temperature unit in the shared preferences file named by prefsFileName. The theme list saves the
 * picked theme and restarts the app. The unit list first converts the stored warning temperature
 * into the new unit, then stores that unit under tempValueKey. Three other entries each open a
 * sub-screen for alarm, notification icon or database settings. The static getters and setters let
 * other classes read the unit, the widget size and raw strings from the same file.
 */
package src.schimi.temperatureguard.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import src.schimi.basicslidingmenuapp.preferences.PrefTools;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguardfree.R;

public class TemperaturePreferencesActivity extends PreferenceActivity {
    /**
     * Every static helper here reads or writes this one file through PrefTools, so values saved by
     * this screen are the ones isCelsius and getWidgetSize return.
     */
    public static String prefsFileName = "TempGuardPrefs";
    public static String clearDatabaseKey = "clearDB";
    /**
     * The unit list is looked up under unitKey, but the chosen unit is written by setTempValue
     * under tempValueKey, and readers such as isCelsius check only tempValueKey.
     */
    public static String unitKey = "tempUnit";
    public static String tempValueKey = "tempValue";
    public static String alarmPrefsKey = "showAlarmPrefsSettings";
    public static String notificationPrefsKey = "showTemperatureNotificationPrefs";
    public static String widgetSizeKey = "widgetSize";
    public static String themeKey = "theme";
    public static String dbPrefsKey = "showDBPrefs";

    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so that the views built afterwards use
        // that style.
        setTheme(ThemeSettings.getThemeStyle(getApplicationContext()));
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);

        String themeString = ThemeSettings.getTheme(getApplicationContext());
        final ListPreference themePreference = (ListPreference) findPreference(themeKey);
        themePreference.setTitle(Tools.getStringResource(getApplicationContext(), R.string.basicapp_currentTheme) + themeString);
        themePreference.setSummary(R.string.basicapp_chooseTheme);
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String newThemeString = String.valueOf(newValue);
                Log.d("TemperaturePreferencesActivity", "new theme: " + newThemeString);
                themePreference.setTitle(newThemeString);
                ThemeSettings.saveTheme(getApplicationContext(), newThemeString);
                Toast.makeText(getApplicationContext(), "Reloading theme: " + newThemeString, Toast.LENGTH_SHORT).show();
                // A restart makes the whole app reload with the newly saved style; returning true
                // lets the list keep the new value.
                Tools.restartApp(getApplicationContext());
                return true;
            }
        });

        String oldValue = getTempValue(getApplicationContext());
        final ListPreference temperatureUnitPreference = (ListPreference) findPreference(unitKey);
        // getTempValue gives the literal text "null" when no unit has been stored yet, and in that
        // case the title from the XML stays.
        if (!oldValue.equals("null")) {
            temperatureUnitPreference.setTitle(oldValue);
        }

        temperatureUnitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Here the default is "Celsius", so an unset unit counts as Celsius, and a first
                // switch to Fahrenheit still converts the warning temperature.
                String oldValue = getPrefString(getApplicationContext(), tempValueKey, "Celsius");

                String newTemperatureUnit = String.valueOf(newValue);

                // Only a real change of unit converts the warning temperature; picking the same
                // unit again leaves it untouched. The int cast drops any fraction, so a converted
                // 37.8 is stored as 37.
                if (oldValue.equals("Celsius") && newTemperatureUnit.equals("Fahrenheit")) {
                    TemperatureAlarmNotificationPreferencesActivity.setWarningTemp(getApplicationContext(), (int) TemperatureTools.celsiusToFahrenheit(TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(getApplicationContext())));
                } else if (oldValue.equals("Fahrenheit") && newTemperatureUnit.equals("Celsius")) {
                    TemperatureAlarmNotificationPreferencesActivity.setWarningTemp(getApplicationContext(), (int) TemperatureTools.fahrenheitToCelsius(TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(getApplicationContext())));
                }

                temperatureUnitPreference.setTitle(newTemperatureUnit);
                // The old unit was read before this write; storing first would make both branches
                // above see the new unit and skip the conversion.
                setTempValue(getApplicationContext(), newTemperatureUnit);
                return true;
            }
        });


        String tempValueString = getTempValue(getApplicationContext());
        // The unit list is preselected from the stored tempValueKey value.
        int index = temperatureUnitPreference.findIndexOfValue(tempValueString);
        // findIndexOfValue returns -1 when the stored text is not one of the list's values,
        // including the "null" placeholder, and then no entry is preselected.
        if (index != -1) {
            temperatureUnitPreference.setValueIndex(index);
        }

        Preference alarmSettingsPreference = findPreference(alarmPrefsKey);
        alarmSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled, so only the sub-screen started here
                // reacts to it.
                Intent i = new Intent(getApplicationContext(), TemperatureAlarmNotificationPreferencesActivity.class);
                startActivity(i);
                return true;
            }
        });

        Preference notificationSettingsPreference = findPreference(notificationPrefsKey);
        notificationSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent preferenceIntent = new Intent(getApplicationContext(), TemperatureIconPreferencesAct.class);
                startActivity(preferenceIntent);
                return true;
            }
        });

        final Preference dbPreference = findPreference(dbPrefsKey);
        dbPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                Intent i = new Intent(getApplicationContext(), TemperatureDatabasePreferencesActivity.class);
                startActivity(i);
                return true;
            }
        });
    }

    private static String getTempValue(Context context) {
        return getPrefString(context, tempValueKey, "null");
    }

    public static void setTempValue(Context context, String tempValue) {
        SharedPreferences.Editor editor = PrefTools.getSharedPrefs(context, prefsFileName).edit();
        editor.putString(tempValueKey, tempValue);
        // commit writes the value at once, so a read made right after this call already sees the
        // new unit.
        editor.commit();
        Log.d("TemperaturePreferencesActivity", "key: " + tempValueKey + " new value: " + tempValue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;
        switch (item.getItemId()) {
            // The home/up button closes this screen; every other menu item goes to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                itemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return itemSelected;
    }

    protected void onStop() {
        super.onStop();

    }

    protected void onResume() {
        super.onResume();

        Log.d("TemperaturePreferencesActivity", "resume news prefs");

    }

    public static int getWidgetSize(Context context) {
        // When no size has been saved, 22 is returned.
        return PrefTools.getSharedPrefs(context, prefsFileName).getInt(widgetSizeKey, 22);
    }

    public static boolean isCelsius(Context context) {
        // True when nothing is stored yet or when the stored text is exactly "Celsius"; any other
        // stored text, such as "Fahrenheit", gives false.
        return getPrefString(context, tempValueKey, "Celsius").equals("Celsius");
    }

    public static void setWidgetSize(Context context, int sizeWidget) {
        SharedPreferences.Editor editor = PrefTools.getSharedPrefs(context, prefsFileName).edit();
        editor.putInt(widgetSizeKey, sizeWidget);
        editor.commit();
        Log.d("TemperaturePreferencesActivity", "key: " + widgetSizeKey + " new value: " + sizeWidget);

    }

    /**
     * The string getters in this class all come through here, always reading the file named by
     * prefsFileName.
     */
    static String getPrefString(Context context, String key, String defaultValue) {
        return PrefTools.getSharedPrefs(context, prefsFileName).getString(key, defaultValue);
    }

}
