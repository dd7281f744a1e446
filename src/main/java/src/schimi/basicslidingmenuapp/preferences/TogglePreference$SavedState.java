package src.schimi.basicslidingmenuapp.preferences;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

final class SavedState extends Preference.BaseSavedState {
    boolean checked;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after the super state as one int: 1 for true, 0 for false.
        dest.writeInt(checked ? 1 : 0);
    }

}
