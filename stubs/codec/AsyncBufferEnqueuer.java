// Stand-in for the media library's enqueuer that queues a codec's input on its own thread.
package codec;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;

public final class AsyncBufferEnqueuer implements BufferEnqueuer {

    public final MediaCodec codec;
    public final HandlerThread thread;
    private Handler handler;

    public AsyncBufferEnqueuer(MediaCodec codec, HandlerThread thread) {
        this.codec = codec;
        this.thread = thread;
    }

    @Override
    public void start() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        // Codec errors are dropped, unlike media3's enqueuer, which rethrows them on a later call.
        handler.post(() -> codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags));
    }

    @Override
    public void shutdown() {
        thread.quit();
    }
}
