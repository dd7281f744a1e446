/*
 * Robolectric tests of the battery exchange between phone and watch, each starting from
 * Host.device with a 31.2 degree unplugged battery and cleared singletons. The tests cover the
 * phone's wear screen, which asks the watch, shows its stats and stores them, and the watch page
 * showing the phone's reading. They also cover the two message listeners, which accept a message
 * only with the right prefix and a request id above the last one taken, and the watch service's
 * network client. Tests register subscribers on the static buses and unregister them at the end,
 * because Host.reset does not clear those buses.
 */
package src.schimi.temperatureguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import src.schimi.temperatureguard.data.BatteryData;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.prefs.TemperatureIconPreferencesAct;
import src.schimi.temperatureguard.ui.TempGuardWearableActivity;
import src.schimi.temperatureguard.wearable.TempGuardWearableMsgListener;
import src.schimi.temperatureguardfree.R;
import src.schimi.temperatureguardfree.TemperatureGuardFree;

@RunWith(RobolectricTestRunner.class)
public class WearTest {

    /**
     * Set in setUp after Host.device, so it is the application of the current test.
     */
    private Application app;

    @Before
    public void setUp() {
        Host.device();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Later tests and BackgroundJobsTest reuse this to put a watch screen on the simulated device;
     * the idle lets work posted during setup run before the caller reads the page.
     */
    public static TempGuardWearableActivity startWatch() {
        TempGuardWearableActivity watch = Robolectric.buildActivity(TempGuardWearableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return watch;
    }

    /** The first page's temperature, as the watch shows it. */
    public static String watchTemperature(TempGuardWearableActivity watch) {
        // FragmentPagerAdapter tags the fragment at position 0 as android:switcher:<pager id>:0,
        // and that fragment's root view is cast straight to TextView, so page 0 must be a single
        // TextView.
        return ((TextView) watch.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                .getView()).getText().toString();
    }

    private static String stat(GridView stats, int position) {
        View row = stats.getAdapter().getView(position, null, stats);
        // The result is label and value joined by '=', read from a freshly built row (null
        // convertView), so it reflects the adapter's current data.
        return ((TextView) row.findViewById(R.id.statslabel)).getText() + "=" + ((TextView) row.findViewById(R.id.statsvalue)).getText();
    }

    @Test
    public void phoneWearScreenAsksTheWatchAndShowsAndStoresItsBattery() {
        startWatch();
        ActivityController<TemperatureGuardFree> controller = Robolectric.buildActivity(TemperatureGuardFree.class).setup();
        TemperatureGuardFree phone = controller.get();
        // The fourth drawer row opens the wear screen, whose grid and toggle are looked up next.
        shadowOf((ListView) phone.findViewById(R.id.left_drawer)).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        GridView stats = (GridView) phone.findViewById(R.id.wearStatsList);

        ((ToggleButton) phone.findViewById(R.id.wearToggleButton)).setChecked(true);
        // The toggle starts an exchange that finishes on other threads, so the test polls the
        // looper until the grid has its six rows; the asserts below read only the first five.
        Host.waitFor(() -> stats.getAdapter().getCount() == 6);
        assertTrue(TemperatureIconPreferencesAct.isWearEnabled(app));
        // 31.2 comes from Host.device's battery temperature of 312 tenths, sent across by the
        // watch and then stored as 312 in wearabletemptable.
        assertEquals("Temp=31.2  \u2103", stat(stats, 0));
        assertEquals("State=80.0%", stat(stats, 1));
        assertEquals("Charging=no", stat(stats, 2));
        assertEquals("Health=good", stat(stats, 3));
        assertEquals("Voltage=4100", stat(stats, 4));
        assertTrue(TempDataStorage.getInstance(app).getDatabase(app)
                .rawQuery("select * from wearabletemptable where temp = 312", null).getCount() > 0);

        // Fields are split on '|'; the asserts below read level 45 of scale 50 as 90.0%, the AC
        // plug code as ac and health 3 (BATTERY_HEALTH_OVERHEAT) as overheat. The listener test
        // shows that the first field is the temperature and the last is the timestamp.
        BatteryData full = new BatteryData("450|4200|3|" + BatteryManager.BATTERY_STATUS_FULL + "|"
                + BatteryManager.BATTERY_PLUGGED_AC + "|45|50|0");
        // No idle follows, so the grid's update has to happen inside post on this thread.
        TempGuardActivity.mainThreadBus.post(full);
        assertEquals("State=90.0%", stat(stats, 1));
        assertEquals("Charging=ac", stat(stats, 2));
        assertEquals("Health=overheat", stat(stats, 3));

        ((ToggleButton) phone.findViewById(R.id.wearToggleButton)).setChecked(false);
        assertFalse(TemperatureIconPreferencesAct.isWearEnabled(app));
        assertTrue(shadowOf(phone).clickMenuItem(R.id.reloadItem));
        Host.waitFor(() -> true);
        // With wear turned off, the reload leaves the grid with no rows.
        assertEquals(0, stats.getAdapter().getCount());
        // Running the full teardown makes the screen release what it set up for the exchange
        // before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void watchShowsThePhoneBatteryAndAsksAgainOnRequest() {
        // The phone-side listener must exist before the watch starts, or the watch's request gets
        // no reply; 31.2 is the 312 tenths from Host.device.
        TempGuardWearableMsgListener.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        TempGuardWearableActivity watch = startWatch();
        Host.waitFor(() -> "31.2 \u2103".equals(watchTemperature(watch)));

        Host.battery(350, 0);
        // Posting the string "request" on the watch bus makes the watch ask again, and the phone
        // now answers with the 350 tenths just broadcast.
        TempGuardWearableActivity.bus.post("request");
        Host.waitFor(() -> "35.0 \u2103".equals(watchTemperature(watch)));
    }

    /**
     * Gives a minimal message on the /CONFIG path from node "watch" whose payload is the body's
     * bytes in the platform charset; the listeners in these tests read only the id and the data.
     */
    private static MessageEvent event(final int id, final String body) {
        return new MessageEvent() {
            public int getRequestId() { return id; }
            public String getPath() { return "/CONFIG"; }
            public byte[] getData() { return body.getBytes(); }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    /** A screen on a bus: keeps the battery data posted to it. */
    public static class Shown {
        /**
         * Package-private so the tests can read, in order, what the bus delivered.
         */
        final List<BatteryData> shown = new ArrayList<>();

        @Subscribe
        public void on(BatteryData data) {
            shown.add(data);
        }
    }

    @Test
    public void phoneListenerTakesWatchDataOnlyWhenEnabledAndNewer() {
        Shown screen = new Shown();
        List<BatteryData> shown = screen.shown;
        TempGuardActivity.mainThreadBus.register(screen);
        TempGuardWearableMsgListener listener = TempGuardWearableMsgListener.getInstance(app);

        // Dropped because wear is still disabled after Host.device.
        listener.onMessageReceived(event(10, BatteryData.headerWearPrefix + "300|1|2|3|4|5|6|7"));
        assertEquals(0, shown.size());
        TemperatureIconPreferencesAct.setWearEnabled(app, true);
        // Accepted because Host.reset set the last id to -1; the repeat of id 11 and the lower id
        // 9 are then refused, since an id must be strictly greater than the last one taken.
        listener.onMessageReceived(event(11, BatteryData.headerWearPrefix + "300|1|2|3|4|5|6|7"));
        listener.onMessageReceived(event(11, BatteryData.headerWearPrefix + "310|1|2|3|4|5|6|7"));
        listener.onMessageReceived(event(9, BatteryData.headerWearPrefix + "320|1|2|3|4|5|6|7"));
        // Refused despite its higher id because the body lacks the wear prefix.
        listener.onMessageReceived(event(12, "no prefix 330|1|2|3|4|5|6|7"));
        assertEquals(1, shown.size());
        assertEquals(300, shown.get(0).temperature);
        // The last field of the body, 7, becomes the timestamp.
        assertEquals(7, shown.get(0).timestamp);
        TempGuardActivity.mainThreadBus.unregister(screen);
    }

    @Test
    public void watchListenerServiceLeavesTheNetworkWhenDestroyed() {
        ServiceController<TempGuardWearListenerService> service = Robolectric.buildService(TempGuardWearListenerService.class).create();
        // connectAndRun adds a client to the static connectedClients list, which Host.reset
        // empties before each test, so the count starts from zero.
        service.get().connectAndRun(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, GoogleApiClient.connectedClients.size());

        // Destroying the service has to disconnect its client, and that empties the list.
        service.destroy();
        assertTrue(GoogleApiClient.connectedClients.isEmpty());
    }

    @Test
    public void watchListenerTakesPhoneDataOnlyWhenNewer() {
        Shown page = new Shown();
        List<BatteryData> shown = page.shown;
        TempGuardWearableActivity.bus.register(page);
        TempGuardWearListenerService listener = new TempGuardWearListenerService();

        // The watch side takes only handheld-prefixed bodies, so id 6 with the wear prefix is
        // refused even though it is newer, and the repeated id 5 is refused as not newer.
        listener.onMessageReceived(event(5, BatteryData.headerHandheldPrefix + "300|1|2|3|4|5|6|7"));
        listener.onMessageReceived(event(5, BatteryData.headerHandheldPrefix + "310|1|2|3|4|5|6|7"));
        listener.onMessageReceived(event(6, BatteryData.headerWearPrefix + "320|1|2|3|4|5|6|7"));
        assertEquals(1, shown.size());
        assertEquals(300, shown.get(0).temperature);
        TempGuardWearableActivity.bus.unregister(page);
    }
}
