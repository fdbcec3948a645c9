// Stand-in for the media library's supplier of a codec adapter's threads: variant 0 the callback thread,
// 1 the queueing thread, each named by track type.
package codec;

import android.os.HandlerThread;

import com.google.common.base.Supplier;

public final class ThreadSupplier implements Supplier<HandlerThread> {

    public final int trackType;
    public final int variant;

    public ThreadSupplier(int trackType, int variant) {
        this.trackType = trackType;
        this.variant = variant;
    }

    @Override
    public HandlerThread get() {
        String track = trackType == 1 ? "Audio" : trackType == 2 ? "Video" : "Unknown(" + trackType + ")";
        return new HandlerThread((variant == 0 ? "MediaCodecAsyncAdapter:" : "MediaCodecQueueingThread:") + track);
    }
}
