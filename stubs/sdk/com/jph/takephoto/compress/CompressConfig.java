// Stand-in for TakePhoto's CompressConfig (com.jph.takephoto.compress). The stand-in does not compress, so
// the settings are not kept.
package com.jph.takephoto.compress;

public class CompressConfig {

    public static class Builder {

        public Builder setMaxSize(int maxSize) {
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig();
        }
    }
}
