/*
 * Unlike the real renderer, which draws tiles and animates the camera over time, these delegates
 * draw nothing, give an empty FrameLayout as the map's view and apply every camera update at once.
 */
package stubs.gms;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map renderer of Google Play services: java.lang.reflect.Proxy objects that
 * implement the maps library's delegate interfaces and record what the app asks of them. No tiles
 * are drawn. Camera moves are applied at once and followed (posted) by OnCameraIdle. Tests read
 * the state through {@link #lastMap()} and fire user actions with FakeMap's methods.
 */
public final class FakeMaps {
    /** play-services-maps 17.0.0's obfuscated ICreator interface. */
    private static final String CREATOR = "com.google.android.gms.maps.internal.zze";
    /** play-services-maps 17.0.0's obfuscated IMarkerDelegate methods. */
    private static final Map<String, String> MARKER_METHODS = Map.of("zze", "setTag", "zzk", "getTag", "zzg", "setIcon");
    private static final List<FakeMap> maps = new ArrayList<>();

    private FakeMaps() { }

    public static FakeMap lastMap() { return maps.isEmpty() ? null : maps.get(maps.size() - 1); }

    /** What a factory call (CameraUpdateFactory, BitmapDescriptorFactory) was: its method and arguments. */
    public static final class Call {
        public final String method;
        public final List<Object> args;
        Call(String method, Object[] args) { this.method = method; this.args = Arrays.asList(args); }
        @Override public String toString() { return method + args; }
    }

    /** The ICreator: makes map views/fragments; CameraUpdate and BitmapDescriptor factories describe their calls. */
    public static IInterface creator() {
        try {
            return proxy(Class.forName(CREATOR), (self, m, a) -> {
                Class<?> r = m.getReturnType();
                if (a.length == 0 && r.isInterface()) return proxy(r, (s, f, fa) -> ObjectWrapper.wrap(new Call(f.getName(), fa)));
                if (r.getSimpleName().startsWith("IMap")) return new FakeMap((Context) ObjectWrapper.unwrap((IObjectWrapper) a[0]), r).view;
                return null; // initialisation and street view
            });
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One MapView's (or MapFragment's) map. */
    public static final class FakeMap {
        public final List<FakeMarker> markers = new ArrayList<>();
        /** setX(..) calls, listeners included (key "OnMarkerClickListener" etc.) */
        public final Map<String, Object> state = new HashMap<>();
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        public final List<Call> cameraUpdates = new ArrayList<>();
        final Context context;
        final IInterface view, map;
        View androidView;
        int markerCount;

        FakeMap(Context context, Class<?> viewDelegate) {
            this.context = context;
            view = proxy(viewDelegate, this::invoke);
            map = proxy(IGoogleMapDelegate.class, this::invoke);
            maps.add(this);
        }

        private Object invoke(Object self, Method m, Object[] a) {
            switch (m.getName()) {
                case "getView": case "onCreateView":
                    if (androidView == null) androidView = new FrameLayout(context);
                    return ObjectWrapper.wrap(androidView);
                case "getMap": return map;
                case "getMapAsync": post(() -> call(a[0], null, map)); return null;
                case "addMarker":
                    FakeMarker marker = new FakeMarker(this, m.getReturnType(), (MarkerOptions) a[0]);
                    markers.add(marker);
                    return marker.delegate;
                case "addCircle": // a circle keeps what the app sets on it (radius, centre) until it is removed
                    Map<String, Object> circle = new HashMap<>();
                    return proxy(m.getReturnType(), (cs, cm, ca) -> record(circle, cm, ca));
                // A real clear also removes circles, polylines and other shapes; this one only
                // empties the marker list.
                case "clear": markers.clear(); return null;
                case "moveCamera": case "animateCamera": case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback":
                    move((Call) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    // A real map calls onFinish when its animation ends and also reports the move
                    // to OnCameraMoveStartedListener; here onFinish runs before this call returns,
                    // and only OnCameraIdle follows, posted.
                    if (a.length > 1 && a[a.length - 1] != null) call(a[a.length - 1], "onFinish");
                    post(this::cameraIdle);
                    return null;
                case "getCameraPosition": return camera;
                case "getMyLocation": return Boolean.TRUE.equals(state.get("MyLocationEnabled")) ? FakeLocation.current() : null;
                case "getProjection": return proxy(IProjectionDelegate.class, (s, pm, pa) -> project(pm.getName(), pa));
                case "getUiSettings": return proxy(m.getReturnType(), (s, um, ua) -> record(state, um, ua));
                default: return record(state, m, a);
            }
        }

        private void move(Call u) {
            cameraUpdates.add(u);
            Object[] a = u.args.toArray();
            LatLng target = camera.target;
            float zoom = camera.zoom;
            switch (u.method) {
                case "newCameraPosition": camera = (CameraPosition) a[0]; return;
                case "newLatLng": target = (LatLng) a[0]; break;
                case "newLatLngZoom": target = (LatLng) a[0]; zoom = (Float) a[1]; break;
                case "zoomIn": zoom += 1; break;
                case "zoomOut": zoom -= 1; break;
                case "zoomTo": zoom = (Float) a[0]; break;
                // Updates such as newLatLngBounds or scrollBy, which move a real map, are recorded
                // but leave the camera where it is.
                default: break; // the app makes no other camera updates
            }
            camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
        }

        /** A square around the camera target, 360 / 2^zoom degrees wide. */
        public VisibleRegion visibleRegion() {
            // A real map's region follows the view's shape and the Mercator projection; this
            // square ignores both, so at zoom 2 it spans 45 degrees either side of the target.
            double h = 180 / Math.pow(2, camera.zoom);
            LatLng t = camera.target;
            LatLng sw = new LatLng(t.latitude - h, t.longitude - h), ne = new LatLng(t.latitude + h, t.longitude + h);
            return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
        }

        /** Screen points around the camera target at the view's centre, 256 * 2^zoom pixels to 360 degrees, and back. */
        private Object project(String method, Object[] a) {
            double scale = 256 * Math.pow(2, camera.zoom) / 360, cx = androidView == null ? 0 : androidView.getWidth() / 2.0, cy = androidView == null ? 0 : androidView.getHeight() / 2.0;
            LatLng t = camera.target;
            switch (method) {
                case "getVisibleRegion": return visibleRegion();
                case "toScreenLocation": LatLng p = (LatLng) a[0];
                    // Latitude turns into pixels linearly here, not through a real map's Mercator
                    // projection, so points far from the target land elsewhere than on a real map.
                    return ObjectWrapper.wrap(new Point((int) Math.round(cx + (p.longitude - t.longitude) * scale), (int) Math.round(cy - (p.latitude - t.latitude) * scale)));
                case "fromScreenLocation": Point q = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return new LatLng(t.latitude - (q.y - cy) / scale, t.longitude + (q.x - cx) / scale);
                default: return null;
            }
        }

        /** The user taps the marker: returns what the app's OnMarkerClickListener returned (false without one). */
        public boolean clickMarker(FakeMarker marker) {
            boolean consumed = Boolean.TRUE.equals(fire("OnMarkerClickListener", marker.delegate));
            // When the listener returns false or is absent, a real map also moves the camera to
            // the marker; here only the info window is marked shown.
            if (!consumed) marker.state.put("InfoWindowShown", true);
            return consumed;
        }

        public void clickMap(LatLng point) { fire("OnMapClickListener", point); }

        /** The user taps the marker's info window. */
        public void clickInfoWindow(FakeMarker marker) { fire("OnInfoWindowClickListener", marker.delegate); }

        public void cameraIdle() { fire("OnCameraIdleListener"); }

        /** Calls the listener that the app set with setX(listener), e.g. fire("OnCameraMoveStartedListener", 1). */
        public Object fire(String listener, Object... args) {
            Object l = state.get(listener);
            return l == null ? null : call(l, null, args);
        }
    }

    /** One marker: its state starts from the MarkerOptions and follows the app's setX calls. */
    public static final class FakeMarker {
        public final Map<String, Object> state = new HashMap<>();
        final IInterface delegate;

        FakeMarker(FakeMap map, Class<?> markerDelegate, MarkerOptions o) {
            String id = "m" + map.markerCount++;
            state.put("Position", o.getPosition());
            state.put("Title", o.getTitle());
            state.put("Snippet", o.getSnippet());
            state.put("Icon", o.getIcon());
            state.put("Visible", o.isVisible());
            delegate = proxy(markerDelegate, (self, m, a) -> {
                String name = MARKER_METHODS.getOrDefault(m.getName(), m.getName());
                if (name.equals("getId")) return id;
                if (name.equals("remove")) { map.markers.remove(this); return null; }
                if (name.equals("showInfoWindow") || name.equals("hideInfoWindow")) { state.put("InfoWindowShown", name.startsWith("show")); return null; }
                if (a.length == 1 && m.getParameterTypes()[0] == markerDelegate) return self == a[0]; // equals
                if (name.startsWith("zz") && m.getReturnType() == int.class) return id.hashCode();     // hashCode
                return record(state, m, name, a);
            });
        }

        public LatLng position() { return (LatLng) state.get("Position"); }
        public String title() { return (String) state.get("Title"); }
        public Object tag() { return state.get("Tag") == null ? null : ObjectWrapper.unwrap((IObjectWrapper) state.get("Tag")); }
    }

    // ---- generic Proxy plumbing ----

    interface Handler3 { Object handle(Object self, Method m, Object[] a) throws Exception; }

    static IInterface proxy(Class<?> type, Handler3 h) { return proxy(type, h, new android.os.Binder()); }

    /** A Proxy for an AIDL interface: Object methods by identity, asBinder() gives binder, the rest goes to h. */
    static IInterface proxy(Class<?> type, Handler3 h, android.os.IBinder binder) {
        return (IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
            Object[] args = a == null ? new Object[0] : a;
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return "Fake" + type.getSimpleName();
                }
            }
            Object r;
            try {
                r = m.getName().equals("asBinder") ? binder : h.handle(self, m, args);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return r != null || !m.getReturnType().isPrimitive() ? r : zero(m.getReturnType());
        });
    }

    static Object record(Map<String, Object> state, Method m, Object[] a) { return record(state, m, m.getName(), a); }

    /** setX(v) stores v under "X"; getX()/isX() read it back; everything else returns zero/null. */
    static Object record(Map<String, Object> state, Method m, String name, Object[] a) {
        if (name.startsWith("set") && a.length > 0) {
            state.put(name.substring(3), a.length == 1 ? a[0] : Arrays.asList(a));
            // Setters always report success, where a real setMapStyle returns false for a style it
            // cannot parse.
            return Boolean.TRUE; // setIndoorEnabled, setMapStyle return "accepted"
        }
        String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
        return key != null && a.length == 0 ? state.get(key) : null;
    }

    static Object zero(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == void.class) return null;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == long.class) return 0L;
        return t == int.class ? 0 : null;
    }

    /** Calls the (only, or the named) method of a callback binder the maps library passed in. */
    static Object call(Object target, String name, Object... args) {
        for (Method m : callbackMethods(target)) {
            if (m.getParameterCount() == args.length && (name == null || m.getName().equals(name)) && accepts(m, args)) {
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no callback method on " + target);
    }

    /** The methods of the (public, obfuscated) AIDL interfaces that a library's binder implements. */
    static List<Method> callbackMethods(Object target) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (IInterface.class.isAssignableFrom(i) && i != IInterface.class) methods.addAll(Arrays.asList(i.getDeclaredMethods()));
            }
        }
        return methods;
    }

    private static boolean accepts(Method m, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Class<?> p = m.getParameterTypes()[i];
            if (args[i] != null && !p.isPrimitive() && !p.isInstance(args[i])) return false;
        }
        return true;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
