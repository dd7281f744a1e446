package src.schimi.temperatureguard.data.battery;

/**
 * Maps a numeric battery health code to a label. Codes 2 through 7 have names; any other value,
 * including 1 or a negative, yields "unknown".
 */
public class BatteryUtils {

    public static String getHealthName(int health) {

        String healthName = "unknown";

        if (health == 2) {
            healthName = "good";
        } else if (health == 3) {
            healthName = "overheat";
        } else if (health == 4) {
            healthName = "dead";
        } else if (health == 5) {
            healthName = "over voltage";
        } else if (health == 6) {
            healthName = "unspecified failure";
        } else if (health == 7) {
            healthName = "cold";
        }

        return healthName;

    }

}
