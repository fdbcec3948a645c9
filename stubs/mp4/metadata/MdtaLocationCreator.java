// Stand-in for the media library's shared metadata creator; the index selects which entry is created.
package mp4.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public final class MdtaLocationCreator implements Parcelable.Creator {
    public final int index;

    public MdtaLocationCreator(int index) {
        this.index = index;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.index) {
            case 28:
                return new MdtaMetadataEntry(parcel);
            default:
                return new Mp4LocationData(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.index) {
            case 28:
                return new MdtaMetadataEntry[i];
            default:
                return new Mp4LocationData[i];
        }
    }
}
