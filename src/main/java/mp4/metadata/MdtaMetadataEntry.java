/*
 * Carries one mdta metadata item as a key, raw value bytes and two int indicators, and makes it
 * Parcelable so it can travel inside a media3 Metadata list. The Parcel constructor and
 * writeToParcel mirror each other field by field. equals and hashCode cover all four fields, and
 * toString renders the bytes according to the type indicator.
 */
package mp4.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.Metadata;

import com.google.common.primitives.Ints;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class MdtaMetadataEntry implements Metadata.Entry {

    public static final Parcelable.Creator<MdtaMetadataEntry> CREATOR = new MdtaLocationCreator(28);
    public final int localeIndicator;
    public final String key;
    public final int typeIndicator;
    public final byte[] value;

    public MdtaMetadataEntry(String key, byte[] value, int localeIndicator, int typeIndicator) {
        this.key = key;
        this.value = value;
        this.localeIndicator = localeIndicator;
        this.typeIndicator = typeIndicator;
    }

    /**
     * Reads key, value, locale and then type, which must match the order in writeToParcel exactly,
     * or every later field is misread.
     */
    public MdtaMetadataEntry(Parcel parcel) {
        this.key = parcel.readString();
        this.value = parcel.createByteArray();
        this.localeIndicator = parcel.readInt();
        this.typeIndicator = parcel.readInt();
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
        if (obj != null && MdtaMetadataEntry.class == obj.getClass()) {
            MdtaMetadataEntry mdtaMetadataEntry = (MdtaMetadataEntry) obj;
            // Value arrays are compared by content, not identity, and key is dereferenced directly
            // here and in hashCode, so entries need a non-null key.
            return this.key.equals(mdtaMetadataEntry.key) && Arrays.equals(this.value, mdtaMetadataEntry.value) && this.localeIndicator == mdtaMetadataEntry.localeIndicator && this.typeIndicator == mdtaMetadataEntry.typeIndicator;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds key, value contents, locale and type in that order, starting from a seed of 17 (17
        // * 31 = 527) and multiplying by 31 at each step.
        return ((((Arrays.hashCode(this.value) + ((this.key.hashCode() + 527) * 31)) * 31) + this.localeIndicator) * 31) + this.typeIndicator;
    }

    // Formats the value according to its type indicator; other types are shown as hex.
    @Override
    public final String toString() {
        String valueText;
        int type = this.typeIndicator;
        byte[] bytes = this.value;
        // Type 1 decodes the bytes as UTF-8, 23 reads the first four bytes big-endian as float
        // bits, and 67 reads them as an int; Ints.fromByteArray throws if fewer than four bytes
        // are present.
        if (type != 1) {
            if (type != 23) {
                if (type != 67) {
                    StringBuilder sb = new StringBuilder(bytes.length * 2);
                    for (int i = 0; i < bytes.length; i++) {
                        // Masking with 15 after the shift drops sign extension: byte 0xA5 (-91)
                        // gives (-91 >> 4) & 15 = 10 and -91 & 15 = 5, printed as "a5".
                        sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16));
                        sb.append(Character.forDigit(bytes[i] & 15, 16));
                    }
                    valueText = sb.toString();
                } else {
                    valueText = String.valueOf(Ints.fromByteArray(bytes));
                }
            } else {
                valueText = String.valueOf(Float.intBitsToFloat(Ints.fromByteArray(bytes)));
            }
        } else {
            valueText = new String(bytes, StandardCharsets.UTF_8);
        }
        return "mdta: key=" + this.key + ", value=" + valueText;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.key);
        parcel.writeByteArray(this.value);
        parcel.writeInt(this.localeIndicator);
        parcel.writeInt(this.typeIndicator);
    }
}
