// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): a marker's picture.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** The picture; a resource is decoded on first use. Null when it can't be decoded. */
    public Bitmap getBitmap() {
        if (bitmap == null && resId != 0 && BitmapDescriptorFactory.context != null) {
            bitmap = BitmapFactory.decodeResource(BitmapDescriptorFactory.context.getResources(), resId);
        }
        return bitmap;
    }
}
