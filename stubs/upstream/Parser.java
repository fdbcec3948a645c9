// Stand-in for the media library's loadable parser: reads a loaded stream into an object.
package upstream;

import android.net.Uri;

import datasource.DataSourceInputStream;

import java.io.IOException;

public interface Parser {

    Object parse(Uri uri, DataSourceInputStream input) throws IOException;
}
