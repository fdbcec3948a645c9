// Stand-in for the emoji library's glyph checker.
package emoji;

import android.text.TextPaint;

/** Asks textPaint whether the font has a glyph; stringBuilder is reused per thread. */
public final class GlyphChecker {

    public static final ThreadLocal<StringBuilder> stringBuilder = new ThreadLocal<>();

    public final TextPaint textPaint;

    /**
     * No hasGlyph, unlike emoji2's glyph checker.
     */
    public GlyphChecker(TextPaint textPaint) {
        this.textPaint = textPaint;
    }
}
