package src.schimi.temperatureguard.prefs;

import src.schimi.basicslidingmenuapp.data.db.DBStorage;
import src.schimi.basicslidingmenuapp.preferences.DatabasePreferences;
import src.schimi.temperatureguard.data.TempDataStorage;

public class TemperatureDatabasePreferencesActivity extends DatabasePreferences {

    @Override
    public final DBStorage getStorage() {
        // Each call goes through getInstance with the application context, so the storage is not
        // bound to this activity's lifetime.
        return TempDataStorage.getInstance(getApplicationContext());
    }
}
