/*
 * Shows the news alarm settings from R.xml.alarm_preferences and keeps the dependent items'
 * enabled state in step with two checkboxes: the news check switch and the play-sound switch.
 * Change listeners on those two checkboxes and on the interval field feed into
 * updatePreferencesEnabled and updateIntervalSummary. onCreate and onResume recompute the same
 * state from the current checkbox values. The theme is set before super.onCreate so the screen is
 * built with it.
 */
package src.schimi.basicslidingmenuapp.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import src.schimi.basicslidingmenuapp.R;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;

public abstract class CustomAlarmPreferences extends
		PreferenceActivity {

	public static String checkForNewsKey = "checkForNews";
	public static String newsIntervalKey = "newsInterval";
	public static String newsVibrateKey = "newsVibrate";
	public static String newsPlaySoundKey = "newsPlaySound";
	public static String newsNotificationSoundKey = "newsNotificationSound";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeSettings.getThemeStyle(getApplicationContext()));
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.alarm_preferences);
		
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(checkForNewsKey);
		checkBoxPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Android calls this listener before the new value is stored, so the
						// checkbox still reports its old state. The new value is therefore passed
						// straight on instead of being read back, and returning true lets it be
						// saved.
						if (newValue instanceof Boolean) {
							boolean newsActive = (Boolean) newValue;
							findPreference(newsIntervalKey)
									.setEnabled(newsActive);
							findPreference(newsVibrateKey)
									.setEnabled(newsActive);
							findPreference(newsPlaySoundKey).setEnabled(
									newsActive);
							findPreference(newsNotificationSoundKey)
									.setEnabled(newsActive);

							// The call below overrides the notification sound state set just
							// above: with news on but play sound unchecked, that item ends up
							// disabled.
							CheckBoxPreference notificationSound = (CheckBoxPreference) findPreference(newsPlaySoundKey);

							updatePreferencesEnabled(newsActive,
									notificationSound.isChecked());

						}

						return true;
					}
				});

		final EditTextPreference editTextPreference = (EditTextPreference) findPreference(newsIntervalKey);
		editTextPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Empty and non-numeric input show a toast and return false, so the text
						// is not saved and the stored number stays readable on the next start.
						if (newValue instanceof String) {
							if (!newValue.toString().equals("")) {
								try {
									int newInterval = Integer
											.parseInt(newValue.toString());

									// The summary is set from the parsed number before the text is
									// saved; for input "6" it reads "6", a space and the
									// interval_unit string.
									updateIntervalSummary(editTextPreference, newInterval);

								} catch (NumberFormatException e) {
									Log.d("CustomAlarmPreferences", "error..."
											+ e.getMessage());
									Toast.makeText(getApplicationContext(),
											"Please enter a correct number...",
											Toast.LENGTH_SHORT).show();
									return false;
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"Please enter a correct number...",
										Toast.LENGTH_SHORT).show();
								return false;
							}
						}

						return true;
					}
				});

		//update the summary on start
		int newInterval = Integer.parseInt(editTextPreference.getText());
		// Reads the stored text, so it must parse as an integer; the interval listener above
		// refuses input that does not.
		updateIntervalSummary(editTextPreference, newInterval);
		
		CheckBoxPreference preferenceNewsPlaySound = (CheckBoxPreference) findPreference(newsPlaySoundKey);
		preferenceNewsPlaySound.setOnPreferenceChangeListener(new
				Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue instanceof Boolean) {
					boolean playSound = (Boolean) newValue;
					// Here the play-sound value is the new, unsaved one, while setNewsEnabled
					// reads the news switch from its checkbox, which already holds its saved
					// state.
					setNewsEnabled(playSound);									
				}
				return true;
			}
		});
		
		// Sets the initial enabled state from the saved play-sound checkbox when the screen is
		// built.
		setNewsEnabled((((CheckBoxPreference) findPreference(newsPlaySoundKey)).isChecked()));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The action bar home button closes this screen; any other item gets the default handling.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("CustomAlarmPreferences", "resume news prefs");
		
		// Recomputed on each resume so the enabled states match the stored checkbox values when
		// the user comes back to the screen.
		boolean newsTicker = ((CheckBoxPreference) findPreference(checkForNewsKey)).isChecked();
		boolean playSound = ((CheckBoxPreference) findPreference(newsPlaySoundKey)).isChecked();
		
		updatePreferencesEnabled(newsTicker, playSound);
	}
	
	final void setNewsEnabled(boolean playSound){
		boolean newsTicker = ((CheckBoxPreference) findPreference(checkForNewsKey)).isChecked();
		
		updatePreferencesEnabled(newsTicker, playSound);
	}
	
	/**
	 * Interval, play sound and vibrate follow the news switch. The notification sound item is
	 * enabled only when both arguments are true: news on with sound off leaves it disabled, and
	 * news off disables it whatever the sound value.
	 */
	private void updatePreferencesEnabled(boolean newsticker,
			boolean notificationSound){
		Log.d("TAG", "updatePreferencesEnabled newsticker active: "
				+ newsticker);
		findPreference(newsIntervalKey).setEnabled(newsticker);
		findPreference(newsPlaySoundKey).setEnabled(
				newsticker);
		findPreference(newsVibrateKey).setEnabled(newsticker);
		if (notificationSound && newsticker)
			findPreference(newsNotificationSoundKey).setEnabled(true);
		if (!notificationSound)
			findPreference(newsNotificationSoundKey).setEnabled(false);
		if (!newsticker)
			findPreference(newsNotificationSoundKey).setEnabled(false);
	}

	private void updateIntervalSummary(EditTextPreference editTextPreference,
			int newInterval) {
		String hoursText = getResources()
				.getString(R.string.interval_unit);
		editTextPreference.setSummary(newInterval + " "
				+ hoursText);

	}

}
