/*
 * Abstract BroadcastReceiver with no members; any subclass must still implement onReceive.
 */
package src.schimi.temperatureguard.checker;

import android.content.BroadcastReceiver;

public abstract class BatteryReceiver extends BroadcastReceiver {

}
