package src.schimi.temperatureguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import src.schimi.basicslidingmenuapp.data.db.DBStorage;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.data.TemperatureData;
import src.schimi.temperatureguard.wearable.TempGuardWearableMsgListener;

/**
 * The device's part that Android and the installed Play Store give the app: the sticky battery
 * broadcast and the billing service's answer to the app's bind. Also clears the app's static
 * singletons between Robolectric tests, as a new process would.
 */
public final class Host {

    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** Tenths of a degree, mV, level of 100, BatteryManager status, health and plug codes. */
    public static void battery(int temperature, int voltage, int level, int status, int health, int plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, status);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, health);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
    }

    public static void battery(int temperature, int plugged) {
        battery(temperature, 4100, 80, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_HEALTH_GOOD, plugged);
    }

    /** The Play Store's billing service, answering with the given binder. */
    public static void billing(IBinder billingService) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = store.getPackageName();
        info.serviceInfo.name = store.getClassName();
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(BILLING_BIND), store.getPackageName());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BILLING_BIND), info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(store), store, billingService);
    }

    /** The installed store, answering unpaid. */
    public static void device() {
        reset();
        battery(312, 0);
        billing(new IInAppBillingService.Stub());
    }

    public static void reset() {
        // AsyncTasks run at once, in order, so a test sees their work when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        setStatic(TempDataStorage.class, "instance", null);
        setStatic(DBStorage.class, "database", null);
        setStatic(TempGuardWearableMsgListener.class, "instance", null);
        setStatic(TempGuardWearableMsgListener.class, "lastMessageId", -1);
        GoogleApiClient.connectedClients.clear();
    }

    /** A stored reading, as the periodic check writes it. */
    public static void store(Context context, long timestamp, int tenths) {
        TemperatureData data = new TemperatureData();
        data.setTimestamp(timestamp);
        data.setTemperature(tenths);
        TempDataStorage storage = TempDataStorage.getInstance(context);
        storage.addEntry(context, storage.getTemperatureTable(), data);
    }

    /** Runs the main looper until the condition holds, for work that the app's threads post. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
