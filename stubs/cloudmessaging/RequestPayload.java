// Stand-in for the cloud-messaging client's request: the message's data and the app's versionCode.
package cloudmessaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class RequestPayload implements Parcelable {

    public int versionCode;
    public final Bundle data;

    public RequestPayload(Bundle data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Layout: versionCode, then the data bundle. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeBundle(data);
    }
}
