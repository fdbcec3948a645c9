// Stand-in for the media library's codec configuration: which codec to make and how to configure it.
package codec;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

public final class CodecConfiguration {

    public final CodecInfo codecInfo;
    public final Format format;
    public final MediaFormat mediaFormat;
    public final Surface surface;
    public final MediaCrypto crypto;

    public CodecConfiguration(CodecInfo codecInfo, Format format, MediaFormat mediaFormat, Surface surface,
            MediaCrypto crypto) {
        this.codecInfo = codecInfo;
        this.format = format;
        this.mediaFormat = mediaFormat;
        this.surface = surface;
        this.crypto = crypto;
    }

    /** The codec to make, by name. */
    public static final class CodecInfo {
        /**
         * Name only, unlike media3's MediaCodecInfo, which also holds MIME types and capabilities.
         */
        public final String name;

        public CodecInfo(String name) {
            this.name = name;
        }
    }

    /** The media the codec is for, by MIME type. */
    public static final class Format {
        public final String sampleMimeType;

        public Format(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
        }
    }
}
