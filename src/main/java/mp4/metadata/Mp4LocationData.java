/*
 * Holds a latitude/longitude pair as a Parcelable metadata entry. It checks the ranges when built
 * from values, and when built from a Parcel it reads both floats back in the order they were
 * written.
 */
package mp4.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.Metadata;

import com.google.common.base.Preconditions;

public final class Mp4LocationData implements Metadata.Entry {

    public static final Parcelable.Creator<Mp4LocationData> CREATOR = new MdtaLocationCreator(29);
    public final float latitude;
    public final float longitude;

    public Mp4LocationData(float latitude, float longitude) {
        boolean valid;
        // Bounds are inclusive, so 90.0 and -180.0 pass while 90.5 fails; NaN fails every
        // comparison and is rejected too, and checkArgument then throws IllegalArgumentException
        // with the message.
        if (latitude >= -90.0f && latitude <= 90.0f && longitude >= -180.0f && longitude <= 180.0f) {
            valid = true;
        } else {
            valid = false;
        }
        Preconditions.checkArgument(valid, "Invalid latitude or longitude");
        this.latitude = latitude;
        this.longitude = longitude;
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
        if (obj != null && Mp4LocationData.class == obj.getClass()) {
            Mp4LocationData mp4LocationData = (Mp4LocationData) obj;
            // Uses exact float equality, while hashCode folds Float.hashCode of each field with
            // the same 527 seed and 31 multiplier.
            return this.latitude == mp4LocationData.latitude && this.longitude == mp4LocationData.longitude;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Float.valueOf(this.longitude).hashCode() + ((Float.valueOf(this.latitude).hashCode() + 527) * 31);
    }

    @Override
    public final String toString() {
        return "xyz: latitude=" + this.latitude + ", longitude=" + this.longitude;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(this.latitude);
        parcel.writeFloat(this.longitude);
    }

    public Mp4LocationData(Parcel parcel) {
        // Latitude is read before longitude, matching the order writeToParcel writes them.
        this.latitude = parcel.readFloat();
        this.longitude = parcel.readFloat();
    }
}
