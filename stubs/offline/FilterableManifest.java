// Stand-in for the media library's manifest that can be cut down to some streams.
package offline;

import java.util.List;

public interface FilterableManifest {

    /** A copy holding only the streams that streamKeys name. */
    Object copy(List<?> streamKeys);
}
