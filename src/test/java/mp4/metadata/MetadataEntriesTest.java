/*
 * Checks three MP4 metadata entries. Each must survive a parcel round trip with equal value and
 * hash code, the mdta entry must render its bytes according to its type indicator, and the
 * location entry must refuse coordinates out of range.
 */
package mp4.metadata;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.io.BaseEncoding;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataEntriesTest {

    private static <T extends Parcelable> void roundTrip(T entry, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise the creator would start reading after the written
        // data.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(entry, back);
        assertEquals(entry.hashCode(), back.hashCode());
    }

    /**
     * Builds an entry with key "k", the given type indicator and bytes from the hex string, and
     * returns its toString.
     */
    private static String mdta(int type, String hex) {
        return new MdtaMetadataEntry("k", BaseEncoding.base16().decode(hex), 0, type).toString();
    }

    @Test
    public void entriesCrossParcels() {
        roundTrip(new MdtaMetadataEntry("com.x.key", new byte[] {1, 2, 3}, 4, 67), MdtaMetadataEntry.CREATOR);
        roundTrip(new Mp4LocationData(-45.5f, 170.25f), Mp4LocationData.CREATOR);
        roundTrip(new Mp4TimestampData(1L << 40, 7, 90000), Mp4TimestampData.CREATOR);
    }

    @Test
    public void toStringsReadValues() {
        // Type 1 renders as text, 23 as a float, 67 as a signed int, and 0 falls back to lowercase
        // hex.
        assertEquals("mdta: key=k, value=h\u00e9", mdta(1, "68C3A9"));
        assertEquals("mdta: key=k, value=1.5", mdta(23, "3FC00000"));
        assertEquals("mdta: key=k, value=-2", mdta(67, "FFFFFFFE"));
        assertEquals("mdta: key=k, value=ab01", mdta(0, "AB01"));
    }

    @Test
    public void locationOutOfRangeIsRefused() {
        // 90 and -180 are the inclusive limits and construct without error; 91 is past the
        // latitude limit.
        new Mp4LocationData(90, -180);
        assertEquals("Invalid latitude or longitude",
                assertThrows(IllegalArgumentException.class, () -> new Mp4LocationData(91, 0)).getMessage());
    }
}
