package src.schimi.temperatureguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import src.schimi.temperatureguardfree.R;
import src.schimi.temperatureguardfree.TemperatureGuardFree;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Host.device();
    }

    @Test
    public void startShowsTheDrawerAndLoadsAdsWhileUnpaid() {
        TemperatureGuardFree activity = Robolectric.buildActivity(TemperatureGuardFree.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(8, drawer.getAdapter().getCount());
        RelativeLayout adHolder = (RelativeLayout) activity.findViewById(R.id.ad_holder);
        assertTrue(adHolder.getChildAt(0) instanceof AdView);
    }
}
