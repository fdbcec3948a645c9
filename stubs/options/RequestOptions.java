// Stand-in for the messaging client's request options: the connection settings and whether the
// request is enabled.
package options;

import android.os.Parcel;
import android.os.Parcelable;

public final class RequestOptions implements Parcelable {

    public static final Parcelable.Creator<RequestOptions> CREATOR = new Parcelable.Creator<RequestOptions>() {
        @Override
        public RequestOptions createFromParcel(Parcel in) {
            boolean enabled = in.readInt() != 0;
            ConnectionConfig config = new ConnectionConfig(in.readInt(), in.readInt(), in.readInt(), in.readInt() != 0);
            return new RequestOptions(config, enabled);
        }

        @Override
        public RequestOptions[] newArray(int size) {
            return new RequestOptions[size];
        }
    };

    public final ConnectionConfig config;
    public boolean enabled;

    public RequestOptions(ConnectionConfig config, boolean enabled) {
        this.config = config;
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Layout: enabled, then the config's four values. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(config.connectTimeout);
        dest.writeInt(config.readTimeout);
        dest.writeInt(config.flags);
        dest.writeInt(config.keepAlive ? 1 : 0);
    }
}
