/*
 * Rebuilds parcelled metadata objects for Android with one creator class that serves two types:
 * index 0 yields Mp4TimestampData, and any other value yields OtherMetadataEntry, for both single
 * objects and arrays.
 */
package mp4.metadata;

import android.os.Parcel;
import android.os.Parcelable;

// Shared creator; the index selects which type is created.
public final class TimestampCreator implements Parcelable.Creator {
    /**
     * Fixed at construction, so createFromParcel and newArray always agree on the type.
     */
    public final int index;

    public TimestampCreator(int index) {
        this.index = index;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.index) {
            case 0:
                return new Mp4TimestampData(parcel);
            default:
                // Every index other than 0, negatives included, lands here.
                return new OtherMetadataEntry(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.index) {
            case 0:
                return new Mp4TimestampData[i];
            default:
                return new OtherMetadataEntry[i];
        }
    }
}
