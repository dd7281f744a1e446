/*
 * Base service behind the widget provider. On each start it reads the widget ids from the intent,
 * lets the subclass redraw those widgets, then stops itself. onBind returns null, so the service
 * can only be started, not bound. createUpdateIntent builds an explicit intent to the provider
 * class whose name is stored in a string resource.
 */
package src.schimi.basicslidingmenuapp.ui;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import src.schimi.basicslidingmenuapp.R;

public abstract class MyWidgetUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static int startCount = 0;

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("MyWidgetUpdateService", "Called");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // This is null when the intent carries no ids, and updateWidgets receives it unchanged.
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        updateWidgets(appWidgetManager, appWidgetIds);
        // Stops right after the synchronous update call, so work that updateWidgets hands to
        // another thread runs after the service has stopped.
        stopSelf();
        super.onStart(intent, startId);
    }

    public abstract void updateWidgets(AppWidgetManager appWidgetManager,
                                       int[] appWidgetIds);

    public abstract Class getProviderClass();

    public static Intent createUpdateIntent(Context c) {
        Class<?> widgetProvider = null;
        try {
            // Loads the provider class by the fully qualified name in widget_provider_class. If
            // the class is not found, the stack trace is printed and widgetProvider stays null.
            widgetProvider = Class.forName(c.getResources().getString(R.string.widget_provider_class));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new Intent(c, widgetProvider);
    }

}
