// Stand-in for TakePhoto's TImage (com.jph.takephoto.model): the photo got, as a file path.
package com.jph.takephoto.model;

public class TImage {
    private final String path;

    public TImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
