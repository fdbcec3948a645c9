// Stand-in for the messaging client's parcel helper.
package messaging;

public final class ParcelHelper {

    /** Written before a parcelable to mark it non-null. */
    public static final int marker = 1;

    private ParcelHelper() {
    }
}
