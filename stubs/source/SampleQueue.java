// Stand-in for the media library's queue of one track's samples.
package source;

import extractor.TrackOutput;

public final class SampleQueue implements TrackOutput {
}
