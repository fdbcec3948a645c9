// Stand-in for the media library's input stream over a data source; the JDK's filter stream reads it.
package datasource;

import java.io.FilterInputStream;
import java.io.InputStream;

public final class DataSourceInputStream extends FilterInputStream {

    /**
     * Wraps a stream; media3's opens a data source lazily.
     */
    public DataSourceInputStream(InputStream source) {
        super(source);
    }
}
