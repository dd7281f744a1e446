/*
 * Maps one SQLite table to entries of type T. Subclasses supply the table name, the create SQL and
 * conversions in both directions. readAll turns every remaining row of a cursor into a T and then
 * closes the cursor.
 */
package src.schimi.basicslidingmenuapp.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class DBTable<T> {
    public abstract ContentValues toContentValues(T entry);

    public abstract T fromCursor(Cursor cursor);

    public abstract String getTableName();

    public abstract String getCreateSql();

    /**
     * Reads from the cursor's current position onward and closes it, so the caller must not use
     * the cursor after this call.
     */
    public final List<T> readAll(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        while (cursor.moveToNext()) {
            T entry = fromCursor(cursor);
            list.add(entry);
        }
        cursor.close();

        Log.d("DBTable", "elements:" + list.size());

        return list;
    }
}
