// Stand-in for the media library's asynchronous codec adapter: the codec's callbacks arrive on the callback
// thread, and input goes through the buffer enqueuer.
package codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

public final class AsyncCodecAdapter extends MediaCodec.Callback {

    public final MediaCodec codec;
    public final HandlerThread callbackThread;
    public final BufferEnqueuer bufferEnqueuer;

    public AsyncCodecAdapter(MediaCodec codec, HandlerThread callbackThread, BufferEnqueuer bufferEnqueuer) {
        this.codec = codec;
        this.callbackThread = callbackThread;
        this.bufferEnqueuer = bufferEnqueuer;
    }

    /** Starts the callback thread, configures the codec with flags, then starts the enqueuer and the codec. */
    public static void initialize(AsyncCodecAdapter adapter, MediaFormat mediaFormat, Surface surface,
            MediaCrypto crypto, int flags) {
        adapter.callbackThread.start();
        adapter.codec.setCallback(adapter, new Handler(adapter.callbackThread.getLooper()));
        adapter.codec.configure(mediaFormat, surface, crypto, flags);
        adapter.bufferEnqueuer.start();
        adapter.codec.start();
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        bufferEnqueuer.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    /**
     * Shuts down unconditionally, unlike media3's adapter, which stops its threads only once
     * initialized and still releases the codec if that throws.
     */
    public void release() {
        bufferEnqueuer.shutdown();
        callbackThread.quit();
        codec.release();
    }

    // No caller takes buffers or formats from the adapter, so the codec's events are not kept.
    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }
}
