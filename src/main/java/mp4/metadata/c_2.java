package mp4.metadata;

import android.os.Parcel;
import android.os.Parcelable;

// Shared creator; the index selects which type is created.
public final class c_2 implements Parcelable.Creator {
    public final int a;

    public c_2(int a) {
        this.a = a;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.a) {
            case 0:
                return new Mp4TimestampData(parcel);
            default:
                return new i2.a_2(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.a) {
            case 0:
                return new Mp4TimestampData[i];
            default:
                return new i2.a_2[i];
        }
    }
}
