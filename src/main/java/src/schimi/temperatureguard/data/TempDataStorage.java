/*
 * Keeps one shared database named "tempdata" that holds the phone temperature table and a wearable
 * table. On first construction it seeds an empty temptable with one reading of the current battery
 * temperature, then adds any missing battery columns to older tables. The static query builders
 * return SQL strings that filter on _id, which holds each reading's timestamp as text. queryData
 * runs any such string and turns the rows into TemperatureData through TemperatureTable, and
 * getTimeSinceLast uses it to report the age of the oldest reading in days and hours.
 */
package src.schimi.temperatureguard.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.BatteryManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import src.schimi.basicslidingmenuapp.data.db.DBEntry;
import src.schimi.basicslidingmenuapp.data.db.DBStorage;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.data.wearable.WearableTemperatureTable;
import src.schimi.temperatureguardfree.R;

/**
 * Stores the temperature changes over time to the DB.
 */
public class TempDataStorage extends DBStorage {

    private static TempDataStorage instance = null;

    /**
     * The instance is created lazily on the first call. Later calls return that same object and
     * ignore the context passed in.
     */
    public static TempDataStorage getInstance(Context context) {
        if (instance == null) {
            instance = new TempDataStorage(context);
        }
        return instance;
    }


    private TempDataStorage(Context context) {
        super(context, "tempdata");
        // isDbEmpty returns false when its query fails, so seeding happens only when temptable can
        // be read and has no rows.
        if (isDbEmpty(context)) {
            Log.d("TempDataStorage", "init db!");
            //init DB
            Context applicationContext = context.getApplicationContext();
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just
            // returns the last battery intent. EXTRA_TEMPERATURE is in tenths of a degree Celsius
            // and falls back to 0 if it is absent.
            Intent batteryStatus = applicationContext.registerReceiver(null, ifilter);
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            TemperatureData data = new TemperatureData();
            // The timestamp becomes the row's _id through TemperatureTable.toContentValues. Only
            // temperature is set, so health, plug state, level, scale and voltage are stored as 0.
            data.setTimestamp(System.currentTimeMillis());
            data.setTemperature(temperature);
            ArrayList<DBEntry> entries = new ArrayList<>();
            entries.add(data);
            addEntries(context, getTemperatureTable(), entries);
        }
        // This runs on every construction, not only after seeding.
        upgradeColumns(context);

    }

    /**
     * Updates the columns in the database, added battery state
     */
    private void upgradeColumns(Context context) {
        //update columns
        try {
            // The check uses the column count, not the row count. Tables created by the current
            // getCreateSql have eight columns and skip the upgrade; a table with three or fewer
            // gets all five ALTER statements.
            Cursor cursor = getDatabase(context).rawQuery("Select * from temptable limit 5;", null);
            Log.d("TempDataStorage", "columns: " + cursor.getColumnCount());
            if (cursor.getColumnCount() <= 3) {
                String[] upgradeSql = TemperatureTable.getUpgradeSql();
                for (int i = 0; i < upgradeSql.length; i++) {
                    String query = upgradeSql[i];
                    // Each ALTER is caught on its own, so one column that already exists does not
                    // stop the remaining ones from being added.
                    try {
                        Log.d("TempDataStorage", "query: " + query);
                        getDatabase(context).execSQL(query);
                    } catch (SQLException e) {
                        Log.d("TempDataStorage", "cannot alter column, should not happen..." + e.getMessage());
                    }
                }
            }
            cursor.close();
        } catch (IllegalStateException e) {
            Log.d("TempDataStorage", "bin raus, brauche update!!!");
        }
    }

    @Override
    public void createTables() {
        // Exactly one table of each type is registered here, which is what the get(0) lookups
        // below depend on.
        addTable(new TemperatureTable());
        addTable(new WearableTemperatureTable());
    }

    /**
     * Temperature Table
     */
    public TemperatureTable getTemperatureTable() {
        return (TemperatureTable) findTables(TemperatureTable.class).get(0);
    }

    public WearableTemperatureTable getWearableTable() {
        return (WearableTemperatureTable) findTables(WearableTemperatureTable.class).get(0);
    }

