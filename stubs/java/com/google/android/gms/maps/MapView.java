// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps; on Maven Central, but
// its map comes from the Google Play services app, which a JVM host lacks, so no map would ever be
// ready): a plain map that keeps what the code sets.
// It draws a background for the map type and the markers, lines and circles the code adds,
// projected (Web Mercator) around the camera; a tap reports its point to the click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> icons = new SparseArray<>();
    private float downX, downY;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * Does nothing here, as do onResume, onPause and onDestroy; the real MapView needs all these
     * lifecycle calls forwarded to create and run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Hands the map to the callback on the main thread, after this call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 50)
                : map.mapType == GoogleMap.MAP_TYPE_TERRAIN ? Color.rgb(214, 222, 190) : Color.rgb(236, 232, 222));
        CameraPosition camera = map.getCameraPosition();
        for (Object overlay : map.overlays) {
            if (overlay instanceof Circle) {
                Circle circle = (Circle) overlay;
                PointF c = toScreen(circle.getCenter());
                double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.getCenter().latitude)) / Math.pow(2, camera.zoom);
                float r = (float) (circle.getRadius() / metersPerPixel);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(c.x, c.y, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(c.x, c.y, r, paint);
            }
        }
        for (Object overlay : map.overlays) {
            if (overlay instanceof Polygon) {
                Polygon polygon = (Polygon) overlay;
                Path path = new Path();
                for (LatLng point : polygon.getPoints()) {
                    PointF p = toScreen(point);
                    if (path.isEmpty()) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polygon.getStrokeWidth());
                paint.setColor(polygon.getStrokeColor());
                canvas.drawPath(path, paint);
            }
        }
        for (Object overlay : map.overlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                List<LatLng> points = line.getPoints();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.getWidth());
                paint.setColor(line.getColor());
                for (int i = 1; i < points.size(); i++) {
                    PointF a = toScreen(points.get(i - 1));
                    PointF b = toScreen(points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
        }
        for (Object overlay : map.overlays) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                MarkerOptions options = marker.getOptions();
                PointF p = toScreen(marker.getPosition());
                canvas.save();
                canvas.rotate(marker.getRotation(), p.x, p.y);
                Drawable icon = options.getIcon() == null ? null : icon(options.getIcon().getResId());
                if (icon != null) {
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
                    int left = (int) (p.x - w * options.getAnchorU());
                    int top = (int) (p.y - h * options.getAnchorV());
                    icon.setBounds(left, top, left + w, top + h);
                    icon.draw(canvas);
                } else {
                    // A marker with no icon is a plain 12-pixel red dot here, where the real map
                    // draws its default marker pin.
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(p.x, p.y, 12, paint);
                }
                canvas.restore();
            }
        }
    }

    /**
     * Only taps are handled here; the real map also pans, zooms, rotates and tilts the camera with
     * gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                performClick();
                if (map.onMapClickListener != null) {
                    map.onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private Drawable icon(int resId) {
        Drawable icon = icons.get(resId);
        if (icon == null) {
            icon = getContext().getDrawable(resId);
            icons.put(resId, icon);
        }
        return icon;
    }

    /**
     * Tilt is ignored here and in fromScreen, so points project flat, where the real map shows a
     * tilted camera in perspective.
     */
    private PointF toScreen(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = 256 * Math.pow(2, camera.zoom);
        double dx = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * size;
        double dy = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * size;
        double b = Math.toRadians(-camera.bearing);
        return new PointF((float) (getWidth() / 2.0 + dx * Math.cos(b) - dy * Math.sin(b)),
                (float) (getHeight() / 2.0 + dx * Math.sin(b) + dy * Math.cos(b)));
    }

    private LatLng fromScreen(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        double size = 256 * Math.pow(2, camera.zoom);
        double rx = x - getWidth() / 2.0;
        double ry = y - getHeight() / 2.0;
        double b = Math.toRadians(camera.bearing);
        double wx = worldX(camera.target.longitude) + (rx * Math.cos(b) - ry * Math.sin(b)) / size;
        double wy = worldY(camera.target.latitude) + (rx * Math.sin(b) + ry * Math.cos(b)) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
