/*
 * Drives the library's preference screens under Robolectric through subclasses like those an app
 * writes. It checks that the main screen opens the subclass screens, that the news screen enables
 * its entries and validates the interval, that the design screen stores list mode, effect and
 * theme, and that the toggle preference writes its value. click and change call a preference's
 * listeners directly instead of touching views. change then copies Android's rule of storing a
 * value only when the listener returns true.
 */
package src.schimi.basicslidingmenuapp.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import src.schimi.basicslidingmenuapp.R;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;
import src.schimi.temperatureguard.Host;
import src.schimi.temperatureguardfree.TemperatureGuardFree;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /** What an app built on the library writes: its news screen and its main screen. */
    public static class NewsScreen extends CustomAlarmPreferences {
    }

    /**
     * The two overrides name the screens that the main screen's entries launch. The first test
     * checks the started intents against exactly these classes.
     */
    public static class MainScreen extends CustomMainPreferences {
        @Override
        public Class<?> getNewsPreferencesClass() {
            return NewsScreen.class;
        }

        @Override
        public Class<?> getAppDesignPreferencesClass() {
            return CustomAppDesignPreferences.class;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        Host.device();
        app = RuntimeEnvironment.getApplication();
    }

    private static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        // The listener must be set, or this throws. No view is clicked, so the test sees only what
        // the listener does.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** What Android does with a changed value: it stores the value only when the listener agrees. */
    private static void change(PreferenceActivity screen, String key, Object value) {
        Preference preference = screen.findPreference(key);
        boolean stored = preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
        // A checkbox gets Boolean values and an edit text preference gets strings. Any other
        // preference type only has its listener called, so whatever it stores must come from the
        // listener itself.
        if (stored && value instanceof Boolean) {
            ((android.preference.CheckBoxPreference) preference).setChecked((Boolean) value);
        } else if (stored && preference instanceof EditTextPreference) {
            ((EditTextPreference) preference).setText((String) value);
        }
    }

    @Test
    public void mainScreenOpensTheSubclassScreens() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();

        click(screen, "openNewsPreferences");
        // Each getNextStartedActivity call takes the oldest started intent off the queue, so the
        // two clicks are checked in the order they happened.
        assertEquals(NewsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, "openAppDesignPreferences");
        assertEquals(CustomAppDesignPreferences.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsScreenGatesItsEntriesAndShowsTheInterval() {
        NewsScreen screen = Robolectric.buildActivity(NewsScreen.class).setup().get();
        Preference interval = screen.findPreference(CustomAlarmPreferences.newsIntervalKey);
        Preference sound = screen.findPreference(CustomAlarmPreferences.newsNotificationSoundKey);
        // "3 hours" is the summary shown before any change. The sound entry starts disabled until
        // playing a sound is turned on below.
        assertEquals("3 hours", interval.getSummary().toString());
        assertFalse(sound.isEnabled());

        change(screen, CustomAlarmPreferences.newsPlaySoundKey, true);
        assertTrue(sound.isEnabled());
        // Turning news checks off disables all four dependent entries. Turning it back on
        // re-enables sound because play-sound is still true from the step above.
        change(screen, CustomAlarmPreferences.checkForNewsKey, false);
        for (String key : new String[]{CustomAlarmPreferences.newsIntervalKey, CustomAlarmPreferences.newsVibrateKey,
                CustomAlarmPreferences.newsPlaySoundKey, CustomAlarmPreferences.newsNotificationSoundKey}) {
            assertFalse(key, screen.findPreference(key).isEnabled());
        }
        change(screen, CustomAlarmPreferences.checkForNewsKey, true);
        assertTrue(sound.isEnabled());
        assertTrue(interval.isEnabled());
        change(screen, CustomAlarmPreferences.newsPlaySoundKey, false);
        assertFalse(sound.isEnabled());

        change(screen, CustomAlarmPreferences.newsIntervalKey, "30");
        assertEquals("30 hours", interval.getSummary().toString());
        // Empty and non-numeric input both raise the toast and are refused, so the summary keeps
        // the last valid "30 hours".
        change(screen, CustomAlarmPreferences.newsIntervalKey, "");
        assertEquals("Please enter a correct number...", ShadowToast.getTextOfLatestToast());
        assertEquals("30 hours", interval.getSummary().toString());
        // Clearing the toast record makes the next assertion prove a new toast, not the one left
        // over from the empty input.
        ShadowToast.reset();
        change(screen, CustomAlarmPreferences.newsIntervalKey, "abc");
        assertEquals("Please enter a correct number...", ShadowToast.getTextOfLatestToast());

        // the screen opens again with the last valid number
        NewsScreen reopened = Robolectric.buildActivity(NewsScreen.class).setup().get();
        // A fresh activity reads the stored value, which shows that the refused inputs never
        // reached storage.
        assertEquals("30 hours", reopened.findPreference(CustomAlarmPreferences.newsIntervalKey).getSummary().toString());
    }

    @Test
    public void appDesignScreenStoresThemeListModeAndEffect() {
        CustomAppDesignPreferences screen = Robolectric.buildActivity(CustomAppDesignPreferences.class).setup().get();

        // Each click flips list mode, so the second click turns it off again.
        click(screen, CustomAppDesignPreferences.listModeKey);
        assertTrue(CustomAppDesignPreferences.isListMode(app));
        assertEquals("List mode is on", screen.findPreference(CustomAppDesignPreferences.listModeKey).getSummary().toString());
        click(screen, CustomAppDesignPreferences.listModeKey);
        assertEquals("List mode is off", screen.findPreference(CustomAppDesignPreferences.listModeKey).getSummary().toString());

        change(screen, "transitionEffect", "Grow");
        assertEquals("Grow", CustomAppDesignPreferences.getTransitionEffect(app));
        assertEquals("Effect: Grow", screen.findPreference("transitionEffect").getSummary().toString());

        change(screen, CustomAppDesignPreferences.themeKey, "Light");
        assertEquals("Light", ThemeSettings.getTheme(app));
        // A theme change restarts the app: the next intent on the application is for the launcher
        // class, TemperatureGuardFree.
        assertEquals(TemperatureGuardFree.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void togglePreferenceTurnsOnAndOff() {
        NewsScreen screen = Robolectric.buildActivity(NewsScreen.class).setup().get();
        // The toggle is built by hand and added to the screen so it has a preference manager to
        // write through.
        TogglePreference toggle = new TogglePreference(screen, null);
        toggle.setKey("toggle");
        screen.getPreferenceScreen().addPreference(toggle);

        // getView with no recycled view and no parent builds a new row holding the toggle button.
        View view = toggle.getView(null, null);
        ToggleButton button = (ToggleButton) view.findViewById(R.id.toggle_button);
        button.performClick();
        // The defaults passed are the opposite of the expected values, so neither assertion can
        // pass on a missing key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("toggle", false));
        button.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("toggle", true));
    }
}
