/*
 * Holds the ring settings: a RingCache, base and status URLs, an optional authorization value and
 * a maximum ring duration in milliseconds. resolveUrl turns a possibly relative URL into an
 * absolute one against baseUrl. If parsing fails, it returns the trimmed input instead. Equality
 * compares all five fields, and authorization is compared null-safely because it may be null.
 */
package app.ring;

import java.net.URI;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NativeRingConfig {

    public final RingCache cache;
    public final String baseUrl;
    public final String statusUrl;
    public final String authorization;
    public final long maximumRingMillis;

    public NativeRingConfig(RingCache cache, String baseUrl, String statusUrl, String authorization, long maximumRingMillis) {
        this.cache = cache;
        this.baseUrl = baseUrl;
        this.statusUrl = statusUrl;
        this.authorization = authorization;
        this.maximumRingMillis = maximumRingMillis;
    }

    // Trims the value and resolves relative references against the base URL.
    public final String resolveUrl(String u) {
        String trimmed = StringsKt.trim(u).toString();
        // Empty or whitespace-only input comes back as an empty string without any URI parsing.
        if (trimmed.length() == 0) {
            return trimmed;
        }
        try {
            URI uri = new URI(trimmed);
            // An absolute input is returned as parsed. A relative one is resolved against baseUrl,
            // so with a base path ending in /app/, the input tones/a.mp3 keeps the base's scheme
            // and host and gets the path /app/tones/a.mp3.
            String absolute = (uri.isAbsolute() ? uri : new URI(this.baseUrl).resolve(uri)).toString();
            return absolute;
        } catch (Exception e) {
            // A malformed input or baseUrl throws URISyntaxException, which is caught here, so the
            // caller gets the trimmed text as it is.
            return trimmed;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof NativeRingConfig) {
            NativeRingConfig that = (NativeRingConfig) other;
            if (this.cache.equals(that.cache)) {
                if (this.baseUrl.equals(that.baseUrl)) {
                    if (this.statusUrl.equals(that.statusUrl)) {
                        if (Intrinsics.areEqual(this.authorization, that.authorization)) {
                            return this.maximumRingMillis == that.maximumRingMillis;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses cache.lines.hashCode(), which is the value RingCache.hashCode returns, so the hash
        // stays consistent with equals. A null authorization adds 0.
        int hash = this.cache.lines.hashCode() * 31;
        hash = (hash + this.baseUrl.hashCode()) * 31;
        hash = (hash + this.statusUrl.hashCode()) * 31;
        hash = (hash + (this.authorization == null ? 0 : this.authorization.hashCode())) * 31;
        return Long.hashCode(this.maximumRingMillis) + hash;
    }

    @Override
    public final String toString() {
        return "NativeRingConfig(cache=" + this.cache + ", baseUrl=" + this.baseUrl + ", statusUrl=" + this.statusUrl + ", authorization=" + this.authorization + ", maximumRingMillis=" + this.maximumRingMillis + ")";
    }
}
