/*
 * Maps WearableTempData to and from rows of wearabletemptable. toContentValues and fromCursor
 * mirror each other column for column. A column renamed in one must also be renamed in the other
 * and in getCreateSql.
 */
package src.schimi.temperatureguard.data.wearable;

import android.content.ContentValues;
import android.database.Cursor;

import src.schimi.basicslidingmenuapp.data.db.DBTable;

public class WearableTemperatureTable extends DBTable {

    @Override
    public final ContentValues toContentValues(Object object) {
        WearableTempData td = (WearableTempData) object;
        ContentValues cv = new ContentValues();

        // The timestamp is stored as text in _id; for example, 12345 becomes "12345", and
        // fromCursor parses it back with Long.valueOf.
        cv.put("_id", String.valueOf(td.timestamp));
        cv.put("temp", td.temperature);
        cv.put("health", td.health);
        cv.put("powertype", td.plugged);
        cv.put("level", td.level);
        cv.put("scale", td.scale);
        cv.put("voltage", td.voltage);
        return cv;
    }

    @Override
    public final Object fromCursor(Cursor cursor) {
        WearableTempData td = new WearableTempData();
        // Unlike the int columns, _id has no fallback. The cursor must contain that column with a
        // numeric value, or this line throws.
        td.timestamp = Long.valueOf(cursor.getString(cursor.getColumnIndex("_id")));
        td.temperature = getIntColumn(cursor, "temp");
        td.health = getIntColumn(cursor, "health");
        td.plugged = getIntColumn(cursor, "powertype");
        td.level = getIntColumn(cursor, "level");
        td.scale = getIntColumn(cursor, "scale");
        td.voltage = getIntColumn(cursor, "voltage");
        return td;
    }

    @Override
    public final String getCreateSql() {
        // Rows get their own integer primary_key. _id is a plain varchar and is not declared
        // unique.
        return "CREATE TABLE IF NOT EXISTS wearabletemptable (primary_key integer PRIMARY KEY,_id varchar, temp int, health int, powertype int, level int, scale int, voltage int); ";
    }

    @Override
    public final String getTableName() {
        return "wearabletemptable";
    }

    private static int getIntColumn(Cursor cursor, String column) {
        // A column missing from the cursor's projection reads as 0 instead of throwing.
        return cursor.getColumnIndex(column) != -1 ? cursor.getInt(cursor.getColumnIndex(column)) : 0;
    }

}
