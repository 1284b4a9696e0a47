package stubs.gms;

import android.location.Address;
import android.location.ILocationManager;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.IGeocodeCallback;
import android.os.IInterface;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import stubs.backend.Bookings;

/**
 * Stand-in for the geocoder of Google Play services, which answers android.location.Geocoder on a
 * phone: the platform's location service (ILocationManager) hands it Geocoder's requests. A place
 * name or address resolves to what the backend stand-in knows, as its place search finds it
 * (stubs.backend.Bookings.places: the seed's addresses, then the lots by name or address). The
 * location service's other calls answer nothing, as Robolectric's own does; the test environment
 * puts this one in its place.
 */
public final class FakeGeocoder {
    private FakeGeocoder() { }

    /** The device's location service as Geocoder calls it: geocoding is available and answered at once. */
    public static IInterface locationService() {
        return FakeMaps.proxy(ILocationManager.class, (self, m, a) -> {
            if (m.getName().equals("isGeocodeAvailable")) return true;
            if (m.getName().equals("forwardGeocode")) ((IGeocodeCallback) a[1]).onResults(find((ForwardGeocodeRequest) a[0]));
            return null;
        });
    }

    static List<Address> find(ForwardGeocodeRequest request) {
        JsonObject found = Bookings.places(request.getLocationName());
        List<Address> out = new ArrayList<>();
        for (String kind : new String[] {"google_address", "s4c_parking_lot"}) {
            for (JsonElement e : found.getAsJsonArray(kind)) {
                if (out.size() == request.getMaxResults()) return out;
                JsonObject place = e.getAsJsonObject();
                Address address = new Address(request.getLocale());
                address.setFeatureName(place.get("name").getAsString());
                address.setAddressLine(0, place.get("address").getAsString());
                address.setLatitude(place.get("latitude").getAsDouble());
                address.setLongitude(place.get("longitude").getAsDouble());
                out.add(address);
            }
        }
        return out;
    }
}
