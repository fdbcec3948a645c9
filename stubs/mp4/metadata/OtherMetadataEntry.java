// Stand-in for the media library's entry made by the metadata creator's default index; nothing here reads it.
package mp4.metadata;

import android.os.Parcel;

public final class OtherMetadataEntry {

    public OtherMetadataEntry(Parcel parcel) {
    }
}
