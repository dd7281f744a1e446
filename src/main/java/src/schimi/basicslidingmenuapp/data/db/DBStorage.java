/*
 * Abstract SQLite store whose subclass registers DBTable definitions in createTables via addTable.
 * All instances share one static connection, which getDatabase opens lazily and which runs every
 * table's create SQL on each open. addEntry inserts a row only when the entry's own query reports
 * no match. clearDatabase drops the tables and recreates them. importDatabase swaps in a copied
 * file and closes the connection so the next getDatabase opens the new file. Static helpers format
 * byte sizes and open a file picker.
 */
package src.schimi.basicslidingmenuapp.data.db;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;


public abstract class DBStorage {
    public List<DBTable> tables;
    public String dbName = "notSetData";

    /**
     * Static, so every instance shares it. It is opened under the dbName of whichever instance
     * first calls getDatabase, and later instances reuse that connection.
     */
    protected static SQLiteDatabase database = null;

    /**
     * createTables has to run before getDatabase, because opening executes the create SQL of the
     * tables registered so far.
     */
    public DBStorage(final Context context, String dbName){
        tables = new ArrayList<DBTable>();
        this.dbName = dbName;
        createTables();

        getDatabase(context);
    }

    public abstract void createTables();

    public final void addTable(DBTable table){
        tables.add(table);
    }

    /**
     * Matches the exact runtime class, not subclasses, and stops at the first hit, so the result
     * holds at most one table, or none.
     */
    public final List<DBTable> findTables(Class clazz){
        List<DBTable> results = new ArrayList<DBTable>();
        for(DBTable table : tables){
            if(table.getClass().equals(clazz)){
                results.add(table);
                break;
            }
        }
        return results;
    }

    /**
     * Drops every registered table and then recreates them from their create SQL; the tables list
     * itself is left unchanged.
     */
    public final void clearDatabase(Context context){
        Log.d("DBStorage", "clearDB");
        for(DBTable table : tables){
            getDatabase(context).execSQL("drop table " + table.getTableName() + ";");
        }
        initTables(context);
    }

    /**
     * Runs on every open, including on an existing file. Each table's create SQL therefore has to
     * succeed when the table already exists. An empty list calls createTables again first.
     */
    private void initTables(Context context){
        Log.d("DBStorage", "init dbs " + tables.size());
        if(tables.size()==0){
            Log.d("DBStorage", "reinit tables");
            createTables();
        }
        for(DBTable table : tables){
            Log.d("DBStorage", "Erstelle db: " + table.getTableName());
            getDatabase(context).execSQL(table.getCreateSql());
        }
    }

    /**
     * Opens with MODE_MULTI_PROCESS and only when no connection exists; the tables are initialised
     * afterwards in either case.
     */
    private synchronized void openDatabase(Context context){
        Log.d("DBStorage", "openDB");
        if(database == null){
            database = context.openOrCreateDatabase(dbName,Context.MODE_MULTI_PROCESS,
                    null);
            Log.d("DBStorage", "db created: " + database);
        }
        initTables(context);
    }

    public final SQLiteDatabase getDatabase(Context context){
        if(database == null){
            Log.d("DBStorage", "db is null :/");
            long time = System.currentTimeMillis();
            openDatabase(context);
            Log.d("DBStorage", "open db" + (System.currentTimeMillis() - time) + " ms");
        }

        return database;
    }

    /**
     * Tries every element rather than stopping at the first failure. It returns false if any
     * element was not added, and that includes duplicates that were skipped. For example, with
     * three entries of which the second already exists, the third is still inserted and the result
     * is false.
     */
    public final boolean addEntries(Context context, DBTable table, List<DBEntry> elements){
        boolean b = true;
        for(DBEntry e : elements){
            if(!addEntry(context, table, e)){
                Log.d("DBStorage","could not add: " + e.getId());
                b=false;
            }
        }

        return b;
    }

