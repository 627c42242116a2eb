// Stand-in for TakePhoto's TResult (com.jph.takephoto.model): the outcome of getting a photo.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    /** A result with the photo, or with null when none was got. */
    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
