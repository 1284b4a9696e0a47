package stubs.gms;

import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.SystemClock;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.location.LocationResult;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' fused location provider. The location library binds to
 * "GoogleLocationManagerService.START" in com.google.android.gms, asks the returned service broker
 * for the location service and calls it; both are local binders here (Binder.attachInterface), so
 * the library calls these Proxy objects directly. The location is the system property
 * {@value #PROPERTY} ("latitude,longitude[,accuracy]"); unset means no location fix. The map's
 * my-location layer (FakeMaps) reads it too, and the test environment puts it into the device's
 * LocationManager.
 */
public final class FakeLocation {
    public static final String PROPERTY = "fakegms.location";
    private static final String ACTION = "com.google.android.location.internal.GoogleLocationManagerService.START";
    private static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    /** play-services-location 21.0.1's obfuscated IGoogleLocationManagerService interface. */
    private static final String SERVICE = "com.google.android.gms.internal.location.zzo";
    /** The app's LocationCallbacks and LocationListeners that asked for updates (the library's binders). */
    private static final List<Object> subscribers = Collections.synchronizedList(new ArrayList<>());

    private FakeLocation() { }

    static Intent bindIntent() { return new Intent(ACTION).setPackage(FakePlayServices.GMS); }

    /** What bindService hands to the library: a service broker that hands out the location service. */
    static IBinder broker() {
        subscribers.clear();
        Binder service = new Binder();
        try {
            service.attachInterface(FakeMaps.proxy(Class.forName(SERVICE), FakeLocation::serve, service), DESCRIPTOR);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("play-services-location changed", e);
        }
        Binder broker = new Binder();
        broker.attachInterface(FakeMaps.proxy(IGmsServiceBroker.class, (self, m, a) -> {
            ((IGmsCallbacks) a[0]).onPostInitComplete(0, service, null); // no feature list: the library uses the plain calls
            return null;
        }, broker), IGmsServiceBroker.class.getName());
        return broker;
    }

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

    /** Sends the current location to every LocationCallback or LocationListener that requested updates. */
    public static void update() {
        Location l = current();
        if (l == null) return;
        for (Object s : subscribers.toArray()) deliver(s, l);
    }

    private static void deliver(Object subscriber, Location l) {
        FakeMaps.call(subscriber, null, hasParam(subscriber, Location.class) ? l : LocationResult.create(Collections.singletonList(l)));
    }

    public static int subscriberCount() { return subscribers.size(); }

    private static Object serve(Object self, Method m, Object[] a) throws Exception {
        if (m.getReturnType() == Location.class && a.length == 0) return current(); // getLastLocation
        if (a.length == 1 && a[0] != null && a[0].getClass().getSimpleName().startsWith("zz")) updates(a[0]); // (un)register updates
        return null;
    }

    /** The request (location.zzdf): op 1 adds, 2 removes a callback; its status callback is told "success". */
    private static void updates(Object request) throws Exception {
        int op = 0;
        Object callback = null, status = null;
        for (Field f : request.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            Object v = f.get(request);
            if (f.getType() == int.class) op = (Integer) v;
            else if (v instanceof IInterface && (hasParam(v, LocationResult.class) || hasParam(v, Location.class))) callback = v;
            else if (v instanceof IInterface) status = v;
        }
        if (callback != null && op == 1) {
            subscribers.add(callback);
            Location l = current();
            if (l != null) deliver(callback, l);
        } else if (callback != null && op == 2) {
            subscribers.remove(callback);
        }
        if (status != null) {
            for (Method sm : FakeMaps.callbackMethods(status)) {
                Class<?> p = sm.getParameterCount() == 1 ? sm.getParameterTypes()[0] : null;
                if (p != null && com.google.android.gms.common.api.Result.class.isAssignableFrom(p)) {
                    FakeMaps.call(status, sm.getName(), p.getConstructor(Status.class).newInstance(Status.RESULT_SUCCESS));
                }
            }
        }
    }

    private static boolean hasParam(Object o, Class<?> type) {
        for (Method m : FakeMaps.callbackMethods(o)) if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == type) return true;
        return false;
    }
}
