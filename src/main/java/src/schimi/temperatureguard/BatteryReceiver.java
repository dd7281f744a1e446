/*
 * Abstract BroadcastReceiver subclass that adds no members or behavior of its own.
 */
package src.schimi.temperatureguard;

import android.content.BroadcastReceiver;

public abstract class BatteryReceiver extends BroadcastReceiver {

}
