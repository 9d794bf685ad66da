/*
 * Value object for one stream's file extension, picture height, frame rate and whether it came
 * from the adaptive list; YtExtractor creates each one alongside its url.
 */
package com.pritetix.talkingcactus.youtube;

import java.util.Objects;

/**
 * A stream's container and picture. height is -1 for a stream with sound only; a dash container
 * holds video or sound alone.
 */
public class Format {
    private final String ext;
    private final int height;
    private final int fps;
    private final boolean isDashContainer;

    /**
     * Package-private, so only code in this package, such as YtExtractor, builds formats.
     */
    Format(String ext, int height, int fps, boolean isDashContainer) {
        this.ext = ext;
        this.height = height;
        this.fps = fps;
        this.isDashContainer = isDashContainer;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public boolean isDashContainer() {
        return isDashContainer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Format format = (Format) o;
        // Equality covers all four fields. ext may be null, which Objects.equals handles, and
        // hashCode hashes the same fields, so the two stay consistent.
        return height == format.height && fps == format.fps && isDashContainer == format.isDashContainer
                && Objects.equals(ext, format.ext);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ext, height, fps, isDashContainer);
    }

    @Override
    public String toString() {
        return "Format{ext='" + ext + "', height=" + height + ", fps=" + fps + ", isDashContainer=" + isDashContainer + '}';
    }
}
