/*
 * Runs one temperature check each time the service handles an intent. It reads the battery state
 * from the sticky battery broadcast and stores a timestamped reading. It warns when the converted
 * temperature reaches the configured limit, shows or removes a status-bar icon with the
 * temperature, forwards data to the wearable listener, and refreshes the widgets. The check first
 * reschedules the next alarm, so the one-minute chain continues even if a later step fails. The
 * static helpers are also called directly by the charger receivers. The icon lookup map is static
 * shared state, filled on first use and kept for the life of the process.
 */
package src.schimi.temperatureguard.checker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import src.schimi.basicslidingmenuapp.service.BasicAppServiceIntentService;
import src.schimi.basicslidingmenuapp.service.NotificationHelper;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.data.TemperatureData;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguard.prefs.TemperatureAlarmNotificationPreferencesActivity;
import src.schimi.temperatureguard.prefs.TemperatureIconPreferencesAct;
import src.schimi.temperatureguard.ui.fragments.NewAbstractDiagramFragment;
import src.schimi.temperatureguard.ui.widget.BatteryInfoWidget;
import src.schimi.temperatureguard.ui.widget.BatteryInfoWidgetUpdateService;
import src.schimi.temperatureguard.ui.widget.TemperatureWidget;
import src.schimi.temperatureguard.ui.widget.TemperatureWidgetUpdateService;
import src.schimi.temperatureguard.data.BatteryData;
import src.schimi.temperatureguard.wearable.TempGuardWearableMsgListener;
import src.schimi.temperatureguardfree.R;

public class TempAlarmService extends BasicAppServiceIntentService {

	/**
	 * Fixed id of the warning notification, so each new warning replaces the previous one instead
	 * of stacking. It differs from ICON_NOTIFICATION_ID, so a warning and the icon can be shown
	 * together.
	 */
	public static int WARNING_NOTIFICATION_ID = 1234;
	/**
	 * Fixed id of the icon notification: showIconNotification posts under it and
	 * cancelIconNotification removes it by the same id. It is also the icon's PendingIntent
	 * request code.
	 */
	public static int ICON_NOTIFICATION_ID = 12345;
	/**
	 * Maps whole-number strings "0" through "160" to drawable ids for the status-bar icon; any
	 * other key has no entry.
	 */
	private static HashMap<String, Integer> iconResourceByTemp = new HashMap<String, Integer>();
	static int mapLoadCount = 0;

	/**
	 * Reads the current temperature through TemperatureTools and posts the icon with it, for
	 * callers such as OnChargingReceiver that have no reading of their own.
	 */
	public static void showTemperatureIcon(Context context) {
		showIconNotification(context,
				TemperatureTools.getCurrentTemperature(context));
	}

