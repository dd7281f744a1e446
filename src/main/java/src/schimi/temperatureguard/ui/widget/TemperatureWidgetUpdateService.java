/*
 * Started by TemperatureWidget with widget ids in its intent; each start redraws those widgets and
 * then stops itself. For every id it shows the current temperature, red above the warning
 * temperature and white otherwise, at the text size from preferences. It also sets a click that
 * opens the activity named by the basicapp_mainClass string.
 */
package src.schimi.temperatureguard.ui.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguard.prefs.TemperatureAlarmNotificationPreferencesActivity;
import src.schimi.temperatureguard.prefs.TemperaturePreferencesActivity;
import src.schimi.temperatureguardfree.R;

public class TemperatureWidgetUpdateService extends Service {

	static int updateCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("TemperatureWidgetUpdateService", "Called");
		
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());

		// Only the ids from the intent are redrawn; directWidgetIds is only logged next to them.
		int[] intentWidgetIds = intent
				.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		int[] directWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(getApplicationContext(),
						TemperatureWidget.class));
		Log.d("TemperatureWidgetUpdateService",
				"From Intent" + String.valueOf(intentWidgetIds.length));
		Log.d("TemperatureWidgetUpdateService",
				"Direct" + String.valueOf(directWidgetIds.length));

		for (int widgetId : intentWidgetIds) {
			RemoteViews views = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.temperaturewidget);

			double temperature = TemperatureTools.getCurrentTemperature(getApplicationContext());
			// The raw double is shown with the unit appended directly, without convertTemperature;
			// 31.5 gives "31.5" followed by the unit with no space.
			String temperatureString = temperature
					+ TemperatureTools.getUnitSymbol(getApplicationContext());

			// A reading equal to the warning temperature stays white; only a strictly greater one
			// turns red.
			if (temperature > TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(getApplicationContext())){
				views.setTextColor(R.id.widget_textview, Color.RED);
			} else {
				views.setTextColor(R.id.widget_textview, Color.WHITE);
			}
			// RemoteViews calls setTextSize by name on the remote TextView with the preferred size
			// as a float, which TextView treats as scaled pixels.
			views.setFloat(R.id.widget_textview, "setTextSize", 
					TemperaturePreferencesActivity.getWidgetSize(getApplicationContext()));
			Log.w("updating temperaturewidget: ", String.valueOf(widgetId));

			views.setTextViewText(R.id.widget_textview, temperatureString);

			Intent i = new Intent(getApplicationContext(),
					TemperatureWidget.class);
			i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intentWidgetIds);
				
			// With the same target, request code 0 and no flags, the widgets in this loop share
			// one matching pending intent.
			PendingIntent pendingIntent =
			        PendingIntent.getActivity(getApplicationContext(),
			            0,
			                createMainActivityIntent(getApplicationContext()),
			        		0);
			views.setOnClickPendingIntent(R.id.widget_textview, 
					pendingIntent);
				
			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(widgetId, views);
		}
		// Stops after a single pass, so the next refresh needs a new start from TemperatureWidget.
		stopSelf();
		super.onStart(intent, startId);
	}

	/**
	 * Looks up the activity class by reflection from a string resource. If no such class exists,
	 * the stack trace is printed and the intent is built with a null class.
	 */
	private static Intent createMainActivityIntent(Context context) {
		Class activityClass = null;
		try {
			activityClass = Class.forName(context.getResources().
					getString(R.string.basicapp_mainClass));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return new Intent(context, activityClass);
	}

}
