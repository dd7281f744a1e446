/*
 * Robolectric tests for the preference screens that act as Android would, by calling each
 * preference's change or click listener directly. They then read the outcome back through the
 * screens' static getters and through Robolectric shadows of the notification manager, toasts,
 * alert dialogs and started activities. setUp calls Host.device() and then fetches the application
 * and its NotificationManager before every test. After each click or dialog choice the main looper
 * is idled, so that dialogs, toasts and delayed notifications posted during the handler exist
 * before the assertions run.
 */
package src.schimi.temperatureguard.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import src.schimi.basicslidingmenuapp.ui.ThemeSettings;
import src.schimi.temperatureguard.Host;
import src.schimi.temperatureguard.checker.TempAlarmService;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguardfree.R;
import src.schimi.temperatureguardfree.TemperatureGuardFree;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * The manager whose shadow is asked for posted notifications by id, such as the warning and
     * icon ids of TempAlarmService.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Host.device();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The looper is then
     * idled so that work the screen posted while starting has run before the test reads the
     * screen.
     */
    private static <T extends PreferenceActivity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What Android does when the user changes a preference's value. */
    private static boolean change(PreferenceActivity screen, String key, Object value) {
        // Only the listener runs here, and nothing persists the value afterwards, so only the
        // listener's own work takes effect. The returned boolean is whether the listener accepted
        // the value. An unknown key or a preference without a change listener ends in a
        // NullPointerException.
        Preference preference = screen.findPreference(key);
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * The click handler's return value is ignored; what matters is what it stored, showed or
     * started once the looper is idle.
     */
    private static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenFromTheMenuAndReachTheThreeScreens() {
        // The settings screen is built from the very intent the menu click started, after the main
        // activity has been torn down.
        ActivityController<TemperatureGuardFree> app = Robolectric.buildActivity(TemperatureGuardFree.class).setup();
        TemperatureGuardFree main = app.get();
        shadowOf(main).clickMenuItem(R.id.settingsItem);
        Intent settings = shadowOf(main).getNextStartedActivity();
        app.pause().stop().destroy();
        TemperaturePreferencesActivity screen = Robolectric.buildActivity(TemperaturePreferencesActivity.class, settings).setup().get();

        // Each pair is a preference key and the activity class its click must start.
        // getNextStartedActivity removes the intent it returns, so each loop pass sees only its
        // own click's start.
        String[][] entries = {{TemperaturePreferencesActivity.alarmPrefsKey, TemperatureAlarmNotificationPreferencesActivity.class.getName()},
                {TemperaturePreferencesActivity.notificationPrefsKey, TemperatureIconPreferencesAct.class.getName()},
                {TemperaturePreferencesActivity.dbPrefsKey, TemperatureDatabasePreferencesActivity.class.getName()}};
        for (String[] entry : entries) {
            click(screen, entry[0]);
            assertEquals(entry[1], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void themeChoiceIsSavedAndRestartsTheAppInIt() {
        TemperaturePreferencesActivity screen = open(TemperaturePreferencesActivity.class);

        // true means the listener accepted Light. The restart is looked for on the application
        // rather than on the screen.
        assertTrue(change(screen, TemperaturePreferencesActivity.themeKey, "Light"));
        assertEquals("Light", ThemeSettings.getTheme(app));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(TemperatureGuardFree.class.getName(), restart.getComponent().getClassName());
        // Tested bitwise, since other flags may be set alongside FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Both the restarted main activity and a freshly opened icon screen must resolve to
        // app_theme_alternative, so the choice holds beyond the screen where it was made.
        ActivityController<TemperatureGuardFree> restarted = Robolectric.buildActivity(TemperatureGuardFree.class, restart).setup();
        assertEquals(R.style.app_theme_alternative, (int) shadowOf(restarted.get()).callGetThemeResId());
        restarted.pause().stop().destroy();
        assertEquals(R.style.app_theme_alternative, (int) shadowOf(open(TemperatureIconPreferencesAct.class)).callGetThemeResId());
    }

    @Test
    public void unitChangeConvertsTheWarningTemperatureBothWays() {
        TemperaturePreferencesActivity screen = open(TemperaturePreferencesActivity.class);

        // With Celsius the warning temperature reads 50, and switching to Fahrenheit gives 122,
        // which matches 50 × 9/5 + 32. Choosing Fahrenheit again must leave 122 unchanged, because
        // converting it a second time would give 251.6. Going back to Celsius returns 50.
        change(screen, TemperaturePreferencesActivity.unitKey, "Celsius");
        assertEquals(50, TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(app));
        change(screen, TemperaturePreferencesActivity.unitKey, "Fahrenheit");
        assertFalse(TemperaturePreferencesActivity.isCelsius(app));
        assertEquals(122, TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(app));
        change(screen, TemperaturePreferencesActivity.unitKey, "Fahrenheit");
        assertEquals(122, TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(app));
        change(screen, TemperaturePreferencesActivity.unitKey, "Celsius");
        assertEquals(50, TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(app));
    }

    @Test
    public void warningTemperatureEntryTakesWholeNumbersOnly() {
        TemperatureAlarmNotificationPreferencesActivity screen = open(TemperatureAlarmNotificationPreferencesActivity.class);
        String key = TemperatureAlarmNotificationPreferencesActivity.warningTemperatureKey;

        // A whole number is stored and also appears in the preference title.
        change(screen, key, "45");
        assertEquals(45, TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(app));
        assertEquals("Warning temperature 45", screen.findPreference(key).getTitle().toString());

        // An empty entry is refused with a toast. A non-number such as hot leaves the stored 45 in
        // place.
        change(screen, key, "");
        assertEquals("Please enter a temperature", ShadowToast.getTextOfLatestToast());
        change(screen, key, "hot");
        assertEquals(45, TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(app));
    }

    @Test
    public void warningSwitchesAreStoredWhereTheCheckReadsThem() {
        TemperatureAlarmNotificationPreferencesActivity screen = open(TemperatureAlarmNotificationPreferencesActivity.class);
        // These four preferences must follow the warningActiveKey switch: all of them are disabled
        // while it is off and enabled again once it is on.
        String[] dependents = {TemperatureAlarmNotificationPreferencesActivity.warningTemperatureKey,
                TemperatureAlarmNotificationPreferencesActivity.warningVibrateKey,
                TemperatureAlarmNotificationPreferencesActivity.warningSoundKey,
                TemperatureAlarmNotificationPreferencesActivity.forceSoundKey};

        change(screen, TemperatureAlarmNotificationPreferencesActivity.warningActiveKey, false);
        assertFalse(TemperatureAlarmNotificationPreferencesActivity.isWarningActive(app));
        for (String key : dependents) {
            assertFalse(key, screen.findPreference(key).isEnabled());
        }
        change(screen, TemperatureAlarmNotificationPreferencesActivity.warningActiveKey, true);
        for (String key : dependents) {
            assertTrue(key, screen.findPreference(key).isEnabled());
        }

        // Each value is set through the screen and read back through the static getters that the
        // temperature check uses.
        change(screen, TemperatureAlarmNotificationPreferencesActivity.warningVibrateKey, false);
        change(screen, TemperatureAlarmNotificationPreferencesActivity.endlessWarningNotificationKey, true);
        change(screen, TemperatureAlarmNotificationPreferencesActivity.forceSoundKey, false);
        change(screen, TemperatureAlarmNotificationPreferencesActivity.warningSoundKey, "content://media/internal/audio/media/7");
        assertFalse(TemperatureAlarmNotificationPreferencesActivity.isWarningVibrate(app));
        assertTrue(TemperatureAlarmNotificationPreferencesActivity.isEndlessWarningNotification(app));
        assertFalse(TemperatureAlarmNotificationPreferencesActivity.isForceSound(app));

        // The test click posts no warning at once. After five seconds of main-looper time the
        // warning exists, with the sound chosen above, no vibration pattern and FLAG_INSISTENT.
        click(screen, "test");
        assertNull(shadowOf(notifications).getNotification(TempAlarmService.WARNING_NOTIFICATION_ID));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Notification warning = shadowOf(notifications).getNotification(TempAlarmService.WARNING_NOTIFICATION_ID);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), warning.sound);
        assertNull(warning.vibrate);
        assertTrue((warning.flags & Notification.FLAG_INSISTENT) != 0);
    }

    /**
     * The click opens a list dialog, and clickOnItem picks a row by index. As the test below reads
     * them, 0 means always, 1 means while charging and 2 means off.
     */
    private void chooseIconType(TemperatureIconPreferencesAct screen, int type) {
        click(screen, TemperatureIconPreferencesAct.notificationActiveKey);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(type);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconTypeDialogStoresTheChoiceAndShowsOrCancelsTheIcon() {
        TemperatureIconPreferencesAct screen = open(TemperatureIconPreferencesAct.class);

        chooseIconType(screen, 0);
        assertTrue(TemperatureIconPreferencesAct.isNotificationTypeAlways(app));
        assertEquals("Shown: Always", screen.findPreference(TemperatureIconPreferencesAct.notificationActiveKey).getSummary().toString());
        assertNotNull(shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID));

        // With type 1 the icon is cancelled while no charger is reported. It only appears once the
        // same choice is made again after Host.battery reports a USB plug.
        chooseIconType(screen, 1);
        assertTrue(TemperatureIconPreferencesAct.isNotificationTypeCharging(app));
        assertNull(shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID));
        Host.battery(312, BatteryManager.BATTERY_PLUGGED_USB);
        chooseIconType(screen, 1);
        assertNotNull(shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID));

        chooseIconType(screen, 2);
        assertEquals(2, TemperatureIconPreferencesAct.getNotificationType(app));
        assertEquals("Shown: Off", screen.findPreference(TemperatureIconPreferencesAct.notificationActiveKey).getSummary().toString());
        assertNull(shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID));
    }

    @Test
    public void fixedIconSwitchRepostsTheIconOngoingOrNot() {
        TemperatureIconPreferencesAct screen = open(TemperatureIconPreferencesAct.class);

        // Each switch change reposts the icon under the same id, and FLAG_ONGOING_EVENT must
        // follow the switch.
        change(screen, TemperatureIconPreferencesAct.fixedTempNotificationKey, false);
        Notification icon = shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID);
        assertEquals(0, icon.flags & Notification.FLAG_ONGOING_EVENT);
        change(screen, TemperatureIconPreferencesAct.fixedTempNotificationKey, true);
        icon = shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID);
        assertTrue((icon.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    /**
     * The row count is the size of the list that a select of the whole temptable returns.
     */
    private int rows() {
        return TempDataStorage.getInstance(app).queryData(app, "select * from temptable").size();
    }

    @Test
    public void databaseIsExportedAndImportedBackWithItsRows() {
        // After this one store the summary is expected to show two temptable rows. Later counts
        // build on that: 3 after another store, then 2 after importing the export.
        Host.store(app, 1000000000000L, 290);
        TemperatureDatabasePreferencesActivity screen = open(TemperatureDatabasePreferencesActivity.class);
        String summary = screen.findPreference(DatabasePreferencesKeys.EXPORT).getSummary().toString();
        assertTrue(summary, summary.contains("1. temptable entries: 2") && summary.contains("2. wearabletemptable entries: 0"));

        click(screen, DatabasePreferencesKeys.EXPORT);
        // The export is found by its .sqllite suffix in external storage. Exactly one must exist,
        // and it is reused for both imports below.
        File[] exports = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".sqllite"));
        assertEquals(1, exports.length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("db exported: "));

        Host.store(app, 1100000000000L, 300);
        assertEquals(3, rows());
        // The import click starts a picker. The test answers that request with RESULT_OK and a
        // file URI, as a picker would, and that answer drives the import.
        click(screen, DatabasePreferencesKeys.IMPORT);
        Intent picked = new Intent().setData(Uri.fromFile(exports[0]));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("imported: "));
        // Importing brings back the exported state, so the row stored after the export is gone and
        // 3 becomes 2.
        assertEquals(2, rows());

        // a file that is gone: the import fails visibly and the database stays
        Host.store(app, 1100000000000L, 300);
        click(screen, DatabasePreferencesKeys.IMPORT);
        picked = new Intent().setData(Uri.fromFile(new File(exports[0].getParentFile(), "gone.sqllite")));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error importing db: "));
        // The 2 imported rows plus the one stored again before the failed attempt make 3.
        assertEquals(3, rows());
    }

    @Test
    public void clearAsksFirstThenEmptiesTheTablesAndRestarts() {
        Host.store(app, 1000000000000L, 290);
        TemperatureDatabasePreferencesActivity screen = open(TemperatureDatabasePreferencesActivity.class);

        // The negative button keeps both rows. Only the positive button empties the table, and it
        // also starts the main activity from the application.
        click(screen, DatabasePreferencesKeys.CLEAR);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows());

        click(screen, DatabasePreferencesKeys.CLEAR);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows());
        assertEquals(TemperatureGuardFree.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Short aliases for the database screen's preference keys, which are defined in
     * DatabasePreferences in another package.
     */
    private static final class DatabasePreferencesKeys {
        static final String EXPORT = src.schimi.basicslidingmenuapp.preferences.DatabasePreferences.exportDBKey;
        static final String IMPORT = src.schimi.basicslidingmenuapp.preferences.DatabasePreferences.importDBKey;
        static final String CLEAR = src.schimi.basicslidingmenuapp.preferences.DatabasePreferences.clearDBKey;
    }
}
