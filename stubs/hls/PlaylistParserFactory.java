// Stand-in for the media library's HLS playlist parser factory.
package hls;

import upstream.Parser;

public interface PlaylistParserFactory {

    /** A parser for a multivariant playlist. */
    Parser createPlaylistParser();

    /** A parser for a media playlist of multivariantPlaylist, following previousPlaylist. */
    Parser createPlaylistParser(MultivariantPlaylist multivariantPlaylist, MediaPlaylist previousPlaylist);
}
