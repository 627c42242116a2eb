package com.solnevan.carmanager.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the items it is given on a BaiduMap. Items whose markers would lie within about 60 dp of
 * each other at the current zoom (meters per pixel = 2^(18 - zoom)) share one marker that shows
 * their count. A zoom change groups them again. A tap on an item's marker goes to the
 * OnClusterItemClickListener, on a shared marker to the OnClusterClickListener.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener {
    private static final int DISTANCE_DP = 60;
    private static final double METERS_PER_DEGREE = 111320;

    private final BaiduMap map;
    private final float density;
    private final List<T> items = new ArrayList<T>();
    private final Map<Marker, T> itemMarkers = new HashMap<Marker, T>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<Marker, Cluster<T>>();
    private float clusteredZoom = Float.NaN;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    /** Forgets the items and takes their markers off the map. */
    public void clearItems() {
        items.clear();
        removeMarkers();
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    /** Groups the items for the map's current zoom and shows them. */
    public void cluster() {
        removeMarkers();
        clusteredZoom = map.getMapStatus().zoom;
        double limit = DISTANCE_DP * density * Math.pow(2, 18 - clusteredZoom);
        for (Cluster<T> cluster : group(limit)) {
            List<T> members = (List<T>) cluster.getItems();
            if (members.size() == 1) {
                T item = members.get(0);
                Marker marker = (Marker) map.addOverlay(new MarkerOptions()
                        .position(item.getPosition()).icon(item.getBitmapDescriptor()));
                itemMarkers.put(marker, item);
            } else {
                Marker marker = (Marker) map.addOverlay(new MarkerOptions()
                        .position(cluster.getPosition()).icon(countIcon(members.size())));
                clusterMarkers.put(marker, cluster);
            }
        }
    }

    /**
     * Each item not yet taken starts a group and takes every other free item within limit
     * meters of it.
     */
    private List<Cluster<T>> group(double limit) {
        List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
        boolean[] taken = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (taken[i]) {
                continue;
            }
            Cluster<T> cluster = new Cluster<T>();
            cluster.add(items.get(i));
            taken[i] = true;
            LatLng seed = items.get(i).getPosition();
            for (int j = i + 1; j < items.size(); j++) {
                if (!taken[j] && meters(seed, items.get(j).getPosition()) <= limit) {
                    cluster.add(items.get(j));
                    taken[j] = true;
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static double meters(LatLng a, LatLng b) {
        double dy = (a.latitude - b.latitude) * METERS_PER_DEGREE;
        double dx = (a.longitude - b.longitude) * METERS_PER_DEGREE
                * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** A round marker with the number of items in it. */
    private BitmapDescriptor countIcon(int count) {
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#CC2CC17B"));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), size / 2f,
                size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private void removeMarkers() {
        for (Marker marker : itemMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        itemMarkers.clear();
        clusterMarkers.clear();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Markers are only shown again while there are items and the zoom has changed; a plain
        // move keeps the groups.
        if (!items.isEmpty() && status.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = itemMarkers.get(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = clusterMarkers.get(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        return false;
    }
}
