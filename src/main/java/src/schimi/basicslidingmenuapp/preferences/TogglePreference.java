/*
 * Shows an on/off toggle button as a preference and keeps its state in one nullable Boolean that
 * binding, clicks, storage and saved-instance state all share. The framework seeds that field
 * through onGetDefaultValue and onSetInitialValue, using either the stored value or the XML
 * default. onBindView then pushes the field into the button. Each click reads the button back,
 * persists the value and calls notifyChanged to rebind. When the preference is not persistent,
 * SavedState carries the flag through a parcel across instance-state saves.
 */
package src.schimi.basicslidingmenuapp.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import src.schimi.basicslidingmenuapp.R;

/**
*
* Die Option ist quasi nur eine An/Aus-Checkbox
*
*/
public class TogglePreference extends Preference implements View.OnClickListener {

	/**
	 * Stays null until onSetInitialValue or onClick sets it; while it is null, onBindView leaves
	 * the button in whatever state the layout gives it.
	 */
	private Boolean checked;

    /**
     * Passes a null context to Preference and, unlike the other constructor, sets no widget
     * layout.
     */
    protected TogglePreference() {
        super(null);
    }

    public TogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget layout must contain a ToggleButton with id toggle_button, because onBindView
        // casts that view to ToggleButton.
        setWidgetLayoutResource(R.layout.toggle_preference_widget);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        ToggleButton checkbox = (ToggleButton) view.findViewById(R.id.toggle_button);
        // Registers this preference as the listener, which is why onClick can cast its view
        // argument to ToggleButton.
        checkbox.setOnClickListener(this);

        if (checked != null) {
            checkbox.setChecked(checked);
        }

    }

    @Override
    public void onClick(View v) {
        ToggleButton checkbox = (ToggleButton) v;
        // The ToggleButton has already flipped its own state when onClick runs, so isChecked
        // returns the new value.
        checked = checkbox.isChecked();
        persistBoolean(checked);

        // Rebinds the row, which runs onBindView again and reapplies the stored value to the
        // button.
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A preference declared without an XML default gets true.
        return a.getBoolean(index, true);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        if (restoreValue) {
            // If nothing is stored yet and the field is still null, the fallback is true.
            checked = getPersistedBoolean(checked == null ? true : checked);
        } else {
            // defaultValue is the Boolean from onGetDefaultValue. Persisting it right away lets a
            // later restore find it.
            checked = (Boolean) defaultValue;
            persistBoolean(checked);
        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent value already lives in the preference storage, so only the base state is
        // returned and nothing extra is parcelled.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.checked = checked;

        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked; any other state goes straight to the base class.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        // The wrapped base state must go to super before this class reads its own field.
        super.onRestoreInstanceState(myState.getSuperState());
        checked = myState.checked;
        notifyChanged();
    }

    static final class SavedState extends Preference.BaseSavedState {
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

            // Stored as the int 1 or 0; the Parcel constructor maps 1 back to true and any other
            // value to false.
            dest.writeInt(checked ? 1 : 0);
        }

    }
}
