/*
 * Builds the app design screen from R.xml.app_design_preferences with a theme list, a list-mode
 * toggle and a transition effect list. The theme choice is stored through ThemeSettings, and the
 * app is then restarted. List mode and transition effect are kept in the default shared
 * preferences via PrefTools. The static accessors let other code read and write those two values
 * without opening this activity.
 */
package src.schimi.basicslidingmenuapp.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import src.schimi.basicslidingmenuapp.R;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;

public class CustomAppDesignPreferences extends PreferenceActivity {

	public static String listModeKey = "listMode";
	
	public static String themeKey = "theme";

	@Override
	protected void onCreate(final Bundle icicle) {
		
		setTheme(ThemeSettings.getThemeStyle(getApplicationContext()));
		super.onCreate(icicle);

		addPreferencesFromResource(R.xml.app_design_preferences);

		final String theme = ThemeSettings.getTheme(getApplicationContext());
		final ListPreference themePref = (ListPreference)findPreference(themeKey);
		themePref.setTitle(R.string.theme_title);
		// The summary appends the current theme name directly after the theme_summary text, and
		// setValue marks that theme as selected in the list.
		themePref.setSummary(Tools.getStringResource(getApplicationContext(), R.string.theme_summary)+theme);
		themePref.setValue(theme);
		themePref.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String newTheme = String.valueOf(newValue);
				Log.d("CustomAppDesignPreferences", "new theme: " + newTheme);
				// The title is replaced by the chosen theme name, the theme is saved, and then the
				// app is restarted through Tools.restartApp.
				themePref.setTitle(newTheme);
				ThemeSettings.saveTheme(getApplicationContext(), newTheme);
				Toast.makeText(getApplicationContext(), "Reloading theme: " + newTheme, Toast.LENGTH_SHORT).show();
				Tools.restartApp(getApplicationContext());
				return true;
			}
		});
		
		final Preference listModePref = findPreference(listModeKey);
		listModePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				//toggle list mode
				boolean isListMode = (CustomAppDesignPreferences.isListMode(getApplicationContext()) == false);
				setListMode(getApplicationContext(), isListMode);
				
				updateListModeSummary(listModePref);
				return true;
			}});
		// Shows the stored list-mode state as soon as the screen opens.
		updateListModeSummary(listModePref);
		
		final ListPreference listPrefAnimation = (ListPreference) findPreference("transitionEffect");
		listPrefAnimation.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String animationEffect = String.valueOf(newValue);
				Log.d("CustomAppDesignPreferences", "new animatiuon: " + animationEffect);
				// The effect is stored first and the summary is read back from storage, so it
				// shows what getTransitionEffect returns rather than the raw new value.
				setTransitionEffect(getApplicationContext(), animationEffect);
				listPrefAnimation.setSummary(getResources().getString(R.string.transition_effect_summary)+" "+ getTransitionEffect(getApplicationContext()));
				return true;
			}
		});
	}
	
	private void updateListModeSummary(Preference listModePref) {
		// Reads the same listModeKey flag as isListMode; an unset key reads as false and shows
		// list_mode_off.
		if (PrefTools.getBooleanValue(getApplicationContext(), listModeKey)) {
			listModePref.setSummary(Tools.getStringResource(getApplicationContext(), R.string.list_mode_on));
		} else {
			listModePref.setSummary(Tools.getStringResource(getApplicationContext(), R.string.list_mode_off));
		}
	}
	

	public static void setListMode(Context context, boolean listMode) {
		PrefTools.setBooleanValue(context, listModeKey, listMode);
	}

	public static boolean isListMode(Context context) {
		return PrefTools.getBooleanValue(context, listModeKey);
	}
	
	/**
	 * Returns the string stored under "transitionEffect". It returns "Cards" when nothing is
	 * stored, and "Grow" when the stored value is not a string and getString throws
	 * ClassCastException.
	 */
	public static String getTransitionEffect(Context context){
		String effect = "Grow";
        try {
        	effect = PrefTools.getStringValue(context,
                    "transitionEffect", "Cards"); 
        } catch (ClassCastException ccex) {
        	Log.d("CustomAppDesignPreferences", "Fehler: ", ccex );
        }		
        return effect;
	}
	
	public static void setTransitionEffect(Context context, String effect){
        try {
        	PrefTools.setStringValue(context, "transitionEffect", effect);
        } catch (ClassCastException ccex) {
        	Log.d("CustomAppDesignPreferences", "Fehler: ", ccex );
        }		
	}
}
