/*
 * Maps TemperatureData to and from temptable rows. The timestamp is written to the _id text column
 * and parsed back with Long.valueOf, while the separate integer primary_key is the row key SQLite
 * assigns. getUpgradeSql lists the ALTER statements for the five battery columns that older
 * three-column tables lack; TempDataStorage runs these on startup.
 */
package src.schimi.temperatureguard.data;

import android.content.ContentValues;
import android.database.Cursor;

import src.schimi.basicslidingmenuapp.data.db.DBTable;

/**
 * Sets the table information for the Temperature
 */
public class TemperatureTable extends DBTable {
    @Override
    public ContentValues toContentValues(Object data) {
        final TemperatureData temperatureData = (TemperatureData) data;
        final ContentValues cv = new ContentValues();
        // The timestamp is stored as text because _id is declared varchar. All the range queries
        // compare against this value.
        cv.put("_id", String.valueOf(temperatureData.getTimestamp()));
        cv.put("temp", temperatureData.getTemperature());
        cv.put("health", temperatureData.getHealth());
        cv.put("powertype", temperatureData.getPlugged());
        cv.put("level", temperatureData.getLevel());
        cv.put("scale", temperatureData.getScale());
        cv.put("voltage", temperatureData.getVoltage());
        return cv;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        TemperatureData td = new TemperatureData();
        // Long.valueOf needs _id to hold numeric text, which is how toContentValues writes it.
        td.setTimestamp(Long.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
        // getIntColumn returns 0 for any column missing from the cursor, so result sets without
        // the battery columns still load.
        td.setTemperature(getIntColumn(cursor, "temp"));
        td.setHealth(getIntColumn(cursor, "health"));
        td.setPlugged(getIntColumn(cursor, "powertype"));
        td.setLevel(getIntColumn(cursor, "level"));
        td.setScale(getIntColumn(cursor, "scale"));
        td.setVoltage(getIntColumn(cursor, "voltage"));
        return td;
    }

    @Override
    public String getTableName() {
        return "temptable";
    }

    @Override
    public String getCreateSql() {
        // primary_key is INTEGER PRIMARY KEY and is never set by toContentValues, so SQLite
        // assigns it on insert.
        return "CREATE TABLE IF NOT EXISTS temptable (primary_key integer PRIMARY KEY," +
                "_id varchar, " +
                "temp int, " +
                "health int, " +
                "powertype int, " +
                "level int, " +
                "scale int, " +
                "voltage int); ";
    }

    public static String[] getUpgradeSql() {
        return new String[]{
                "ALTER TABLE  temptable ADD health int;",
                "ALTER TABLE  temptable ADD voltage int;",
                "ALTER TABLE  temptable ADD powertype int;",
                "ALTER TABLE  temptable ADD level int;",
                "ALTER TABLE  temptable ADD scale int;"
        };
    }

    private static int getIntColumn(Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for an absent column, which maps to 0 instead of an exception
        // from getInt.
        return (cursor.getColumnIndex(columnName) != -1) ? cursor.getInt(cursor.getColumnIndex(columnName)) : 0;
    }
}
