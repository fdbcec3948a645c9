// Stand-in for the media library's shared metadata creator; the index selects which entry is created.
package i2;

import android.os.Parcel;
import android.os.Parcelable;

import mp4.metadata.MdtaMetadataEntry;
import mp4.metadata.Mp4LocationData;

public final class d_2 implements Parcelable.Creator {
    public final int a;

    public d_2(int a) {
        this.a = a;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.a) {
            case 28:
                return new MdtaMetadataEntry(parcel);
            default:
                return new Mp4LocationData(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.a) {
            case 28:
                return new MdtaMetadataEntry[i];
            default:
                return new Mp4LocationData[i];
        }
    }
}
