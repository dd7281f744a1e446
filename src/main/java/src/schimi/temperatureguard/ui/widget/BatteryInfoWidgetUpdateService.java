/*
 * Redraws battery info widgets from one battery-changed snapshot, showing temperature text,
 * voltage, charge level and a level icon, plus a click action built by createUpdateIntent.
 * updateWidgets reads the sticky battery intent once, then builds and pushes one RemoteViews per
 * id. If that read fails, the widgets get only the click action over their layout defaults.
 */
package src.schimi.temperatureguard.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.util.Log;
import android.widget.RemoteViews;

import src.schimi.basicslidingmenuapp.ui.MyWidgetUpdateService;
import src.schimi.temperatureguard.data.TemperatureData;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguardfree.R;

public class BatteryInfoWidgetUpdateService extends MyWidgetUpdateService {
	
	@Override
	public final Class getProviderClass() {
		return BatteryInfoWidget.class;
	}
	
	@Override
	public final void updateWidgets(AppWidgetManager appWidgetManager,
			int[] widgetIds) {
		Log.d("BatteryInfoWidgetUpdateService", "From Intent"+String.valueOf(widgetIds.length));
		
		TemperatureData data = null;
		
		try
		{
			// A null receiver with this filter returns the current sticky battery intent without
			// registering anything. If the call throws ReceiverCallNotAllowedException, data stays
			// null.
			Intent batteryStatus =
					getApplicationContext().registerReceiver(null, new
							IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			data = TemperatureData.fromIntent(batteryStatus);
		}catch (ReceiverCallNotAllowedException e) {
			Log.d("BatteryInfoWidgetUpdateService", "receiver klappt nicht :/ ");
		}

		for (int widgetId : widgetIds) {
			
		RemoteViews views = new RemoteViews( getApplicationContext().getPackageName()
					, R.layout.batteryinfowidget);
			
			if(data != null){
			// The temperature text comes from TemperatureTools rather than from data; voltage and
			// level come from the snapshot.
			views.setTextViewText(R.id.widgetTempLabel, 
					TemperatureTools.getTemperatureText(getApplicationContext()));
			
			views.setTextViewText(R.id.widgetVoltageLabel,
					data.getVoltage() + " mv");

			
			views.setTextViewText(R.id.widgetLoadingStateLabel,
					data.getLevel() + " %");
			
			int widgetImageResource;
			int level= data.getLevel();
			// Any nonzero plugged value shows the charging icon whatever the level. Otherwise the
			// level picks a band: for example 45 passes the 30 check and is below 50, giving the
			// 40 icon, while 50 gives the 60 icon.
			boolean isLoading = data.getPlugged() != 0;
			if(isLoading){
				widgetImageResource = R.drawable.icon_battery_charging_light;
			}else if(level <= 10 ){
				widgetImageResource = R.drawable.icon_battery_empty_light;
			}else if(level <= 30 ){
				widgetImageResource = R.drawable.icon_battery_20_light;
			}else if(level < 50 ){
				widgetImageResource = R.drawable.icon_battery_40_light;
			}else if (level <= 60 ){
				widgetImageResource = R.drawable.icon_battery_60_light;
			}else if(level <= 80){
				widgetImageResource = R.drawable.icon_battery_80_light;
			}else {
				widgetImageResource = R.drawable.icon_battery_100_light;
			}
			
			views.setTextViewCompoundDrawables(R.id.widgetLoadingStateLabel , 
					widgetImageResource,
					0,
					0,
			        0);
			}
			
			Intent i = new Intent(getApplicationContext(), BatteryInfoWidget.class);
			i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
			
			
			
				// Clicking opens what createUpdateIntent returns, as an activity pending intent
				// with request code 0 and no flags.
				PendingIntent pendingIntent =
				        PendingIntent.getActivity(getApplicationContext(),
				            0,
				                createUpdateIntent(getApplicationContext()),
				        		0);
				views.setOnClickPendingIntent(R.id.batterywidget_layout, 
						pendingIntent);

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	
}
