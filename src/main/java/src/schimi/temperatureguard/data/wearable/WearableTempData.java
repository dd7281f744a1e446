/*
 * A battery reading for the wearable table that identifies itself by its timestamp. The database
 * layer can look for an existing row and key the entry by that same value.
 */
package src.schimi.temperatureguard.data.wearable;

import src.schimi.basicslidingmenuapp.data.db.DBEntry;
import src.schimi.temperatureguard.data.BatteryData;

public class WearableTempData extends BatteryData implements DBEntry {

    public WearableTempData() {}

    public WearableTempData(BatteryData bd) {
        // Copies the reading by passing its string form to the BatteryData constructor.
        super(bd.toString());
    }

    @Override
    public final String[] getQueryArgs() {
        return new String[]{String.valueOf(timestamp)};
    }

    @Override
    public final String getQuery() {
        return "select count(*) from wearabletemptable where _id like  ?";
    }

    @Override
    public final long getId() {
        return timestamp;
    }
}
