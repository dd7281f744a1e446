/*
 * Starts TemperatureGuardFree under Robolectric and checks what a launch sets up: the eight-entry
 * drawer, the ad view and the scheduled alarm while unpaid, and hidden ads once billing reports a
 * purchase. It also checks drawer toggling from the home button, the settings menu, and the rate
 * dialog on the fifth launch. Each test builds the activity through start, which records the
 * controller so tearDown can take it through pause, stop and destroy.
 */
package src.schimi.temperatureguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.checker.TempAlarm;
import src.schimi.temperatureguard.prefs.TemperaturePreferencesActivity;
import src.schimi.temperatureguardfree.R;
import src.schimi.temperatureguardfree.TemperatureGuardFree;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ActivityController<TemperatureGuardFree> controller;

    @Before
    public void setUp() {
        Host.device();
    }

    @After
    public void tearDown() {
        // Null when a test stops before start has built an activity. fifthLaunchOffersToRateTheApp
        // also calls this itself between its two launches.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private TemperatureGuardFree start() {
        controller = Robolectric.buildActivity(TemperatureGuardFree.class).setup();
        // Idling the main looper runs work queued during setup, so views and listeners exist
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startShowsTheDrawerArmsTheCheckAndLoadsAdsWhileUnpaid() {
        TemperatureGuardFree activity = start();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Eight is the number of items TempGuardActivity adds to the drawer.
        assertEquals(8, drawer.getAdapter().getCount());
        RelativeLayout adHolder = (RelativeLayout) activity.findViewById(R.id.ad_holder);
        assertTrue(adHolder.getChildAt(0) instanceof AdView);
        assertFalse(Tools.isPremium(activity));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The next alarm's pending intent is unwrapped to its saved intent, whose target must be
        // TempAlarm.
        assertEquals(TempAlarm.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void paidBillingAnswerHidesTheAds() {
        // The stub answers getPurchases with response code 0 and one owned item named "premium",
        // with matching one-entry data and signature lists. It is installed before start, so the
        // activity's billing query sees it.
        Host.billing(new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = new Bundle();
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList("premium")));
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList("{}")));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<>(Collections.singletonList("")));
                return owned;
            }
        });
        TemperatureGuardFree activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.ad_holder).getVisibility());
        assertTrue(Tools.isPremium(activity));
    }

    @Test
    public void homeButtonTogglesTheDrawer() {
        TemperatureGuardFree activity = start();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // A true result shows that the home item was consumed.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // The drawer slides on animation frames: each step runs one.
        Host.waitFor(() -> {
            drawerLayout.computeScroll();
            return drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Host.waitFor(() -> {
            drawerLayout.computeScroll();
            return !drawerLayout.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void optionsMenuOpensTheSettings() {
        TemperatureGuardFree activity = start();

        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settingsItem));
        assertEquals(TemperaturePreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fifthLaunchOffersToRateTheApp() {
        // Seeded at 3. The first start counts a fourth launch, still under five, so no dialog
        // appears. The second start counts the fifth and shows the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE)
                .edit().putInt("launchCount", 3).commit();
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The first launch is torn down by hand, so the second start is a new activity with its
        // own controller.
        tearDown();

        TemperatureGuardFree activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handler run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The rate button opens the store page built from the package name.
        assertEquals("market://details?id=src.schimi.temperatureguardfree", market.getDataString());
    }
}
