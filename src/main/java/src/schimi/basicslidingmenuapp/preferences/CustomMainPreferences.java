/*
 * Shows the top-level settings screen from R.xml.main_preferences, where two entries open further
 * settings screens. Subclasses choose which activity classes are started by implementing
 * getNewsPreferencesClass and getAppDesignPreferencesClass, so this class only wires the clicks to
 * those intents.
 */
package src.schimi.basicslidingmenuapp.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import src.schimi.basicslidingmenuapp.R;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;

public abstract class CustomMainPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(final Bundle icicle) {
		setTheme(ThemeSettings.getThemeStyle(getApplicationContext()));
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.main_preferences);

		Preference newsPreferencesView = findPreference("openNewsPreferences");
		newsPreferencesView
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Each click builds an explicit intent for the class supplied by the
						// subclass and starts it; returning true marks the click as handled.
						Intent newsPrefIntent = new Intent(
								getApplicationContext(), getNewsPreferencesClass());
						startActivity(newsPrefIntent);
						return true;
					}
				});
		
		Preference appDesignPreferencesView = findPreference("openAppDesignPreferences");
		appDesignPreferencesView.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent designPrefIntent = new Intent(getApplicationContext(), getAppDesignPreferencesClass());
				startActivity(designPrefIntent);
				return true;
			}});
	}
	
	public abstract Class<?> getNewsPreferencesClass();
	public abstract Class<?> getAppDesignPreferencesClass();
}