    /**
     * Returns false both for an entry already present and for an insert that returns -1; true
     * means a new row was written.
     */
    public final boolean addEntry(Context context, DBTable table, DBEntry element){
        boolean b = true;
        boolean contains = containsEntry(context, element,element.getQueryArgs());

        if (!contains) {
            ContentValues content = table.toContentValues(element);

            long id = getDatabase(context).insert(table.getTableName(), null, content);

            if (id == -1) {
                b = false;
                Log.d("DBStorage", "Fehler beim adden zu der DB!!! " + element.toString());
            } else {
                b = true;
                Log.d("DBStorage", "added row to db: " + element.toString());
            }
        }else{
            b=false;
        }
        return b;
    }

    /**
     * Reads the first column of the first result row as an int, so the entry's query is expected
     * to return a count. Any SQL or cursor error is logged and counts as "not present", so
     * addEntry then attempts the insert.
     */
    private boolean containsEntry(Context context, DBEntry e, String[] args){
        Log.d("DBStorage", "checking item: " + e.toString());
        int c = 0;
        try {
            String query = e.getQuery();
            Cursor cursor = getDatabase(context).rawQuery(
                    query, args);

            // No row leaves c at 0; the cursor is closed either way.
            if (cursor.moveToNext()) {
                c = cursor.getInt(0);
            }

            cursor.close();
        } catch (CursorIndexOutOfBoundsException index){
            Log.d("DBStorage","fehler "+index.getMessage());
        } catch (SQLException sqlError){
            Log.d("DBStorage","fehler "+sqlError.getMessage());
        }
        Log.d("DBStorage", "db containsDataEntry: " + e.toString() + " ? " + (c>0));


        return c>0;
    }

    /**
     * Produces lines such as "1. name entries: 5" under a "Tables: n" header, counting the rows of
     * each table with a full select.
     */
    public final String describeTables(Context context){
        String d = "Tables: " +tables.size() + "\n";
        int i =0;
        for(DBTable table : tables){
            d+=(++i) + ". " + table.getTableName();
            {
                String query = "select * from "+table.getTableName();
                Cursor cursor = getDatabase(context).rawQuery(
                        query, null);


                d+=" entries: " + cursor.getCount();
                cursor.close();
            }
            d+="\n";
        }
        return d;
    }



    /**
     * The size in bytes of the main database file on disk.
     */
    public final long getDatabaseSize(Context context){
        return new File(getDatabase(context).getPath()).length();
    }

    /**
     * Uses binary units. For example, 1536 gives exp = 1 (log 1536 / log 1024 ≈ 1.06), prefix
     * "Ki", and 1536/1024 = "1.5 KiB", while 1023 stays "1023 B". String.format uses the default
     * locale, so the decimal separator can vary.
     */
    public static String formatBytes(long bytes) {
        if(bytes < 1024) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = ("KMGTPE").charAt(exp-1) + "i";
        return String.format("%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    public static void pickDatabaseFile(Activity activity){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // The chosen file comes back to the activity's onActivityResult with request code 0.
            activity.startActivityForResult(Intent.createChooser(intent, "Select a File to import"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void importDatabase(Context context, File file){
        // The copy goes to a file beside the database and replaces it only when complete, so a
        // failed import leaves the database as it was.
        File target = context.getDatabasePath(dbName);
        File copy = new File(target.getPath() + "-import");
        // Open the selected file as the input stream
        try (InputStream myInput = new FileInputStream(file);
             OutputStream myOutput = new FileOutputStream(copy)) {
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[100];

            // transfer bytes from the inputfile to the outputfile
            int length;
            // Copies in 100-byte chunks until read returns -1.
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            // Closes the copy before the rename so all bytes are written out; try-with-resources
            // closing it again has no further effect.
            myOutput.close();

            // The open connection is closed before its file is replaced, so the next getDatabase
            // opens the imported file.
            if (database != null) {
                // This closes the shared static connection for every instance. If the rename then
                // fails, the next getDatabase reopens the old file.
                database.close();
                database = null;
            }
            // renameTo reports failure by returning false, so it is turned into an IOException to
            // reach the cleanup that deletes the partial copy.
            if (!copy.renameTo(target)) {
                throw new IOException("could not replace " + target);
            }

            Log.i("DBStorage", "Copying the database ");
            Toast.makeText(context, "imported: " + file.getCanonicalFile(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            copy.delete();
            Toast.makeText(context, "error importing db: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