    private boolean isDbEmpty(Context context) {
        Cursor cursor = null;
        int cnt = 0;
        try {
            // Returns true only when the query succeeds with zero rows.
            cursor = getDatabase(context).rawQuery("select * from temptable;", null);
            cnt = cursor.getCount();
            if (cnt <= 0) {
                cursor.close();
                return true;
            }
        } catch (SQLException e) {
            Log.e("TempDataStorage", "Fehler " + e.toString());
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d("TempDataStorage", "isDBEmpty DB entries: " + cnt);
        return false;
    }

    /**
     * This uses a strict greater-than, so a row whose _id equals the month start is left out;
     * queryThisWeek does the same. The day-based queries use >=.
     */
    public static String queryLastMonth() {
        return "select * from temptable" +
                " WHERE _id > " + DateTools.getLastMonthStart() + " order by _id";
    }

    public static String queryThisWeek() {
        return "select * from temptable" +
                " WHERE _id > " + DateTools.getThisWeekStart() + " order by _id";
    }

    public static String queryLast2Days() {
        long start = DateTools.getLast2DaysStart();
        Log.d("TempDataStorage", "start: " + start);
        return "select * from temptable" + " where _id >= " + start + " order by _id";
    }

    public static String queryToday() {
        return "select * from temptable" +
                " WHERE _id>=" + DateTools.getTodayStart() + " order by _id";
    }

    public static String queryFromDateAsc() {
        return "select * from temptable" +
                " WHERE _id>=" + DateTools.getFromDate() + " order by _id ASC";
    }

    /**
     * There is no ORDER BY, so which of the matching rows LIMIT 1 returns is up to SQLite.
     */
    public static String queryFirstAfter() {
        return "select * from temptable" +
                " WHERE _id>=" + DateTools.getFirstAfterDate() + " LIMIT 1";
    }

    /**
     * LIMIT 2 returns the two hottest rows; queryColdest mirrors this in ascending order.
     */
    public static String queryHottest() {
        return "select * from temptable" +
                " ORDER BY temp DESC LIMIT 2";
    }

    public static String queryColdest() {
        return "select * from temptable" +
                " ORDER BY temp ASC LIMIT 2";
    }

    /**
     * The result has a single avg(temp) column, not full temptable rows.
     */
    public static String queryAverage() {
        return "select avg(temp) from temptable";
    }

    /**
     * Query the data
     */
    public List<TemperatureData> queryData(Context context, String query) {
        Log.d("TempDataStorage", "query: " + query);
        Cursor cursor = getDatabase(context).rawQuery(query, null);
        // The caller's SQL runs unchanged, and the rows are converted by the temperature table's
        // readAll.
        return getTemperatureTable().readAll(cursor);
    }


    /**
     * Returns the time since the oldest stored entry
     */
    public String getTimeSinceLast(Context context) {
        long now = System.currentTimeMillis();
        long diff;
        String query = "select * from temptable" +
                " ORDER BY _id ASC LIMIT 2";
        // The oldest reading is the first row by ascending _id. The table needs at least one row,
        // otherwise data.get(0) throws.
        List<TemperatureData> data = queryData(context, query);
        TemperatureData lastData = data.get(0);
        long old = lastData.getTimestamp();
        diff = now - old;
        String result;
        // Integer division gives whole days. For example, a diff of 90,000,000 ms gives 1 day,
        // leaving 3,600,000 ms, which is 1 hour, so the text is "1 day 1 hour" using the resource
        // strings.
        int days = (int) (diff / (24 * 60 * 60 * 1000));
        if (days == 0) {
            // This branch only runs for diff under a day, so casting diff to int before dividing
            // stays in range. For example, 7,200,000 ms gives 2 hours.
            int hours = (int) diff / (60 * 60 * 1000);
            result = hours + " " + pluralize(hours, context, R.string.tempguard_hour, R.string.tempguard_hours);
        } else {
            // The 24L literal forces long arithmetic, so days times milliseconds cannot overflow
            // int.
            long daysInMilli = days * 24L * 60 * 60 * 1000;
            int rest = (int) (diff - daysInMilli);
            int hours = rest / (60 * 60 * 1000);
            result = days + " " + pluralize(days, context, R.string.tempguard_day, R.string.tempguard_days) + " " + hours + " " +
                    pluralize(hours, context, R.string.tempguard_hour, R.string.tempguard_hours);
        }
        return result;
    }

    private static String pluralize(int count, Context context, int singular, int plural) {
        String singularText = Tools.getStringResource(context, singular);
        String pluralText = Tools.getStringResource(context, plural);
        boolean single = count == 1;
        boolean nul = count == 0;
        // Counts of 0 and 1 both take the singular text, so zero hours reads "0" plus the singular
        // word.
        return nul | single ? singularText : pluralText;
    }
}
