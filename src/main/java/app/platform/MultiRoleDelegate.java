package app.platform;

import android.media.MediaCodec;

import codec.BufferEnqueuer;

/**
 * Shared implementation whose behaviour is selected by kind: 19 queues a codec's input through the
 * codec itself, on the caller's thread.
 */
public final class MultiRoleDelegate implements BufferEnqueuer {

    public final int kind;
    public final Object first;

    public MultiRoleDelegate(int kind, Object first) {
        this.kind = kind;
        this.first = first;
    }

    @Override
    public void start() {
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        ((MediaCodec) first).queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    public void shutdown() {
    }
}
