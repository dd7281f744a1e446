/*
 * Static helpers around SharedPreferences. getSharedPrefs opens a named preferences file, while
 * the boolean and string getters and setters all work on the default shared preferences of the
 * given context, not on that named file.
 */
package src.schimi.basicslidingmenuapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefTools {
	public static SharedPreferences getSharedPrefs(Context context, String preferencesName) {
		SharedPreferences prefs = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, the file is opened in multi-process mode; on older versions it is
			// opened in private mode.
			prefs = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
		} else {
			prefs = context.getSharedPreferences(preferencesName,
					Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static void setBooleanValue(Context context, String key,
			boolean value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, so a following read in this process sees the new value.
		editor.commit();
		Log.d("PrefTools", "key: " + key + " new value: " + value);
	}

	public static boolean getBooleanValue(Context context, String key) {
		// An unset key reads as false.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, false);
	}
	
	public static String getStringValue(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defaultValue);
	}
	
	public static void setStringValue(Context context, String key,
			String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
		Log.d("PrefTools", "key: " + key + " new value: " + value);
	}
}
