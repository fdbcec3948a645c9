// Stand-in for the emoji library's editable factory, shared by all emoji edit texts.
package emojiwidget;

import android.text.Editable;

/**
 * No getInstance or newEditable override, unlike emoji2's.
 */
public final class EmojiEditableFactory extends Editable.Factory {

    public static final Object lock = new Object();
    public static volatile EmojiEditableFactory instance;
    /** The layout's change watcher class, or null when the platform has none. */
    public static Class<?> watcherClass;
}
