/*
 * Holds one stream's format and URL as an immutable pair that is compared and hashed by both
 * values.
 */
package com.pritetix.talkingcactus.youtube;

public class YtFile {
    private final Format format;
    private final String url;

    YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public Format getFormat() {
        return this.format;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        YtFile ytFile = (YtFile) o;
        // Null-safe: two null formats count as equal, but a null and a non-null do not; the URL is
        // then compared the same way.
        if (this.format != null ? !this.format.equals(ytFile.format) : ytFile.format != null) {
            return false;
        }
        return this.url != null ? this.url.equals(ytFile.url) : ytFile.url == null;
    }

    @Override
    public int hashCode() {
        // Computed as 31 times the format hash plus the URL hash, with 0 for a null part; for
        // example, hashes 2 and 5 give 67.
        int hashCode = (this.format != null ? this.format.hashCode() : 0) * 31;
        return hashCode + (this.url != null ? this.url.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "YtFile{format=" + this.format + ", url='" + this.url + '\'' + '}';
    }
}
