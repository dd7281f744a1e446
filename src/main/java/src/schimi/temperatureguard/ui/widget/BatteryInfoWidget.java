/*
 * Provides a new BatteryInfoWidgetUpdateService each time getUpdateService is called.
 */
package src.schimi.temperatureguard.ui.widget;

import src.schimi.basicslidingmenuapp.ui.MyAppWidgetProvider;
import src.schimi.basicslidingmenuapp.ui.MyWidgetUpdateService;

public class BatteryInfoWidget extends MyAppWidgetProvider {

	@Override
	public final MyWidgetUpdateService getUpdateService() {
		return new BatteryInfoWidgetUpdateService();
	}
	public static String TAG = "BatteryInfoWidget";

}
