/*
 * Opens the drawer's screens in a started TemperatureGuardFree and checks what each shows. This
 * covers the start screen's temperature, warning icon and statistics in Celsius and Fahrenheit,
 * and the live and history diagrams built from readings stored through Host.store. It also covers
 * the live diagram's single update thread, the about buttons, the FAQ and changelog links, and an
 * unpaid purchase. open selects a drawer entry by position, and graphValues reads the diagram's
 * private series by reflection, so Host.waitFor can poll until background loading finishes.
 */
package src.schimi.temperatureguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.prefs.TemperatureAlarmNotificationPreferencesActivity;
import src.schimi.temperatureguard.prefs.TemperaturePreferencesActivity;
import src.schimi.temperatureguard.ui.fragments.NewAbstractDiagramFragment;
import src.schimi.temperatureguard.ui.fragments.NewLiveDiagramFragment;
import src.schimi.temperatureguardfree.R;
import src.schimi.temperatureguardfree.TemperatureGuardFree;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private static final long MINUTE = 60 * 1000L;

    private ActivityController<TemperatureGuardFree> controller;
    private TemperatureGuardFree activity;

    @Before
    public void setUp() {
        Host.device();
    }

    @After
    public void tearDown() {
        // Every test calls start, so the controller is set by the time this runs.
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(TemperatureGuardFree.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    /** Clicks the drawer entry and returns the screen it opened. */
    private Fragment open(int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Positions follow the drawer order: 1 live, 2 history, 4 about, 5 FAQ, 6 changelog, 7
        // premium.
        shadowOf(drawer).performItemClick(position);
        // Idling commits the fragment transaction that the click started, so content_frame holds
        // the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startScreenShowsTemperatureWarningAndStats() {
        // A warning limit of 30, with a current reading of 31.2, makes the label show the warning
        // icon.
        TemperatureAlarmNotificationPreferencesActivity.setWarningTemp(
                RuntimeEnvironment.getApplication(), 30);
        // 405 is stored for 40.5 degrees and dated 26 hours back. It sets the hottest value, and
        // its age matches the last statistic, "1 day 2 hours".
        Host.store(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 26 * 60 * MINUTE, 405);
        start();

        // The label fills in asynchronously, so an empty label means the reading has not arrived
        // yet.
        Host.waitFor(() -> text(R.id.tempTextLabel).length() > 0);
        TextView label = (TextView) activity.findViewById(R.id.tempTextLabel);
        assertEquals("31.2  \u2103", label.getText().toString());
        // Index 2 is the right-hand drawable in getCompoundDrawables' left, top, right, bottom
        // order.
        assertEquals(android.R.drawable.stat_sys_warning,
                shadowOf(label.getCompoundDrawables()[2]).getCreatedFromResId());

        GridView grid = (GridView) activity.findViewById(R.id.statsList);
        // There are four stats rows: hottest 40.5, then 31.2, then 35.8, then the time span.
        assertEquals(4, grid.getAdapter().getCount());
        String hottest = statsValue(grid, 0);
        assertTrue(hottest, hottest.startsWith("40.5  \u2103\n"));
        assertTrue(statsValue(grid, 1).startsWith("31.2  \u2103\n"));
        assertEquals("35.8  \u2103", statsValue(grid, 2));
        assertEquals("1 day 2 hours", statsValue(grid, 3));
    }

    private static String statsValue(GridView grid, int position) {
        // Each row is built fresh from the adapter, so its values can be read without the grid
        // laying out.
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.statsvalue)).getText().toString();
    }

    @Test
    public void statsFollowTheFahrenheitUnit() {
        // 31.2 degrees Celsius in Fahrenheit is 31.2 × 9 / 5 + 32 = 88.16. The warning limit of
        // 122 lies above it, so the check icon shows instead of the warning.
        TemperaturePreferencesActivity.setTempValue(RuntimeEnvironment.getApplication(), "Fahrenheit");
        TemperatureAlarmNotificationPreferencesActivity.setWarningTemp(RuntimeEnvironment.getApplication(), 122);
        start();

        GridView grid = (GridView) activity.findViewById(R.id.statsList);
        assertEquals("88.16  \u2109", statsValue(grid, 2));
        Host.waitFor(() -> text(R.id.tempTextLabel).length() > 0);
        assertEquals("88.16  \u2109", text(R.id.tempTextLabel));
        assertEquals(R.drawable.btn_check_buttonless_on,
                shadowOf(((TextView) activity.findViewById(R.id.tempTextLabel)).getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void liveDiagramStartsFromStoredReadingsAndAppendsTheCurrentOne() {
        // The 10-minute-old reading of 30.5 lies inside the live window of the last half hour and
        // becomes the first point. The 90-minute-old reading lies outside that window.
        Host.store(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 10 * MINUTE, 305);
        Host.store(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 90 * MINUTE, 200);
        start();
        NewAbstractDiagramFragment live = (NewAbstractDiagramFragment) open(1);

        Host.waitFor(() -> graphValues(live).length == 3);
        GraphViewData[] values = graphValues(live);
        assertEquals(30.5, values[0].valueY, 0.001);
        assertEquals(31.2, values[2].valueY, 0.001);
        // The title rounds the current 31.2 to a whole 31.
        assertEquals("Current temperature: 31  \u2103", graph(live).getTitle());
    }

    @Test
    public void liveDiagramKeepsAtMostFiftyValues() {
        long now = System.currentTimeMillis();
        // Sixty readings 20 seconds apart span 20 minutes, all inside the live window, yet the
        // diagram keeps only 50 of them.
        for (int i = 1; i <= 60; i++) {
            Host.store(RuntimeEnvironment.getApplication(), now - i * 20 * 1000L, 300 + i);
        }
        start();
        NewAbstractDiagramFragment live = (NewAbstractDiagramFragment) open(1);

        // Waits until the current reading, newer than now, is appended as the 50th value. A later
        // change in the first value shows that old values drop off as new ones arrive, while the
        // count stays at 50.
        Host.waitFor(() -> graphValues(live).length == 50 && graphValues(live)[49].valueX > now);
        double oldest = graphValues(live)[0].valueY;
        Host.waitFor(() -> graphValues(live)[0].valueY != oldest);
        assertEquals(50, graphValues(live).length);
    }

    @Test
    public void historyDiagramLoadsTheChosenRange() {
        long now = System.currentTimeMillis();
        // The readings are 30 hours, 3 days and 70 days old, stored as tenths: 28.0, 27.0 and
        // 26.0.
        Host.store(RuntimeEnvironment.getApplication(), now - 30 * 60 * MINUTE, 280);
        Host.store(RuntimeEnvironment.getApplication(), now - 72 * 60 * MINUTE, 270);
        Host.store(RuntimeEnvironment.getApplication(), now - 70 * 24 * 60 * MINUTE, 260);
        start();
        NewAbstractDiagramFragment history = (NewAbstractDiagramFragment) open(2);
        Host.waitFor(() -> "Last 24 hours".equals(graph(history).getTitle()));
        assertEquals(1, graphValues(history).length);

        ((Spinner) activity.findViewById(R.id.timeSpinner)).setSelection(1);
        Host.waitFor(() -> "Last 48 hours".equals(graph(history).getTitle()));
        assertEquals(2, graphValues(history).length);
        assertEquals(28.0, graphValues(history)[0].valueY, 0.001);

        ((Spinner) activity.findViewById(R.id.timeSpinner)).setSelection(4);
        Host.waitFor(() -> "All".equals(graph(history).getTitle()));
        assertEquals(26.0, graphValues(history)[0].valueY, 0.001);
    }

    @Test
    public void liveDiagramKeepsOneUpdateThreadWhenItsViewIsRebuilt() {
        start();
        Fragment live = open(1);
        // Detaching and reattaching destroys and recreates the fragment's view while the fragment
        // object survives.
        activity.getSupportFragmentManager().beginTransaction().detach(live).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(live).commitNow();
        // Waits until exactly one thread is running the fragment's run method.
        Host.waitFor(() -> liveUpdateThreads() == 1);
    }

    private static long liveUpdateThreads() {
        // Counts the live threads whose current stack holds a frame of NewLiveDiagramFragment's
        // run method.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(NewLiveDiagramFragment.class.getName()) && frame.getMethodName().equals("run"))).count();
    }

    @Test
    public void startScreenOpensOnAClearedDatabase() {
        // Starts with no stored readings; the label must still show the current 31.2.
        TempDataStorage.getInstance(RuntimeEnvironment.getApplication()).clearDatabase(RuntimeEnvironment.getApplication());
        start();
        Host.waitFor(() -> text(R.id.tempTextLabel).length() > 0);
        assertEquals("31.2  \u2103", text(R.id.tempTextLabel));
    }

    private static GraphView graph(NewAbstractDiagramFragment fragment) {
        ViewGroup holder = (ViewGroup) fragment.getView().findViewById(R.id.graph1);
        // The diagram's GraphView is the first child of the graph1 container.
        return (GraphView) holder.getChildAt(0);
    }

    private static GraphViewData[] graphValues(NewAbstractDiagramFragment fragment) {
        try {
            Field field = NewAbstractDiagramFragment.class.getDeclaredField("series");
            field.setAccessible(true);
            GraphViewSeries series = (GraphViewSeries) field.get(fragment);
            // A null series, before the first load, reads as no values, so the polling predicates
            // check the length before indexing.
            return series == null ? new GraphViewData[0] : series.getValues();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aboutButtonsStartMailRateAndShare() {
        start();
        open(4);

        activity.findViewById(R.id.feedback_button).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, so the extra is unwrapped
        // before its action and recipient are checked.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@temperatureguard.invalid", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.rate_button).performClick();
        // The rate button starts the store page for this package directly, with no wrapper intent.
        assertEquals("market://details?id=src.schimi.temperatureguardfree",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the same store link that the rate button opens.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=src.schimi.temperatureguardfree"));
    }

    @Test
    public void faqAndChangelogShowLinkedHtml() {
        start();
        for (int[] screen : new int[][]{{5, R.id.faq_text}, {6, R.id.changelog_text}}) {
            open(screen[0]);
            TextView text = (TextView) activity.findViewById(screen[1]);
            CharSequence html = text.getText();
            // No '<' left means the HTML was turned into styled text. Exactly one URLSpan means
            // one link, and LinkMovementMethod makes that link clickable.
            assertFalse(html.toString().contains("<"));
            assertEquals(1, ((Spanned) html).getSpans(0, html.length(), URLSpan.class).length);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        }
    }

    @Test
    public void purchaseAnsweredUnpaidShowsTheErrorAndStaysFree() {
        start();
        open(7);

        activity.findViewById(R.id.purchase_button).performClick();
        // With no purchase answer installed, the purchase fails, the toast starts with "Error",
        // and premium stays off.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertFalse(Tools.isPremium(activity));
    }
}
