// Stand-in for the media library's codec adapter factory.
package codec;

import java.io.IOException;

public interface CodecAdapterFactory {

    AsyncCodecAdapter createAdapter(CodecConfiguration configuration) throws IOException;
}
