// Stand-in for the media library's output of one track's samples.
package extractor;

/**
 * Declares none of the media library's methods, such as format and sampleData.
 */
public interface TrackOutput {
}
