// Stand-in for the messaging client's connection settings (-1 means the service's default).
package options;

public final class ConnectionConfig {

    public final int connectTimeout;
    public final int readTimeout;
    public final int flags;
    public final boolean keepAlive;

    public ConnectionConfig(int connectTimeout, int readTimeout, int flags, boolean keepAlive) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.flags = flags;
        this.keepAlive = keepAlive;
    }
}
