/*
 * Turns an int health code from BatteryManager into a short lowercase English label.
 */
package src.schimi.temperatureguard.data.battery;

import android.os.BatteryManager;

public class BatteryUtils {

    public static String getHealthName(int health) {

        // Any code not matched below, such as BATTERY_HEALTH_UNKNOWN or any other value, falls
        // through and returns this default.
        String healthName = "unknown";

        // The codes are int constants, so plain == works. The chain stops at the first match; for
        // example, BATTERY_HEALTH_COLD gives "cold".
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            healthName = "good";
        } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            healthName = "overheat";
        } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            healthName = "dead";
        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            healthName = "over voltage";
        } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            healthName = "unspecified failure";
        } else if (health == BatteryManager.BATTERY_HEALTH_COLD) {
            healthName = "cold";
        }

        return healthName;

    }

}
