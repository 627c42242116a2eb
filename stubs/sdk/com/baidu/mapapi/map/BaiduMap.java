// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): keeps the map status, overlays and
// listeners of one MapView. Status changes take effect at once; the listeners hear of them on the main thread.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    // The demo place (Beijing, 东长安街) at city zoom, until the app moves the map.
    private volatile MapStatus status = new MapStatus(new LatLng(39.9087, 116.3975), 12);
    private MapStatus dragOrigin;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapRenderCallback renderCallback;

    BaiduMap(MapView view) {
        this.view = view;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(status, view.centreX(), view.centreY());
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update.apply(status, view.viewWidth(), view.viewHeight());
        view.postInvalidate();
        final MapStatus changed = status;
        // All three status callbacks fire together with the final status in one posted task,
        // whereas the SDK animates the change and reports onMapStatusChange as the map moves.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(changed);
                    l.onMapStatusChange(changed);
                    l.onMapStatusChangeFinish(changed);
                }
                rendered();
            }
        });
    }

    private void rendered() {
        if (renderCallback != null) {
            renderCallback.onMapRenderFinished();
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlay.map = null;
        overlays.remove(overlay);
        view.postInvalidate();
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.postInvalidate();
    }

    List<Overlay> overlays() {
        return overlays;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.postInvalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.postInvalidate();
    }

    /** The place to mark as the user's, or null when none is to be shown. */
    MyLocationData shownLocation() {
        return myLocationEnabled ? myLocationData : null;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // (sic) the SDK's own spelling, which the app calls
    public void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        renderCallback = callback;
    }

    // ---- called by MapView on the main thread while the user touches the map ----

    void touched(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    void markerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    void dragStarted() {
        dragOrigin = status;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
    }

    /** Moves the map with the finger, dx, dy pixels from where the drag began. */
    void draggedBy(float dx, float dy) {
        Projection projection = new Projection(dragOrigin, view.centreX(), view.centreY());
        Point p = new Point(Math.round(view.centreX() - dx), Math.round(view.centreY() - dy));
        status = new MapStatus(projection.fromScreenLocation(p), dragOrigin.zoom);
        view.invalidate();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    void dragFinished() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                rendered();
            }
        });
    }
}
