// Stand-in for the media library's track output that drops what it is given.
package extractor;

public final class DiscardingTrackOutput implements TrackOutput {
}
