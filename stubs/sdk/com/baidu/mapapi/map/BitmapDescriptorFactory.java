// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map), written from the app's calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    /** The application context, taken from the first MapView, for decoding resources. */
    static Context context;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId);
    }
}
