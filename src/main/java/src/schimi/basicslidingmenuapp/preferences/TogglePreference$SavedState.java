package src.schimi.basicslidingmenuapp.preferences;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

final class SavedState extends Preference.BaseSavedState {
    boolean checked;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    public SavedState(Parcel source) {
        super(source);
        // Read back in the order writeToParcel wrote it.
        checked = source.readInt() == 1;
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after the super state as one int: 1 for true, 0 for false.
        dest.writeInt(checked ? 1 : 0);
    }

}
