/*
 * Sets up the temperature app's main screen on top of BasicSlidingMenuApp. It applies the saved
 * theme, schedules the periodic temperature check on each creation, and fills the drawer with
 * eight screens. The order in which items are added fixes their drawer positions, which the tests
 * open by index: 0 start, 1 live, 2 history, 3 wear, 4 about, 5 FAQ, 6 changelog, 7 premium. The
 * settings menu item opens the temperature preferences, and every other item falls through to the
 * base class.
 */
package src.schimi.temperatureguard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import src.schimi.basicslidingmenuapp.BasicSlidingMenuApp;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;
import src.schimi.basicslidingmenuapp.ui.fragments.AboutFragment;
import src.schimi.basicslidingmenuapp.ui.fragments.ChangelogFragment;
import src.schimi.basicslidingmenuapp.ui.fragments.FAQFragment;
import src.schimi.basicslidingmenuapp.ui.fragments.PremiumFragment;
import src.schimi.basicslidingmenuapp.ui.fragments.SlidingListViewAdapter;
import src.schimi.temperatureguard.checker.TemperatureChecker;
import src.schimi.temperatureguard.prefs.TemperaturePreferencesActivity;
import src.schimi.temperatureguard.ui.fragments.NewHistoryDiagramFragment;
import src.schimi.temperatureguard.ui.fragments.NewLiveDiagramFragment;
import src.schimi.temperatureguard.ui.fragments.WearFragment;
import src.schimi.temperatureguard.ui.fragments.startfragment.TempStartFragment;
import src.schimi.temperatureguardfree.R;

/**
 * The app's main activity: the drawer with the temperature screens, the settings menu entry, and
 * the periodic temperature check armed on start.
 */
public class TempGuardActivity extends BasicSlidingMenuApp {

    /**
     * Shared by the wear screen and the phone's wearable listener.
     */
    public static MainThreadBus mainThreadBus = new MainThreadBus();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate inflates any views, or those views keep the
        // default theme.
        setTheme(ThemeSettings.getThemeStyle(getApplicationContext()));
        super.onCreate(savedInstanceState);

        // Runs on every creation, so a rotation or relaunch schedules the check again.
        TemperatureChecker.scheduleTemperatureCheck(getApplicationContext());
    }

    @Override
    public SlidingListViewAdapter createAdapter() {
        return new SlidingListViewAdapter(this, this) {
            @Override
            public void addDefaultItems(Context context) {
                // The list order is the drawer order: the first item added is what the drawer's
                // position 0 opens.
                items.add(createItem(R.string.menu_item_view, android.R.drawable.ic_menu_view, new TempStartFragment()));
                items.add(createItem(R.string.menu_item_live, android.R.drawable.ic_menu_today, new NewLiveDiagramFragment()));
                items.add(createItem(R.string.menu_item_history, android.R.drawable.ic_menu_recent_history, new NewHistoryDiagramFragment()));
                items.add(createItem(R.string.menu_item_wear, android.R.drawable.ic_menu_share, new WearFragment()));
                items.add(createItem(R.string.menu_item_info, android.R.drawable.ic_menu_info_details, new AboutFragment()));
                items.add(createItem(R.string.menu_item_faq, android.R.drawable.ic_menu_help, new FAQFragment()));
                items.add(createItem(R.string.menu_item_changelog, android.R.drawable.ic_menu_agenda, new ChangelogFragment()));
                items.add(createItem(R.string.menu_item_premium, android.R.drawable.ic_menu_manage, new PremiumFragment()));
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is consumed here with true. Any other id, such as the home button
        // that toggles the drawer, goes to the base class.
        if (item.getItemId() == R.id.settingsItem) {
            startActivity(new Intent(this, TemperaturePreferencesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
