package src.schimi.basicslidingmenuapp.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class DBTable<DBEntry> {
    public abstract ContentValues toContentValues(DBEntry entry);

    public abstract DBEntry fromCursor(Cursor cursor);

    public abstract String getTableName();

    public abstract String getCreateSql();

    public final List<DBEntry> readAll(Cursor cursor) {
        List<DBEntry> list = new ArrayList<DBEntry>();
        while (cursor.moveToNext()) {
            DBEntry entry = fromCursor(cursor);
            list.add(entry);
        }
        cursor.close();

        Log.d("DBTable", "elements:" + list.size());

        return list;
    }
}
