/*
 * Hands each widget refresh to TemperatureWidgetUpdateService. Both onUpdate and an update
 * broadcast without widget ids look up every id registered for this provider and start the service
 * with that full set. The ids passed in the request are not used.
 */
package src.schimi.temperatureguard.ui.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class TemperatureWidget extends AppWidgetProvider {

	public static String TAG = "TemperatureWidget";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(TAG, "onUpdate method called");
		startUpdateService(context, appWidgetManager);
	}

	/**
	 * Only calls the base implementation, so resizing a widget starts no refresh here.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	/**
	 * Ids come from the manager rather than the caller, so a partial update still covers all
	 * instances. The service reads them from EXTRA_APPWIDGET_IDS.
	 */
	private static void startUpdateService(Context context,
			AppWidgetManager appWidgetManager) {
		int[] allWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						TemperatureWidget.class));

		Intent updateService = new Intent(context.getApplicationContext(),
				TemperatureWidgetUpdateService.class);
		updateService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				allWidgetIds);

		context.startService(updateService);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget actions to onUpdate and the other
		// provider callbacks; an update without widget ids is handled here.
		super.onReceive(context, intent);
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
				&& !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			Log.e("finally after a whole day", "working :");

			startUpdateService(context, appWidgetManager);
		}
	}

}
