// Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map): screen points <-> LatLng.
// Meters per pixel = 2^(18 - zoom), measured from the MapView's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    static final double METERS_PER_DEGREE = 111320;

    private final LatLng target;
    private final double metersPerPixel;
    private final double metersPerDegreeLng;
    private final float centreX;
    private final float centreY;

    Projection(MapStatus status, float centreX, float centreY) {
        this.target = status.target;
        // A flat scale around the centre point, not the Mercator-based projection the SDK uses, so
        // points far from the centre are placed only approximately.
        this.metersPerPixel = Math.pow(2, 18 - status.zoom);
        this.metersPerDegreeLng = metersPerDegreeLng(target.latitude);
        this.centreX = centreX;
        this.centreY = centreY;
    }

    static double metersPerDegreeLng(double latitude) {
        return METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude));
    }

    public LatLng fromScreenLocation(Point point) {
        double dx = (point.x - centreX) * metersPerPixel;
        double dy = (point.y - centreY) * metersPerPixel;
        return new LatLng(target.latitude - dy / METERS_PER_DEGREE, target.longitude + dx / metersPerDegreeLng);
    }

    public Point toScreenLocation(LatLng latLng) {
        double dx = (latLng.longitude - target.longitude) * metersPerDegreeLng / metersPerPixel;
        double dy = (target.latitude - latLng.latitude) * METERS_PER_DEGREE / metersPerPixel;
        return new Point((int) Math.round(centreX + dx), (int) Math.round(centreY + dy));
    }
}
