/*
 * Holds one battery reading, made up of temperature, health, plug state, level, scale and voltage,
 * plus a timestamp that also serves as its database id. fromIntent fills the battery fields from a
 * battery-changed intent but leaves the timestamp at 0, so callers must set it before storing.
 * getQuery and getQueryArgs together form an existence check that counts temptable rows for this
 * timestamp.
 */
package src.schimi.temperatureguard.data;

import android.content.Intent;
import android.os.BatteryManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import src.schimi.basicslidingmenuapp.data.db.DBEntry;

/**
 * Object representing the temperature data entry in the database
 */
public class TemperatureData implements DBEntry {

    /**
     * The formatter is shared by every instance and uses the default pattern and locale. It is
     * only used by toString.
     */
    static SimpleDateFormat format = new SimpleDateFormat();
    private int temperature;
    private int health;
    private int plugged;
    private int level;
    private int scale;
    private int voltage;
    private long timestamp;

    /**
     * Missing extras default to 0, except health, which defaults to BATTERY_HEALTH_UNKNOWN.
     */
    public static TemperatureData fromIntent(Intent intent) {
        TemperatureData result = new TemperatureData();
        // The stored value stays in raw tenths of a degree Celsius; conversion for display happens
        // in TemperatureTools.
        result.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        result.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        result.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        result.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        result.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        result.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        return result;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setPlugged(int plugged) {
        this.plugged = plugged;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getHealth() {
        return health;
    }

    public int getPlugged() {
        return plugged;
    }

    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }

    public int getVoltage() {
        return voltage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    @Override
    public String toString() {
        return format.format(new Date(timestamp)) + " -> " + temperature;
    }

    @Override
    public long getId() {
        // The id is the timestamp itself, so two readings taken in the same millisecond share an
        // id.
        return timestamp;
    }

    /**
     * Checks if the timestamp is stored in DB
     */
    @Override
    public String getQuery() {
        // The single placeholder is bound to the timestamp text from getQueryArgs. That text holds
        // only digits, so LIKE matches the whole _id value.
        return "select count(*) from temptable where _id like  ?";
    }

    @Override
    public String[] getQueryArgs() {
        return new String[]{String.valueOf(timestamp)};
    }
}
