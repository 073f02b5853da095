package ui.pathplan;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.vectorelements.Line;

import java.util.List;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * The line of a planned route: from the start point through the route's points in order.
 */
public class RouteLineUtil {
    /** The route as a line on the map, or null when it has fewer than two points. */
    public static Line buildRouteLine(GeoPoint start, List<GeoPoint> routePoints, Projection projection, LineStyle style) {
        MapPosVector poses = new MapPosVector();
        if (start != null) {
            poses.add(PubDef.getPosOnMapFromGeoPoint(projection, start));
        }
        if (routePoints != null) {
            for (GeoPoint point : routePoints) {
                poses.add(PubDef.getPosOnMapFromGeoPoint(projection, point));
            }
        }
        if (poses.size() < 2) {
            return null;
        }
        return new Line(poses, style);
    }
}
