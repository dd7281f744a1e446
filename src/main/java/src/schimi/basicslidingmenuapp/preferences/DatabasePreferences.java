/*
 * Builds the database settings screen from R.xml.database_preferences with export, import and
 * clear entries that act on the DBStorage returned by the subclass's getStorage. Export copies the
 * database file to the external storage root. Import starts a file picker through
 * DBStorage.pickDatabaseFile and finishes in onActivityResult. Clear asks for confirmation before
 * wiping the data and restarting the app.
 */
package src.schimi.basicslidingmenuapp.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import src.schimi.basicslidingmenuapp.R;
import src.schimi.basicslidingmenuapp.data.db.DBStorage;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;

public abstract class DatabasePreferences extends PreferenceActivity {
	
	public static String clearDBKey = "clearDB";
	public static String exportDBKey = "exportDB";
	public static String importDBKey = "importDB";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeSettings.getThemeStyle(getApplicationContext()));
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.database_preferences);
		
		final Preference databasePrefItemExport = findPreference(exportDBKey);
		
		final DBStorage storage = getStorage();
		
		// The export summary shows the formatted database size and a table description on separate
		// lines, computed once when the screen is created.
		databasePrefItemExport.setSummary(DBStorage.formatBytes(storage.getDatabaseSize(this.getApplicationContext()))+"\n"+storage.describeTables(this.getApplicationContext()));
		
		databasePrefItemExport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// copy the app database file to the external storage
				Context context = getApplicationContext();
				Log.d("DBStorage", "expor start ");
				File externalDir = Environment.getExternalStorageDirectory();
				File currentDB = context.getDatabasePath(storage.dbName);
				// The timestamp pattern holds weekday and month names, day, hour, minutes and
				// seconds, so exports made in different seconds get different file names.
				String timestamp = new SimpleDateFormat("EEE_MMM_d_H_mm_s").format(new Date());
				String exportFileName = "export_" + Tools.getAppPackageName(context) + "_" + timestamp + ".sqllite";
				File exportDB = new File(externalDir, exportFileName);
				// Try-with-resources closes both channels even when the copy fails; any
				// IOException is shown in a toast, and the click still returns true.
				try (FileChannel source = new FileInputStream(currentDB).getChannel();
					 FileChannel destination = new FileOutputStream(exportDB).getChannel()) {
					// Asks the target channel to take source.size() bytes from the source, written
					// from position 0.
					destination.transferFrom(source, 0, source.size());
					Log.d("DBStorage", "DB Exported!");
					Toast.makeText(context, "db exported: " + exportDB.getCanonicalFile(), Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Log.d("DBStorage", "DB fehler export!");
					Toast.makeText(context, "error exporting db: " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				return true;
			}});
		
		Preference databasePrefItemImport = findPreference(importDBKey);
		
		databasePrefItemImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// This handler only starts the selection; the picked file arrives later in
				// onActivityResult.
				DBStorage.pickDatabaseFile(DatabasePreferences.this);
				return true;
			}});
		
		/**
		 * empty db...
		 */
		Preference databasePrefItemClear = findPreference(clearDBKey);
		
		databasePrefItemClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// show Dialog
				final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        // Only the positive button clears the database through storage and
				        // restarts the app; the negative button just closes the dialog.
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            //Yes button clicked
				        	storage.clearDatabase(getApplicationContext());
				    		Tools.restartApp(getApplicationContext());
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				        	dialog.dismiss();
				            break;
				        }
				    }
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(DatabasePreferences.this);
				builder.setMessage(R.string.clear_db_message).setPositiveButton(R.string.clear_db_confirm, dialogClickListener)
				    .setNegativeButton(R.string.clear_db_cancel, dialogClickListener).show();
				
				return true;
			}});
	}

	public abstract DBStorage getStorage();

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only request code 0 with RESULT_OK is acted on; every result is then passed on to super.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Get file path
				Uri uri = data.getData();
				Log.d("DatabasePreferences",
						"File Uri: " + uri.toString());
				String path = null;
				// path stays null if the conversion throws or yields null, and import is then
				// skipped with a message.
				try {
					path = Tools.getFilePathFromUri(this,
							uri);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				Log.d("DatabasePreferences", "File Path: " + path);
				if(path != null){
					// The import reads from the resolved file path, not from the content Uri
					// itself.
					getStorage().importDatabase(this.getApplicationContext(), new File(path));
				} else {
					Toast.makeText(this, "error importing db: no file path for " + uri, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
