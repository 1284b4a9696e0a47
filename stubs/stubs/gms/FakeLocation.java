package stubs.gms;

import android.location.Location;
import android.os.SystemClock;

/**
 * Stand-in for the phone's location fix: the system property {@value #PROPERTY}
 * ("latitude,longitude[,accuracy]"); unset means no fix. The map's my-location layer (FakeMaps)
 * reads it, and a test environment puts it into the device's LocationManager.
 */
public final class FakeLocation {
    public static final String PROPERTY = "fakegms.location";

    private FakeLocation() { }

    /** The location that the property describes now, or null. */
    public static Location current() {
        String v = System.getProperty(PROPERTY, "");
        if (v.isEmpty()) return null;
        String[] p = v.split(",");
        Location l = new Location("fused");
        l.setLatitude(Double.parseDouble(p[0].trim()));
        l.setLongitude(Double.parseDouble(p[1].trim()));
        l.setAccuracy(p.length > 2 ? Float.parseFloat(p[2].trim()) : 5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
