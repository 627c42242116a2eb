// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a plain View that draws a background,
// the user's place and each marker at its projected place; a tap on a marker goes to the
// OnMarkerClickListener, a drag moves the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private static final int BACKGROUND = Color.rgb(242, 239, 233);
    private static final float BARE_MARKER_RADIUS = 10;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (BitmapDescriptorFactory.context == null) {
            BitmapDescriptorFactory.context = context.getApplicationContext();
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // the stand-in draws no zoom controls, so there is nothing to show or hide
    }

    int viewWidth() {
        return getWidth() > 0 ? getWidth() : displayMetrics().widthPixels;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : displayMetrics().heightPixels;
    }

    float centreX() {
        return viewWidth() / 2f;
    }

    float centreY() {
        return viewHeight() / 2f;
    }

    private DisplayMetrics displayMetrics() {
        return getResources().getDisplayMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        for (Overlay overlay : map.overlays()) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap();
            if (bitmap != null) {
                // anchored at the middle of its bottom edge, like a pin
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y - BARE_MARKER_RADIUS, BARE_MARKER_RADIUS, paint);
            }
        }
        MyLocationData location = map.shownLocation();
        if (location != null) {
            Point p = projection.toScreenLocation(new LatLng(location.latitude, location.longitude));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 10, paint);
            paint.setColor(Color.rgb(30, 120, 255));
            canvas.drawCircle(p.x, p.y, 7, paint);
        }
    }

    /** The topmost marker drawn under the point, or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        Marker found = null;
        for (Overlay overlay : map.overlays()) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap();
            float halfWidth = bitmap != null ? bitmap.getWidth() / 2f : BARE_MARKER_RADIUS;
            float height = bitmap != null ? bitmap.getHeight() : 2 * BARE_MARKER_RADIUS;
            if (x >= p.x - halfWidth && x <= p.x + halfWidth && y >= p.y - height && y <= p.y) {
                found = marker;
            }
        }
        return found;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        // Only one-finger drags and taps are handled here; pinch and double-tap zoom, which the
        // SDK's map view supports, do nothing in this stub.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    map.dragStarted();
                }
                if (dragging) {
                    map.draggedBy(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.dragFinished();
                } else {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        map.markerTapped(marker);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragFinished();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
