/*
 * Robolectric tests of the work done without a screen: the alarm-driven check in TempAlarmService,
 * the widgets, and the boot and power broadcasts. The check stores a reading, raises the warning
 * and icon notifications, forwards to the watch and re-arms its alarm, and the widgets are
 * refreshed by their update services. The helpers play Android's part: broadcast delivers an
 * intent and returns the service a receiver started, runCheck runs one check, and
 * runStartedServices starts queued widget services. Each test starts from Host.device, with a 31.2
 * degree unplugged battery, no stored state and AsyncTasks run inline.
 */
package src.schimi.temperatureguard.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import src.schimi.basicslidingmenuapp.preferences.PrefTools;
import src.schimi.temperatureguard.Host;
import src.schimi.temperatureguard.WearTest;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.data.TemperatureData;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguard.prefs.TemperatureAlarmNotificationPreferencesActivity;
import src.schimi.temperatureguard.prefs.TemperatureIconPreferencesAct;
import src.schimi.temperatureguard.prefs.TemperaturePreferencesActivity;
import src.schimi.temperatureguard.ui.TempGuardWearableActivity;
import src.schimi.temperatureguard.ui.widget.BatteryInfoWidget;
import src.schimi.temperatureguard.ui.widget.BatteryInfoWidgetUpdateService;
import src.schimi.temperatureguard.ui.widget.TemperatureWidget;
import src.schimi.temperatureguard.ui.widget.TemperatureWidgetUpdateService;
import src.schimi.temperatureguardfree.R;
import src.schimi.temperatureguardfree.TemperatureGuardFree;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private Application app;
    /**
     * Fetched in setUp from the application of the current test, since Robolectric builds a new
     * application for each test.
     */
    private NotificationManager notifications;
    private AppWidgetManager widgets;

    @Before
    public void setUp() {
        Host.device();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        widgets = AppWidgetManager.getInstance(app);
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Gives null when no alarm is pending; the tests read the alarm's saved intent to learn
        // which component it fires.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** Android's part: the broadcast reaches the manifest's receivers, which may start a service. */
    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling delivers the broadcast before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the intent off the queue and gives null when nothing was
        // started.
        return shadowOf(app).getNextStartedService();
    }

    /** Android's part for an IntentService: one start runs onHandleIntent. */
    private void runCheck(Intent start) {
        // create runs only onCreate; onHandleIntent is called directly on the test thread, so the
        // whole check is done when runCheck returns, and the idle then runs whatever the check
        // posted.
        TempAlarmService service = Robolectric.buildService(TempAlarmService.class, start).create().get();
        service.onHandleIntent(start);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android's part for the widget services: start them as started. */
    private void runStartedServices() {
        Intent started;
        // Each call takes one intent off the queue, so the loop ends once it is empty, and
        // services started by those just run are picked up in the same loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = Class.forName(started.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                // TempAlarmService is left out because only runCheck runs it; a started check
                // found here is dropped.
                if (type != TempAlarmService.class) {
                    // flags 0 and startId 1 stand for a first plain start.
                    Robolectric.buildService(type, started).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void alarmCheckStoresWarnsShowsIconAndRearms() {
        // Scheduling the check puts a pending alarm in place, and its saved intent is what Android
        // would broadcast when it fires.
        TemperatureChecker.scheduleTemperatureCheck(app);
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The limit is in whole degrees, so 31 sits below the 31.2 reading and the check must
        // warn.
        TemperatureAlarmNotificationPreferencesActivity.setWarningTemp(app, 31);
        int widgetId = shadowOf(widgets).createWidget(TemperatureWidget.class, R.layout.temperaturewidget);
        // Drains the update service queued when the widget was created, so it cannot mix with what
        // the check starts later.
        runStartedServices();

        // The alarm's broadcast must reach a receiver that starts TempAlarmService, as the next
        // line checks.
        Intent start = broadcast(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(TempAlarmService.class.getName(), start.getComponent().getClassName());
        // Taken before the check, so a timestamp at or above it must have been set during the
        // check.
        long before = System.currentTimeMillis();
        runCheck(start);

        TempDataStorage storage = TempDataStorage.getInstance(app);
        TemperatureData newest = storage.queryData(app, "select * from temptable order by _id desc limit 1").get(0);
        assertEquals(312, newest.getTemperature());
        assertTrue(newest.getTimestamp() >= before);
        Notification warning = shadowOf(notifications).getNotification(TempAlarmService.WARNING_NOTIFICATION_ID);
        assertNotNull(warning);
        // By default the warning is not insistent but does vibrate;
        // endlessWarningIsInsistentAndSilentVibrationIsOff checks the opposite settings.
        assertTrue((warning.flags & Notification.FLAG_INSISTENT) == 0);
        assertNotNull(warning.vibrate);
        // The icon follows the reading's whole degrees, 31 for 31.2.
        assertEquals(R.drawable.three_one, shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID).icon);
        // The check has to leave an alarm pending for the next run.
        assertNotNull(nextAlarm());

        // The check starts the widget update services, and running them is what redraws the
        // widget.
        runStartedServices();
        TextView widget = (TextView) shadowOf(widgets).getViewFor(widgetId);
        assertEquals("31.2 \u2103", widget.getText().toString());
        // Red because 31.2 is over the 31 degree limit;
        // temperatureWidgetIsWhiteBelowTheWarningAndOpensTheApp shows white below it.
        assertEquals(Color.RED, widget.getCurrentTextColor());
    }

    private boolean warnsAt(int tenths) {
        // Clearing first means only this check's result decides the answer.
        notifications.cancelAll();
        Host.battery(tenths, 0);
        runCheck(new Intent(app, TempAlarmService.class));
        return shadowOf(notifications).getNotification(TempAlarmService.WARNING_NOTIFICATION_ID) != null;
    }

    @Test
    public void warningAppearsAtAndAboveTheLimitOnlyWhileActive() {
        TemperatureAlarmNotificationPreferencesActivity.setWarningTemp(app, 32);
        assertFalse(warnsAt(319));
        // With a limit of 32, 320 tenths warns and 319 does not, so a reading equal to the limit
        // already warns.
        assertTrue(warnsAt(320));
        assertTrue(warnsAt(330));

        TemperatureAlarmNotificationPreferencesActivity.setWarningActive(app, false);
        // Turning the warning off silences it even above the limit.
        assertFalse(warnsAt(330));
    }

    @Test
    public void endlessWarningIsInsistentAndSilentVibrationIsOff() {
        TemperatureAlarmNotificationPreferencesActivity.setEndlessWarningNotification(app, true);
        // The vibrate flag is written straight into the preferences named by prefsName under
        // warningVibrateKey, where the warning code reads it.
        PrefTools.getSharedPrefs(app, TemperatureAlarmNotificationPreferencesActivity.prefsName).edit()
                .putBoolean(TemperatureAlarmNotificationPreferencesActivity.warningVibrateKey, false).commit();
        // Called directly with a reading, without a check, to look only at how the notification is
        // built.
        TempAlarmService.showWarningNotification(app, 60);

        Notification warning = shadowOf(notifications).getNotification(TempAlarmService.WARNING_NOTIFICATION_ID);
        assertTrue((warning.flags & Notification.FLAG_INSISTENT) != 0);
        assertNull(warning.vibrate);
    }

    @Test
    public void iconTypeDecidesTheIconByPlugState() {
        // type, plugged, icon shown
        int[][] cases = {{0, 0, 1}, {1, BatteryManager.BATTERY_PLUGGED_AC, 1}, {1, 0, 0}, {2, BatteryManager.BATTERY_PLUGGED_USB, 0}};
        for (int[] c : cases) {
            notifications.cancelAll();
            // For type 1 unplugged the icon is put up first, so the case proves that the check
            // removes it rather than merely not adding it.
            if (c[0] == 1 && c[1] == 0) {
                TempAlarmService.showTemperatureIcon(app);
            }
            TemperatureIconPreferencesAct.setNotificationType(app, c[0]);
            Host.battery(312, c[1]);
            runCheck(new Intent(app, TempAlarmService.class));
            assertEquals("type " + c[0] + " plugged " + c[1], c[2] == 1,
                    shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID) != null);
        }
    }

    @Test
    public void fahrenheitReadingPicksItsNumberIcon() {
        TemperaturePreferencesActivity.setTempValue(app, "Fahrenheit");
        runCheck(new Intent(app, TempAlarmService.class));
        // 31.2 C is 88.16 F
        assertEquals(R.drawable.eight_eight, shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID).icon);
        // 31.2 times 9/5 is 56.16, plus 32 gives 88.16, whose whole degrees, 88, pick the icon.
        assertEquals(88.16f, TemperatureTools.celsiusToFahrenheit(31.2f), 0.001f);
        assertEquals(31.2f, TemperatureTools.fahrenheitToCelsius(88.16f), 0.001f);
    }

    @Test
    public void powerBroadcastsShowAndCancelTheIconAndRefreshTheBatteryWidget() {
        // Type 1 ties the icon to the plug state, so the two power broadcasts below must show and
        // then cancel it.
        TemperatureIconPreferencesAct.setNotificationType(app, 1);
        int widgetId = shadowOf(widgets).createWidget(BatteryInfoWidget.class, R.layout.batteryinfowidget);
        runStartedServices();

        // The sticky battery state is set before the power broadcast, so the receiver and the
        // widget service read 4000 mV, 55 percent and charging.
        Host.battery(312, 4000, 55, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD,
                BatteryManager.BATTERY_PLUGGED_AC);
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        runStartedServices();
        assertNotNull(shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID));
        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("4000 mv", ((TextView) widget.findViewById(R.id.widgetVoltageLabel)).getText().toString());
        assertEquals("55 %", ((TextView) widget.findViewById(R.id.widgetLoadingStateLabel)).getText().toString());
        assertEquals(R.drawable.icon_battery_charging_light, shadowOf(
                ((TextView) widget.findViewById(R.id.widgetLoadingStateLabel)).getCompoundDrawables()[0]).getCreatedFromResId());

        Host.battery(312, 4000, 55, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 0);
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        runStartedServices();
        // After unplugging under type 1 the icon is cancelled, and the widget switches from the
        // charging drawable to a level drawable.
        assertNull(shadowOf(notifications).getNotification(TempAlarmService.ICON_NOTIFICATION_ID));
        widget = shadowOf(widgets).getViewFor(widgetId);
        // 55 percent gives the same drawable as 60 in batteryWidgetLevelBands.
        assertEquals(R.drawable.icon_battery_60_light, shadowOf(
                ((TextView) widget.findViewById(R.id.widgetLoadingStateLabel)).getCompoundDrawables()[0]).getCreatedFromResId());
        // A click on the widget must open the main screen.
        widget.performClick();
        assertEquals(TemperatureGuardFree.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batteryWidgetLevelBands() {
        int widgetId = shadowOf(widgets).createWidget(BatteryInfoWidget.class, R.layout.batteryinfowidget);
        // Pairs of level and expected drawable, chosen on both sides of the band edges.
        int[][] bands = {{10, R.drawable.icon_battery_empty_light}, {30, R.drawable.icon_battery_20_light},
                {49, R.drawable.icon_battery_40_light}, {60, R.drawable.icon_battery_60_light},
                {80, R.drawable.icon_battery_80_light}, {81, R.drawable.icon_battery_100_light}};
        for (int[] band : bands) {
            Host.battery(312, 4000, band[0], BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 0);
            // Drains what the previous round or the widget creation left, so the update below is
            // judged alone.
            runStartedServices();
            // The update broadcast reaches the widget's provider, which queues its update service,
            // and the next drain runs it.
            broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            runStartedServices();
            TextView level = (TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widgetLoadingStateLabel);
            assertEquals("level " + band[0], band[1], shadowOf(level.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }

    @Test
    public void checkSendsTheReadingToTheWatchOnlyWhenWearIsOn() {
        TempGuardWearableActivity watch = WearTest.startWatch();
        Host.battery(330, 0);
        runCheck(new Intent(app, TempAlarmService.class));
        // With wear off after Host.device the check sends nothing, and the watch page keeps its
        // placeholder.
        assertEquals("...", WearTest.watchTemperature(watch));

        TemperatureIconPreferencesAct.setWearEnabled(app, true);
        runCheck(new Intent(app, TempAlarmService.class));
        // Once wear is on, the same check sends 330 tenths and the page shows 33.0.
        assertEquals("33.0 \u2103", WearTest.watchTemperature(watch));
    }

    @Test
    public void checkRefreshStartsBothWidgetUpdateServices() {
        // started by the refresh itself, before its update broadcast arrives
        TempAlarmService.updateTemperatureWidget(app);
        TempAlarmService.updateBatteryInfoWidget(app);
        // Started services come off the queue in call order, temperature first and battery second.
        assertEquals(TemperatureWidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(BatteryInfoWidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootSchedulesTheCheck() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast has to schedule an alarm that fires TempAlarm.
        assertEquals(TempAlarm.class.getName(),
                shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void temperatureWidgetIsWhiteBelowTheWarningAndOpensTheApp() {
        int widgetId = shadowOf(widgets).createWidget(TemperatureWidget.class, R.layout.temperaturewidget);
        runStartedServices();

        TextView widget = (TextView) shadowOf(widgets).getViewFor(widgetId);
        assertEquals("31.2 \u2103", widget.getText().toString());
        // White because the 31.2 reading is below the warning limit left by Host.device.
        assertEquals(Color.WHITE, widget.getCurrentTextColor());
        widget.performClick();
        assertEquals(TemperatureGuardFree.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
