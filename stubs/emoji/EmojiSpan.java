// Stand-in for the emoji library's span that marks one emoji in a text.
package emoji;

/**
 * Not a ReplacementSpan, unlike emoji2's EmojiSpan.
 */
public final class EmojiSpan {
}
