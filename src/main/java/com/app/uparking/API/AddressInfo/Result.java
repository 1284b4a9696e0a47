/*
 * Read-only holders for one geocoding result's coordinates: Result gives a Geometry, Geometry
 * gives a Location, and Location gives lat and lng as doubles, which are 0.0 if never set.
 */
package com.app.uparking.API.AddressInfo;

public class Result {
    private Geometry geometry;

    public Geometry getGeometry() {
        return geometry;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
