/*
 * Parcelable saved state: value is written after the superclass state and read back in the same
 * order, so writeToParcel and the Parcel constructor must stay in step.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Saved state of a SeekbarPreference: the superclass state plus the current value.
 */
public class ParcelItem extends Preference.BaseSavedState {
    /**
     * Android finds a Parcelable's creator through this static field named CREATOR.
     */
    public static final Parcelable.Creator<ParcelItem> CREATOR = new ItemParcelCreator();

    public int value;

    /**
     * Used when saving; value defaults to 0 until the caller sets it.
     */
    public ParcelItem(Parcelable superState) {
        super(superState);
    }

    public ParcelItem(Parcel in) {
        super(in);
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
    }
}
