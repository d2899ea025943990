/*
 * Holds a list of zones, each with a Kind and either a polygon of points or a circle given by
 * center and radius. Kind.isShown maps each kind to its ZoneSetting switch, so a caller can decide
 * which zones to display.
 */
package app.model;

import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ZoneSetting;

import java.util.List;

/**
 * The no-fly zones that FlyMapView draws and checks the drone against (FlyMapView.setNoFlyZoneData).
 */
public class ItemSource {
    /**
     * The list given to the constructor is stored without copying, so later changes made by the
     * caller show through getItems.
     */
    private final List<Item> items;

    public ItemSource(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * One zone in WGS-84: a polygon of points, or a circle (center, radius in metres) when it has no
     * points.
     */
    public static class Item {
        public final Kind kind;
        public final List<LngLat> points;
        public final LngLat center;
        public final double radius;

        /**
         * A polygon item has a null center and a radius of 0.
         */
        public Item(Kind kind, List<LngLat> points) {
            this(kind, points, null, 0);
        }

        /**
         * A circle item has null points, so code that walks points must check for null first.
         */
        public Item(Kind kind, LngLat center, double radius) {
            this(kind, null, center, radius);
        }

        /**
         * Both public constructors pass through here, so each final field is set exactly once.
         */
        private Item(Kind kind, List<LngLat> points, LngLat center, double radius) {
            this.kind = kind;
            this.points = points;
            this.center = center;
            this.radius = radius;
        }
    }

    /**
     * The kinds of zone, one for each switch of ZoneSetting.
     */
    public enum Kind {
        AERODROME, GLIDERPORT, HELIPORT, SEAPLANE, AIRPORT_TRAFFIC_ZONE, CONTROL_AREA, CONTROL_ZONE,
        DANGEROUS, NAVIGATION_WARNING, NO_DRONE_ALLOWED, PROHIBITED_AREA, RESTRICTED_AREA, MILITARY,
        POWER_PLANT, POWER_LINE, GENERATOR, HOSPITAL, PRISON;

        /**
         * Each constant reads the ZoneSetting getter of the same name, and a null setting throws
         * NullPointerException. PRISON is handled by the default branch, so a constant added
         * without its own case would silently follow the prison switch.
         */
        public boolean isShown(ZoneSetting setting) {
            switch (this) {
                case AERODROME:
                    return setting.isShowAerodrome();
                case GLIDERPORT:
                    return setting.isShowGliderport();
                case HELIPORT:
                    return setting.isShowHeliport();
                case SEAPLANE:
                    return setting.isShowSeaplane();
                case AIRPORT_TRAFFIC_ZONE:
                    return setting.isShowAirportTrafficZone();
                case CONTROL_AREA:
                    return setting.isShowControlArea();
                case CONTROL_ZONE:
                    return setting.isShowControlZone();
                case DANGEROUS:
                    return setting.isShowDangerous();
                case NAVIGATION_WARNING:
                    return setting.isShowNavigationWarning();
                case NO_DRONE_ALLOWED:
                    return setting.isShowNoDroneAllowed();
                case PROHIBITED_AREA:
                    return setting.isShowProhibitedArea();
                case RESTRICTED_AREA:
                    return setting.isShowRestrictedArea();
                case MILITARY:
                    return setting.isShowMilitary();
                case POWER_PLANT:
                    return setting.isShowPowerPlant();
                case POWER_LINE:
                    return setting.isShowPowerLine();
                case GENERATOR:
                    return setting.isShowGenerator();
                case HOSPITAL:
                    return setting.isShowHospital();
                default:
                    return setting.isShowPrison();
            }
        }
    }
}
