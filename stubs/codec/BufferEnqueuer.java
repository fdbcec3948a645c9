// Stand-in for the media library's route by which input buffers reach a codec.
package codec;

/**
 * No flush, unlike media3's enqueuer interface.
 */
public interface BufferEnqueuer {

    void start();

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    void shutdown();
}
