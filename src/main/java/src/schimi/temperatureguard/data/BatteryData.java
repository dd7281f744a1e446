/*
 * One battery reading plus the text format used to send it between devices. toString joins eight
 * fields with '|' in the order temperature, voltage, health, status, plugged, level, scale,
 * timestamp, and the String constructor reads them back in the same order. readBatteryState and
 * fromIntent fill a reading from the sticky battery-changed broadcast, stamped with the current
 * time. The static markers and prefixes label request messages and data headers.
 */
package src.schimi.temperatureguard.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BatteryData {

    public static String requestWearMarker ="REQUEST_WEAR";
    public static String requestHandheldMarker ="REQUEST_HANDHELD";

    public static String headerWearPrefix ="HEADER_WEAR:";
    public static String headerHandheldPrefix ="HEADER_HANDHELD:";

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public int voltage;
    public int health;
    public int temperature;
    public int status;
    public int plugged;
    public int level;
    public int scale;
    public long timestamp;

    /**
     * replaceAll treats the marker as a regular expression and removes every occurrence, not only
     * a leading one.
     */
    public static String removeMarker(String data, String marker) {
        return data.replaceAll(marker, "");
    }

    @Override
    public String toString() {
        return temperature + "|" + voltage + "|" + health + "|" + status + "|" + plugged + "|" + level + "|" + scale + "|" + timestamp;

    }

    public BatteryData() {
    }

    /**
     * Example: "312|4100|2|3|1|85|100|1234" gives temperature 312, voltage 4100, health 2, status
     * 3, plugged 1, level 85, scale 100, timestamp 1234. Fewer than eight parts throws
     * ArrayIndexOutOfBoundsException; a non-numeric part throws NumberFormatException.
     */
    public BatteryData(String dataString) {
        String[] parts = dataString.split("\\|");

        this.temperature = Integer.parseInt(parts[0]);
        this.voltage = Integer.parseInt(parts[1]);
        this.health = Integer.parseInt(parts[2]);
        this.status = Integer.parseInt(parts[3]);
        this.plugged = Integer.parseInt(parts[4]);
        this.level = Integer.parseInt(parts[5]);
        this.scale = Integer.parseInt(parts[6]);
        this.timestamp = Long.parseLong(parts[7]);

    }

    /**
     * Stamps the reading with the current time in milliseconds.
     */
    private BatteryData(int temperature, int voltage, int health, int status, int plugged, int level, int scale) {
        this(temperature, voltage, health, status, plugged, level, scale, (new Date()).getTime());
    }

    private BatteryData(int temperature, int voltage, int health, int status, int plugged, int level, int scale, long timestamp) {
        this.voltage = voltage;
        this.health = health;
        this.temperature = temperature;
        this.status = status;
        this.plugged = plugged;
        this.level = level;
        this.scale = scale;

        this.timestamp = timestamp;
    }

    /**
     * A null receiver returns the current sticky battery intent without registering anything; a
     * null context yields a null result.
     */
    public static BatteryData readBatteryState(Context context) {
        BatteryData result = null;
        if (context != null) {
            context = context.getApplicationContext();
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            result = fromIntent(batteryIntent);
        }

        return result;
    }

    /**
     * Converts tenths of a degree and rounds to two decimals: 312 becomes 31.2 * 100 = 3120,
     * rounded, divided by 100, giving 31.2.
     */
    public static double tenthsToCelsius(int tenths) {
        return Math.round(tenths / 10.0D * 100.0D) / 100.0D;
    }


    /**
     * Missing extras fall back to 0 for temperature and voltage, unknown health, and -1 for the
     * rest.
     */
    public static BatteryData fromIntent(Intent intent) {
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return new BatteryData(temperature, voltage, health, status, plugged, level, scale);
    }
}
