/*
 * Reads battery state from the sticky battery-changed broadcast and converts temperatures into the
 * unit chosen in preferences. A raw value in tenths of a degree Celsius is divided by 10 and
 * converted to Fahrenheit when Celsius is not selected. The result is then rounded through
 * Tools.roundToTwoDecimals. The unit symbol is chosen from the same preference, so numbers and
 * labels agree.
 */
package src.schimi.temperatureguard.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.text.DecimalFormat;
import java.util.Random;

import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.prefs.TemperaturePreferencesActivity;

/**
 * Some temperature conversion and display tools
 */
public class TemperatureTools {
    /**
     * Both symbols begin with a space. getTemperatureText adds another, so its text has two spaces
     * before the unit.
     */
    private static String celsiusUnit = " \u2103";
    private static String fahrenheitUnit = " \u2109";
    public static DecimalFormat wholeFormat = new DecimalFormat("0");
    public static DecimalFormat groupedFormat = new DecimalFormat("0,00");
    static Random random = new Random();

    public static boolean isPlugged(Context context) {
        Context applicationContext = context.getApplicationContext();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = applicationContext.registerReceiver(null, ifilter);
        // A missing extra gives -1, which counts as unplugged. Only AC or USB return true; any
        // other plug type returns false.
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB);
    }

    /**
     * Gets the current temperature from the device
     */
    public static double getCurrentTemperature(Context context) {
        // A null context gives 0 instead of reading the battery.
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = applicationContext.registerReceiver(null, ifilter);
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            return convertTemperature(temperature, context);
        }
        return 0;
    }

    public static double convertTemperature(int temperature, Context context) {
        // For example, a raw 315 becomes 31.5 °C. With Fahrenheit selected it becomes 9 × 31.5 / 5
        // + 32 = 88.7.
        return Tools.roundToTwoDecimals(toDisplayUnit(context, (float) (temperature / 10.0)));
    }

    public static String getTemperatureText(Context context) {
        double currentTemperature = getCurrentTemperature(context);
        return currentTemperature + " " + getUnitSymbol(context);
    }

    public static String getUnitSymbol(Context context) {
        boolean isCelsius = TemperaturePreferencesActivity.isCelsius(context);
        return isCelsius ? celsiusUnit : fahrenheitUnit;
    }

    public static float toDisplayUnit(Context context, float value) {
        return TemperaturePreferencesActivity.isCelsius(context) ? value : celsiusToFahrenheit(value);
    }

    public static float celsiusToFahrenheit(float val) {
        // For example, 100 gives 212; fahrenheitToCelsius below turns 212 back into 100.
        return (9 * val / 5) + 32;
    }

    public static float fahrenheitToCelsius(float val) {
        return (val - 32) * 5 / 9;
    }
}
