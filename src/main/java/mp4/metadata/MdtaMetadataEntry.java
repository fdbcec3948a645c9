package mp4.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import r0.b0_2;

import u0.s_2;

public final class MdtaMetadataEntry implements b0_2 {

    public static final Parcelable.Creator<MdtaMetadataEntry> CREATOR = new i2.d_2(28);
    public final int n;
    public final String key;
    public final int typeIndicator;
    public final byte[] value;

    public MdtaMetadataEntry(String key, byte[] value, int n, int typeIndicator) {
        this.key = key;
        this.value = value;
        this.n = n;
        this.typeIndicator = typeIndicator;
    }

    public MdtaMetadataEntry(Parcel parcel) {
        String readKey = parcel.readString();
        int ignored = s_2.a_3;
        this.key = readKey;
        this.value = parcel.createByteArray();
        this.n = parcel.readInt();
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
            return this.key.equals(mdtaMetadataEntry.key) && Arrays.equals(this.value, mdtaMetadataEntry.value) && this.n == mdtaMetadataEntry.n && this.typeIndicator == mdtaMetadataEntry.typeIndicator;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((((Arrays.hashCode(this.value) + ((this.key.hashCode() + 527) * 31)) * 31) + this.n) * 31) + this.typeIndicator;
    }

    // Formats the value according to its type indicator; other types are shown as hex.
    @Override
    public final String toString() {
        String valueText;
        int type = this.typeIndicator;
        byte[] bytes = this.value;
        if (type != 1) {
            if (type != 23) {
                if (type != 67) {
                    int ignored = s_2.a_3;
                    StringBuilder sb = new StringBuilder(bytes.length * 2);
                    for (int i = 0; i < bytes.length; i++) {
                        sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16));
                        sb.append(Character.forDigit(bytes[i] & 15, 16));
                    }
                    valueText = sb.toString();
                } else {
                    valueText = String.valueOf(ja.a_2.x(bytes));
                }
            } else {
                valueText = String.valueOf(Float.intBitsToFloat(ja.a_2.x(bytes)));
            }
        } else {
            valueText = s_2.p(bytes);
        }
        return "mdta: key=" + this.key + ", value=" + valueText;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.key);
        parcel.writeByteArray(this.value);
        parcel.writeInt(this.n);
        parcel.writeInt(this.typeIndicator);
    }
}