	/**
	 * Cancels only the icon notification; a warning posted under WARNING_NOTIFICATION_ID stays
	 * visible.
	 */
	public static void cancelIconNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.cancel(ICON_NOTIFICATION_ID);

	}

	/**
	 * Only logs; nothing is saved and no alarm is changed when the task is removed.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d("TempAlarmService", "on task removed!");
	}

	/**
	 * Leaves start handling and the returned restart mode to the superclass and only adds a log
	 * line.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int returnFlags = super.onStartCommand(intent, flags, startId);

		Log.d("TempAlarmService", "onstartCommand");

		return returnFlags;
	}

	/**
	 * Shows the current temperature as notification icon.
	 * 
	 * @param context
	 * @param temp
	 */
	private static void showIconNotification(Context context, double temp) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			// The tap target is the app's main activity, whose class name is read from a string
			// resource and loaded by reflection. An unknown name ends in the
			// ClassNotFoundException branch, and no icon is posted.
			Class<?> mainClass = Class.forName(context.getResources()
					.getString(R.string.basicapp_mainClass));

			Intent notificationIntent = new Intent(context, mainClass);

			// The icon uses request code ICON_NOTIFICATION_ID and the warning uses 0, so their
			// PendingIntents for the same activity stay separate. FLAG_UPDATE_CURRENT reuses an
			// existing matching PendingIntent and replaces its extras.
			PendingIntent notificationPendingIntent = PendingIntent
					.getActivity(context, ICON_NOTIFICATION_ID,
							notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			// The title uses Tools.formatDecimal, but the icon key comes from wholeFormat,
			// so the two can show different text.
			String title = Tools.formatDecimal(temp) + " "
					+ TemperatureTools.getUnitSymbol(context);
			String text = Tools.getStringResource(context,
					R.string.tempguard_notificationText);

			// Only a formatted string exactly equal to one of the map keys "0" to "160" finds a
			// drawable. For any other string, such as a negative or larger value, get returns
			// null.
			String iconKey = TemperatureTools.wholeFormat.format(temp);

			// initialize Map
			if (iconResourceByTemp.size() == 0) {
				// This block runs only while the map is empty, so it fills the map on the first
				// call in a process and is skipped afterwards. Each key is the decimal text of the
				// number.
				iconResourceByTemp.put("0", R.drawable.zero);
				iconResourceByTemp.put("1", R.drawable.one);
				iconResourceByTemp.put("2", R.drawable.two);
				iconResourceByTemp.put("3", R.drawable.three);
				iconResourceByTemp.put("4", R.drawable.four);
				iconResourceByTemp.put("5", R.drawable.five);
				iconResourceByTemp.put("6", R.drawable.six);
				iconResourceByTemp.put("7", R.drawable.seven);
				iconResourceByTemp.put("8", R.drawable.eight);
				iconResourceByTemp.put("9", R.drawable.nine);
				iconResourceByTemp.put("10", R.drawable.one_zero);
				iconResourceByTemp.put("11", R.drawable.one_one);
				iconResourceByTemp.put("12", R.drawable.one_two);
				iconResourceByTemp.put("13", R.drawable.one_three);
				iconResourceByTemp.put("14", R.drawable.one_four);
				iconResourceByTemp.put("15", R.drawable.one_five);
				iconResourceByTemp.put("16", R.drawable.one_six);
				iconResourceByTemp.put("17", R.drawable.one_seven);
				iconResourceByTemp.put("18", R.drawable.one_eight);
				iconResourceByTemp.put("19", R.drawable.one_nine);
				iconResourceByTemp.put("20", R.drawable.two_zero);
				iconResourceByTemp.put("21", R.drawable.two_one);
				iconResourceByTemp.put("22", R.drawable.two_two);
				iconResourceByTemp.put("23", R.drawable.two_three);
				iconResourceByTemp.put("24", R.drawable.two_four);
				iconResourceByTemp.put("25", R.drawable.two_five);
				iconResourceByTemp.put("26", R.drawable.two_six);
				iconResourceByTemp.put("27", R.drawable.two_seven);
				iconResourceByTemp.put("28", R.drawable.two_eight);
				iconResourceByTemp.put("29", R.drawable.two_nine);
				iconResourceByTemp.put("30", R.drawable.three_zero);
				iconResourceByTemp.put("31", R.drawable.three_one);
				iconResourceByTemp.put("32", R.drawable.three_two);
				iconResourceByTemp.put("33", R.drawable.three_three);
				iconResourceByTemp.put("34", R.drawable.three_four);
				iconResourceByTemp.put("35", R.drawable.three_five);
				iconResourceByTemp.put("36", R.drawable.three_six);
				iconResourceByTemp.put("37", R.drawable.three_seven);
				iconResourceByTemp.put("38", R.drawable.three_eight);
				iconResourceByTemp.put("39", R.drawable.three_nine);
				iconResourceByTemp.put("40", R.drawable.four_zero);
				iconResourceByTemp.put("41", R.drawable.four_one);
				iconResourceByTemp.put("42", R.drawable.four_two);
				iconResourceByTemp.put("43", R.drawable.four_three);
				iconResourceByTemp.put("44", R.drawable.four_four);
				iconResourceByTemp.put("45", R.drawable.four_five);
				iconResourceByTemp.put("46", R.drawable.four_six);
				iconResourceByTemp.put("47", R.drawable.four_seven);
				iconResourceByTemp.put("48", R.drawable.four_eight);
				iconResourceByTemp.put("49", R.drawable.four_nine);
				iconResourceByTemp.put("50", R.drawable.five_zero);
				iconResourceByTemp.put("51", R.drawable.five_one);
				iconResourceByTemp.put("52", R.drawable.five_two);
				iconResourceByTemp.put("53", R.drawable.five_three);
				iconResourceByTemp.put("54", R.drawable.five_four);
				iconResourceByTemp.put("55", R.drawable.five_five);
				iconResourceByTemp.put("56", R.drawable.five_six);
				iconResourceByTemp.put("57", R.drawable.five_seven);
				iconResourceByTemp.put("58", R.drawable.five_eight);
				iconResourceByTemp.put("59", R.drawable.five_nine);
				iconResourceByTemp.put("60", R.drawable.six_zero);
				iconResourceByTemp.put("61", R.drawable.six_one);
				iconResourceByTemp.put("62", R.drawable.six_two);
				iconResourceByTemp.put("63", R.drawable.six_three);
				iconResourceByTemp.put("64", R.drawable.six_four);
				iconResourceByTemp.put("65", R.drawable.six_five);
				iconResourceByTemp.put("66", R.drawable.six_six);
				iconResourceByTemp.put("67", R.drawable.six_seven);
				iconResourceByTemp.put("68", R.drawable.six_eight);
				iconResourceByTemp.put("69", R.drawable.six_nine);
				iconResourceByTemp.put("70", R.drawable.seven_zero);
				iconResourceByTemp.put("71", R.drawable.seven_one);
				iconResourceByTemp.put("72", R.drawable.seven_two);
				iconResourceByTemp.put("73", R.drawable.seven_three);
				iconResourceByTemp.put("74", R.drawable.seven_four);
				iconResourceByTemp.put("75", R.drawable.seven_five);
				iconResourceByTemp.put("76", R.drawable.seven_six);
				iconResourceByTemp.put("77", R.drawable.seven_seven);
				iconResourceByTemp.put("78", R.drawable.seven_eight);
				iconResourceByTemp.put("79", R.drawable.seven_nine);
				iconResourceByTemp.put("80", R.drawable.eight_zero);
				iconResourceByTemp.put("81", R.drawable.eight_one);
				iconResourceByTemp.put("82", R.drawable.eight_two);
				iconResourceByTemp.put("83", R.drawable.eight_three);
				iconResourceByTemp.put("84", R.drawable.eight_four);
				iconResourceByTemp.put("85", R.drawable.eight_five);
				iconResourceByTemp.put("86", R.drawable.eight_six);
				iconResourceByTemp.put("87", R.drawable.eight_seven);
				iconResourceByTemp.put("88", R.drawable.eight_eight);
				iconResourceByTemp.put("89", R.drawable.eight_nine);
				iconResourceByTemp.put("90", R.drawable.nine_zero);
				iconResourceByTemp.put("91", R.drawable.nine_one);
				iconResourceByTemp.put("92", R.drawable.nine_two);
				iconResourceByTemp.put("93", R.drawable.nine_three);
				iconResourceByTemp.put("94", R.drawable.nine_four);
				iconResourceByTemp.put("95", R.drawable.nine_five);
				iconResourceByTemp.put("96", R.drawable.nine_six);
				iconResourceByTemp.put("97", R.drawable.nine_seven);
				iconResourceByTemp.put("98", R.drawable.nine_eight);
				iconResourceByTemp.put("99", R.drawable.nine_nine);
				iconResourceByTemp.put("100", R.drawable.one_zero_zero);
				iconResourceByTemp.put("101", R.drawable.one_zero_one);
				iconResourceByTemp.put("102", R.drawable.one_zero_two);
				iconResourceByTemp.put("103", R.drawable.one_zero_three);
				iconResourceByTemp.put("104", R.drawable.one_zero_four);
				iconResourceByTemp.put("105", R.drawable.one_zero_five);
				iconResourceByTemp.put("106", R.drawable.one_zero_six);
				iconResourceByTemp.put("107", R.drawable.one_zero_seven);
				iconResourceByTemp.put("108", R.drawable.one_zero_eight);
				iconResourceByTemp.put("109", R.drawable.one_zero_nine);
				iconResourceByTemp.put("110", R.drawable.one_one_zero);
				iconResourceByTemp.put("111", R.drawable.one_one_one);
				iconResourceByTemp.put("112", R.drawable.one_one_two);
				iconResourceByTemp.put("113", R.drawable.one_one_three);
				iconResourceByTemp.put("114", R.drawable.one_one_four);
				iconResourceByTemp.put("115", R.drawable.one_one_five);
				iconResourceByTemp.put("116", R.drawable.one_one_six);
				iconResourceByTemp.put("117", R.drawable.one_one_seven);
				iconResourceByTemp.put("118", R.drawable.one_one_eight);
				iconResourceByTemp.put("119", R.drawable.one_one_nine);
				iconResourceByTemp.put("120", R.drawable.one_two_zero);
				iconResourceByTemp.put("121", R.drawable.one_two_one);
				iconResourceByTemp.put("122", R.drawable.one_two_two);
				iconResourceByTemp.put("123", R.drawable.one_two_three);
				iconResourceByTemp.put("124", R.drawable.one_two_four);
				iconResourceByTemp.put("125", R.drawable.one_two_five);
				iconResourceByTemp.put("126", R.drawable.one_two_six);
				iconResourceByTemp.put("127", R.drawable.one_two_seven);
				iconResourceByTemp.put("128", R.drawable.one_two_eight);
				iconResourceByTemp.put("129", R.drawable.one_two_nine);
				iconResourceByTemp.put("130", R.drawable.one_three_zero);
				iconResourceByTemp.put("131", R.drawable.one_three_one);
				iconResourceByTemp.put("132", R.drawable.one_three_two);
				iconResourceByTemp.put("133", R.drawable.one_three_three);
				iconResourceByTemp.put("134", R.drawable.one_three_four);
				iconResourceByTemp.put("135", R.drawable.one_three_five);
				iconResourceByTemp.put("136", R.drawable.one_three_six);
				iconResourceByTemp.put("137", R.drawable.one_three_seven);
				iconResourceByTemp.put("138", R.drawable.one_three_eight);
				iconResourceByTemp.put("139", R.drawable.one_three_nine);
				iconResourceByTemp.put("140", R.drawable.one_four_zero);
				iconResourceByTemp.put("141", R.drawable.one_four_one);
				iconResourceByTemp.put("142", R.drawable.one_four_two);
				iconResourceByTemp.put("143", R.drawable.one_four_three);
				iconResourceByTemp.put("144", R.drawable.one_four_four);
				iconResourceByTemp.put("145", R.drawable.one_four_five);
				iconResourceByTemp.put("146", R.drawable.one_four_six);
				iconResourceByTemp.put("147", R.drawable.one_four_seven);
				iconResourceByTemp.put("148", R.drawable.one_four_eight);
				iconResourceByTemp.put("149", R.drawable.one_four_nine);
				iconResourceByTemp.put("150", R.drawable.one_five_zero);
				iconResourceByTemp.put("151", R.drawable.one_five_one);
				iconResourceByTemp.put("152", R.drawable.one_five_two);
				iconResourceByTemp.put("153", R.drawable.one_five_three);
				iconResourceByTemp.put("154", R.drawable.one_five_four);
				iconResourceByTemp.put("155", R.drawable.one_five_five);
				iconResourceByTemp.put("156", R.drawable.one_five_six);
				iconResourceByTemp.put("157", R.drawable.one_five_seven);
				iconResourceByTemp.put("158", R.drawable.one_five_eight);
				iconResourceByTemp.put("159", R.drawable.one_five_nine);
				iconResourceByTemp.put("160", R.drawable.one_six_zero);
			}

			// The icon id passed here is whatever get returned for iconKey, which is null when the
			// key has no entry.
			Notification n = NotificationHelper.buildNotification(context,
					notificationPendingIntent, title, text,
					iconResourceByTemp.get(iconKey));

			// With no ticker text, refreshing the icon each minute does not scroll text through
			// the status bar.
			n.tickerText = null;
			// Sets the expanded view's title, text and tap action on the notification returned by
			// the helper.
			n.setLatestEventInfo(context, title, text, notificationPendingIntent);

			// In fixed mode the icon is ongoing, so the user cannot swipe it away. Otherwise
			// FLAG_ONLY_ALERT_ONCE keeps the repeated re-posts under the same id from sounding or
			// vibrating again.
			if (TemperatureIconPreferencesAct
					.isFixedTempNotification(context)) {
				n.flags |= Notification.FLAG_ONGOING_EVENT;
			} else {
				n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			}
			Log.d("TempAlarmService", "starte notification " + title
					+ " mit id: " + title);

			// Posting under the same id replaces the previous icon, so each check updates one
			// notification in place.
			notificationManager.notify(ICON_NOTIFICATION_ID, n);

		} catch (Resources.NotFoundException e) {
			// Resources.NotFoundException and NullPointerException extend RuntimeException, so
			// their catch clauses must stay above the RuntimeException clause or the class will
			// not compile. Each branch only logs, and no icon is posted.
			logException(e);
		} catch (ClassNotFoundException e) {
			logException(e);
		} catch (NullPointerException e) {
			logException(e);
		} catch (RuntimeException e) {
			logException(e);
		}
	}

	/**
	 * Prints the stack trace and logs the message at debug level; nothing is rethrown, so the
	 * caller carries on.
	 */
	private static void logException(Exception e) {
		e.printStackTrace();
		Log.d("TempAlarmService", "runtime exception" + e.getMessage());
	}

	/**
	 * Fall 1 sends a widget-update broadcast with no ids; Fall 2 starts the update service for the
	 * TemperatureWidget instances.
	 */
	public static void updateTemperatureWidget(Context context) {
		Log.d("TempAlarmService", "update temperaturewidget!");

		// Fall 1
		Intent updateBroadcast = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The broadcast names no component and carries no widget ids, so the receivers' own intent
		// filters decide whether any widget reacts to it.
		updateBroadcast.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		context.sendBroadcast(updateBroadcast);

		// Fall 2
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context.getApplicationContext());

		// Ids of every placed TemperatureWidget. With none placed the array is empty, and the
		// update service is still started with it.
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						TemperatureWidget.class));

		Intent updateIntent = new Intent(context,
				TemperatureWidgetUpdateService.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The ids travel under EXTRA_APPWIDGET_IDS, the same extra key a widget provider receives
		// with an update action.
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);

		context.startService(updateIntent);
	}

	/**
	 * Same two-step refresh as updateTemperatureWidget, but the targeted ids and update service
	 * belong to BatteryInfoWidget. Both charger receivers call it with the application context.
	 */
	public static void updateBatteryInfoWidget(Context context) {
		Log.d("TempAlarmService", "update icon temperaturewidget!");

		// Fall 1
		Intent updateBroadcast = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateBroadcast.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		context.sendBroadcast(updateBroadcast);

		// Fall 2
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context.getApplicationContext());

		// Ids of every placed BatteryInfoWidget; the array is empty when none is placed, and the
		// service is started regardless.
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						BatteryInfoWidget.class));

		Intent updateIntent = new Intent(context,
				BatteryInfoWidgetUpdateService.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);

		context.startService(updateIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent batteryIntent = null;
		super.onHandleIntent(intent);
		Log.d("TempAlarmService", "TemperatureCheck empfangen!");

		// Rescheduling comes first, so the next one-minute alarm is set even if a later step
		// throws. Because TemperatureChecker reuses one PendingIntent, this replaces the pending
		// alarm instead of adding a second one.
		TemperatureChecker.rescheduleTemperatureCheck(getApplicationContext());

		// These defaults survive if reading the battery fails: an empty TemperatureData and a raw
		// reading of 0, which is still timestamped and stored below.
		TemperatureData data = new TemperatureData();
		int tempraw = 0;
		long ts = 0;

		// A null receiver registers nothing; the call only hands back the last
		// ACTION_BATTERY_CHANGED intent.
		try {
			// sticky broadcast: returns the current battery state
			batteryIntent = getApplicationContext().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			// EXTRA_TEMPERATURE is in tenths of a degree Celsius, and 0 is used when the extra is
			// absent.
			tempraw = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			data = TemperatureData.fromIntent(batteryIntent);
		} catch (ReceiverCallNotAllowedException e) {
			// The exception comes from a context that may not register receivers. The check then
			// goes on with the defaults above, and batteryIntent stays null.
			Log.d("TempAlarmService", "receiver klappt nicht :/ ");
		}

		// Converts tenths to degrees before the unit conversion: a raw 352 becomes 35.2 °C, which
		// toDisplayUnit turns into the user's unit. This converted value is what the warning limit
		// and the icon use.
		double temp = TemperatureTools.toDisplayUnit(
				getApplicationContext(), (float) tempraw / 10);

		// Speichere sie in der Datenbank ab

		ts = System.currentTimeMillis();

		data.setTimestamp(ts);
		// The stored temperature is the raw tenths value, not the converted one, and it overrides
		// whatever fromIntent put into data.
		data.setTemperature(tempraw);

		TempDataStorage tempDataStorage = TempDataStorage
				.getInstance(getApplicationContext());

		// Stores the reading, with its current-time timestamp, in the temperature table of the
		// shared TempDataStorage instance.
		tempDataStorage.addEntry(getApplicationContext(),
				tempDataStorage.getTemperatureTable(), data);

		List<TemperatureData> oldEntries = tempDataStorage.queryData(
				getApplicationContext(), TempDataStorage.queryFirstAfter());

		if (oldEntries.size() > 0) {
			Log.d("TempAlarmService", "alten eintrag gefunden!");
		}

		Log.d("TempAlarmService", "temp: " + temp + " warning temp "
				+ TemperatureAlarmNotificationPreferencesActivity
						.getWarningTemp(getApplicationContext()));

		// Warns on every check in which temp is at or above getWarningTemp and warnings are
		// enabled. Because the warning reuses WARNING_NOTIFICATION_ID, each new one replaces the
		// last. For example, 45.0 against a limit of 45 warns.
		if (temp >= TemperatureAlarmNotificationPreferencesActivity
				.getWarningTemp(getApplicationContext())
				&& TemperatureAlarmNotificationPreferencesActivity
						.isWarningActive(getApplicationContext())) {
			showWarningNotification(getApplicationContext(), temp);
		}
		// In always mode the icon is shown. In charging mode it is shown while plugged and
		// cancelled while unplugged. Any other mode leaves an existing icon as it is.
		if (TemperatureIconPreferencesAct
				.isNotificationTypeAlways(getApplicationContext())) {
			showIconNotification(getApplicationContext(), temp);
		} else if (TemperatureIconPreferencesAct
				.isNotificationTypeCharging(getApplicationContext())
				&& TemperatureTools
						.isPlugged(getApplicationContext())) {
			showIconNotification(getApplicationContext(), temp);
		} else if (TemperatureIconPreferencesAct
				.isNotificationTypeCharging(getApplicationContext())
				&& !TemperatureTools
						.isPlugged(getApplicationContext())) {
			cancelIconNotification(getApplicationContext());
		}

		// Device data goes to the wearable listener only when the sticky intent was read, but the
		// request is sent in both cases.
		if (batteryIntent != null) {
			TempGuardWearableMsgListener.getInstance(
					getApplicationContext()).sendDeviceData(
					BatteryData.fromIntent(batteryIntent));
		}
		TempGuardWearableMsgListener.getInstance(getApplicationContext())
				.sendRequest();

		// Widgets are refreshed last, after the new reading has been stored.
		updateTemperatureWidget(getApplicationContext());
	}

	/**
	 * Shows the warning notification for a too high temperature.
	 * 
	 * @param context
	 * @param temp
	 */
	public static void showWarningNotification(Context context, double temp) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {

			// The same reflective lookup of the main activity as for the icon. Request code 0
			// keeps this PendingIntent apart from the icon's.
			Class<?> mainClass = Class.forName(context.getResources()
					.getString(R.string.basicapp_mainClass));

			Intent notificationIntent = new Intent(context, mainClass);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String title = context.getResources().getString(
					R.string.tempguard_warningNotificationTitle);
			// The text is the label, a space, the integerFormat result and the unit symbol, with
			// no space before the symbol. The icon title, by contrast, puts a space before the
			// symbol.
			String text = context.getResources().getString(
					R.string.tempguard_diagramCurrentTemp)
					+ " "
					+ NewAbstractDiagramFragment.integerFormat.format(temp)
					+ TemperatureTools.getUnitSymbol(context);

			Notification n;

			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = title;
			long when = System.currentTimeMillis();

			// Using the title as ticker text makes the warning scroll its title through the status
			// bar when posted, unlike the icon.
			n = new Notification(icon, tickerText, when);

			n.setLatestEventInfo(context, title, text, contentIntent);

			// led
			n.defaults |= Notification.DEFAULT_LIGHTS;

			// Runs after DEFAULT_LIGHTS is set; what it changes on the notification is decided in
			// Tools.
			Tools.applyNotificationLed(n);

			// Both branches cancel the notification when it is tapped. Endless mode adds
			// FLAG_INSISTENT, which repeats the sound until the notification is cancelled or
			// opened.
			if (TemperatureAlarmNotificationPreferencesActivity
					.isEndlessWarningNotification(context)) {
				n.flags |= Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_INSISTENT;
			} else {
				n.flags |= Notification.FLAG_AUTO_CANCEL;
			}

			if (TemperatureAlarmNotificationPreferencesActivity
					.isForceSound(context)) {
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// Changes the device-wide ringer mode to normal before the notification is posted,
				// so the warning sound can play.
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
			// The sound is whatever URI string the preference holds, parsed as it stands.
			n.sound = Uri
					.parse(TemperatureAlarmNotificationPreferencesActivity
							.getWarningSound(context));
			// The pattern {0, 1000} means no delay, then one vibration of 1000 ms.
			long[] vibrate = new long[2];
			vibrate[0] = 0;
			vibrate[1] = 1000; // vibrate for 1 sek

			if (TemperatureAlarmNotificationPreferencesActivity
					.isWarningVibrate(context)) {
				n.vibrate = vibrate;
			} else {
				n.vibrate = null;
			}

			Log.d("TempAlarmService", "starte notification " + title
					+ " mit id: " + text);
			// Posting under the same id replaces any earlier warning instead of adding a second
			// one.
			notificationManager.notify(WARNING_NOTIFICATION_ID, n);

		} catch (Resources.NotFoundException e) {
			// Only these two failures are caught here; any other runtime exception propagates to
			// the caller. In onHandleIntent that ends the check, after the reschedule has already
			// happened.
			Log.d("TempAlarmService", "class not found " + e.getMessage());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.d("TempAlarmService", "class not found " + e.getMessage());
			e.printStackTrace();
		}
	}

}
