// Stand-in for the media library's entry made by the metadata creator's default index; nothing here reads it.
package i2;

import android.os.Parcel;

public final class a_2 {

    public a_2(Parcel parcel) {
    }
}
