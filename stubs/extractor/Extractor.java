// Stand-in for the media library's container extractor; the callers only create it.
package extractor;

/**
 * Declares none of the media library's methods, such as read and seek.
 */
public interface Extractor {
}
