/*
 * Base widget provider. On each update it collects the ids of every placed widget of the concrete
 * subclass and starts the subclass's update service with those ids; that service redraws the
 * widgets. Subclasses supply the service through getUpdateService, and only the class of the
 * returned object is used. onReceive also covers update broadcasts that arrive without widget ids,
 * which AppWidgetProvider does not pass to onUpdate. Below API 11, or when the service cannot be
 * started, the user sees a toast instead.
 */
package src.schimi.basicslidingmenuapp.ui;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public abstract class MyAppWidgetProvider extends AppWidgetProvider {

    public static String logTag = "MyAppWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        Log.d(logTag, "onUpdate method called");

        // The ids passed in are ignored; updateWidgets looks up every id for this provider itself.
        updateWidgets(context, appWidgetManager);

    }

    /**
     * Only forwards to super, so resizing a widget does not trigger a redraw.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
                newOptions);
    }

    private void updateWidgets(Context context,
                               AppWidgetManager appWidgetManager) {
        // getClass() returns the runtime subclass, so the lookup matches the component that is
        // actually registered.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        // With no widgets placed, no service is started and no toast is shown.
        if (appWidgetIds.length > 0) {
            // Builds an explicit intent from the class of the returned service object; the object
            // itself is not used further.
            Intent intent = new Intent(context.getApplicationContext(), getUpdateService().getClass());
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Below API 11 no update happens at all; only a toast appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {

                    /**
                     * ich starte netterweise einen dienst der das anschubst!
                     */
                    context.startService(intent);
                } catch (RuntimeException e) {
                    // startService can throw, for example when the platform forbids starting a
                    // service from the background. The error is logged and shown as a toast so the
                    // receiver does not crash.
                    Log.d(logTag, "fehler!" + e.getMessage());
                    Toast.makeText(context.getApplicationContext(), "Sorry, fehler beim widget... " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context.getApplicationContext(), "Sorry, widget erst ab api 11", Toast.LENGTH_LONG).show();
            }
        }
    }

    public abstract MyWidgetUpdateService getUpdateService();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider dispatch the standard actions, such as onUpdate, first.
        super.onReceive(context, intent);

        // An update with widget ids already reached onUpdate through super.onReceive.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            // onReceive is not handed a manager, so one is fetched here.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            Log.e("finally after a whole day", "working :");

            updateWidgets(context, appWidgetManager);
        }

    }

}
