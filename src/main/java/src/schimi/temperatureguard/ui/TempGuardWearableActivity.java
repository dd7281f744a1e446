/*
 * Wear activity that shows two BatteryStateFragment pages in a ViewPager and ties a
 * TempGuardWearListenerService, made with new, to its lifecycle. onCreate connects the service and
 * asks the handheld for data, onStop disconnects and leaves the bus, onRestart reconnects and
 * rejoins, and onResume asks again. The static bus is shared with the service, which posts parsed
 * BatteryData on it. This class subscribes only to String events and repeats the request when it
 * receives "request".
 */
package src.schimi.temperatureguard.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import src.schimi.temperatureguard.MainThreadBus;
import src.schimi.temperatureguard.TempGuardWearListenerService;
import src.schimi.temperatureguardfree.R;

public class TempGuardWearableActivity extends Activity {

    /**
     * Static so the service can post to it without a reference to this activity.
     */
    public static MainThreadBus bus = new MainThreadBus();

    public static double lastTemperature = -1;

    TempGuardWearListenerService listenerService;

    LightFragmentAdapter pagerAdapter;

    private ViewPager pager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wearable);

        pager = (ViewPager) findViewById(R.id.pager);
        // Both pages are added before setAdapter, so the pager starts with two items.
        pagerAdapter = new LightFragmentAdapter(getFragmentManager());
        pagerAdapter.addFragment(createPageFragment(BatteryStateFragment.FIRST_PAGE_ID));
        pagerAdapter.addFragment(createPageFragment(BatteryStateFragment.SECOND_PAGE_ID));

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {}
            @Override
            public final void onPageScrolled(int position, float offset, int offsetPixels) {}
            @Override
            public final void onPageSelected(int position) {}
        });

        Log.d("TempGuardWearableActivity", "onCreate!");

        // The system does not start this instance, so connectAndRun supplies the application
        // context it lacks.
        listenerService = new TempGuardWearListenerService();
        listenerService.connectAndRun(getApplicationContext(), null);
        // Queued after the connect task, so it normally runs once the client exists.
        listenerService.requestConfigFromHandheld();
        bus.register(this);

    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d("TempGuardWearableActivity", "stopped!");

        // Drops the client; onRestart builds a new one before onResume sends the next request.
        listenerService.disconnectClient();
        bus.unregister(this);


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        listenerService.connectAndRun(getApplicationContext(), null);
        // Registration in onCreate and here pairs with the unregister in onStop.
        bus.register(this);
        Log.d("TempGuardWearableActivity", "onRestart!");

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("TempGuardWearableActivity", "resumed!");
        listenerService.requestConfigFromHandheld();

    }

    /**
     * The page id travels in the fragment's arguments, which the fragment can read after it is
     * re-created.
     */
    private static BatteryStateFragment createPageFragment(int fragmentID){
        BatteryStateFragment fragment = new BatteryStateFragment();
        Bundle args = new Bundle();
        args.putInt(BatteryStateFragment.ARG_PAGE_ID, fragmentID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Otto routes String events here; only the exact text "request" triggers a new request.
     */
    @Subscribe
    public void onMessage(String s) {
        if (s.equals("request")){
            listenerService.requestConfigFromHandheld();
            Log.d("TempGuardWearableActivity", "starting request NOOOO");

        }
    }

    class LightFragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public LightFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
        @Override
        public int getCount() {
            return this.fragments.size();
        }
        /**
         * Notifies the pager so the new page count takes effect.
         */
        public final void addFragment(Fragment fragment) {
            this.fragments.add(fragment);
            this.notifyDataSetChanged();
        }

    }


}
