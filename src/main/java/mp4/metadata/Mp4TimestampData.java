/*
 * Stores creation time, modification time and timescale as three longs in a Parcelable metadata
 * entry. The Parcel constructor reads the longs in the same order writeToParcel writes them.
 * equals, hashCode and toString all cover the same three fields.
 */
package mp4.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.Metadata;

import com.google.common.primitives.Longs;

public final class Mp4TimestampData implements Metadata.Entry {

    public static final Parcelable.Creator<Mp4TimestampData> CREATOR = new TimestampCreator(0);
    public final long creationTime;
    public final long modificationTime;
    public final long timescale;

    public Mp4TimestampData(long creationTime, long modificationTime, long timescale) {
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
        this.timescale = timescale;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, and since the class is final it matches only
        // Mp4TimestampData instances.
        if (!(obj instanceof Mp4TimestampData)) {
            return false;
        }
        Mp4TimestampData mp4TimestampData = (Mp4TimestampData) obj;
        return this.creationTime == mp4TimestampData.creationTime && this.modificationTime == mp4TimestampData.modificationTime && this.timescale == mp4TimestampData.timescale;
    }

    @Override
    public final int hashCode() {
        // Folds Longs.hashCode of creationTime, modificationTime and timescale, in that order,
        // into a 527 seed, multiplying by 31 at each step.
        return Longs.hashCode(this.timescale) + ((Longs.hashCode(this.modificationTime) + ((Longs.hashCode(this.creationTime) + 527) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Mp4Timestamp: creation time=" + this.creationTime + ", modification time=" + this.modificationTime + ", timescale=" + this.timescale;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.creationTime);
        parcel.writeLong(this.modificationTime);
        parcel.writeLong(this.timescale);
    }

    public Mp4TimestampData(Parcel parcel) {
        // The order is creationTime, modificationTime, timescale, and changing it on either side
        // silently swaps the values.
        this.creationTime = parcel.readLong();
        this.modificationTime = parcel.readLong();
        this.timescale = parcel.readLong();
    }
}
