// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map): a change of the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** The status this update leads to from the current one. */
    MapStatus apply(MapStatus current, int viewWidth, int viewHeight) {
        if (status != null) {
            LatLng target = status.target != null ? status.target : current.target;
            float zoom = Float.isNaN(status.zoom) ? current.zoom : status.zoom;
            return new MapStatus(target, BaiduMap.clampZoom(zoom));
        }
        if (bounds == null) {
            return current;
        }
        int w = width > 0 ? width : viewWidth;
        int h = height > 0 ? height : viewHeight;
        LatLng centre = bounds.getCenter();
        double metersWide = (bounds.northeast.longitude - bounds.southwest.longitude)
                * Projection.metersPerDegreeLng(centre.latitude);
        double metersHigh = (bounds.northeast.latitude - bounds.southwest.latitude) * Projection.METERS_PER_DEGREE;
        // meters per pixel = 2^(18 - zoom); the largest zoom whose w x h view still holds the bounds with a
        // margin of about 5% at each side, so that places on the bounds stay inside the view
        double metersPerPixel = Math.max(metersWide / w, metersHigh / h) * 1.1;
        float zoom = metersPerPixel <= 0 ? BaiduMap.MAX_ZOOM
                : (float) (18 - Math.log(metersPerPixel) / Math.log(2));
        return new MapStatus(centre, BaiduMap.clampZoom(zoom));
    }
}
