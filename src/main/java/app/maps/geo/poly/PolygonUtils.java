/*
 * Tests whether a point lies inside a polygon given as a list of vertices, closing the shape from
 * the last vertex back to the first.
 */
package app.maps.geo.poly;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Point-in-polygon test on latitude/longitude.
 */
public class PolygonUtils {

    /**
     * True when the point lies inside the polygon, by counting the polygon's edges that a ray
     * from the point towards growing longitude crosses. Edges are taken as straight lines in
     * degrees (geodesic is not used).
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        int size = polygon.size();
        // j trails i and starts at the last vertex, so each pass tests the edge between j and i,
        // and the closing edge is included. An empty list gives false.
        for (int i = 0, j = size - 1; i < size; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            // Only edges that straddle the point's latitude count. The test is one-sided, so a
            // horizontal edge never counts and the division never gets a zero. For example, with
            // the square from 0 to 1 and the point (0.5, 0.5), only the edge at longitude 1 lies
            // beyond the point: one crossing, so the point is inside.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
