// Stand-in for the emoji library's per-emoji metadata.
package emoji;

import java.nio.ByteBuffer;

/** One emoji's metadata; glyphStatus is 0 until checked, then 1 (no glyph) or 2 (has glyph). */
public final class EmojiMetadata {

    public int glyphStatus;
    private final Item item;

    public EmojiMetadata(Item item) {
        this.item = item;
    }

    public Item getMetadataItem() {
        return item;
    }

    /** A table in the flat metadata buffer, found at position. */
    public static final class Item {

        public final ByteBuffer buffer;
        public final int position;

        public Item(ByteBuffer buffer, int position) {
            this.buffer = buffer;
            this.position = position;
        }

        /** The offset of the field at vtable slot field from position, or 0 when absent. */
        public int fieldOffset(int field) {
            int vtable = position - buffer.getInt(position);
            return field < buffer.getShort(vtable) ? buffer.getShort(vtable + field) : 0;
        }
    }
}
