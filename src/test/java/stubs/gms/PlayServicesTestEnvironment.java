package stubs.gms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.app.uparking.App;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The application of every Robolectric run (robolectric.properties: application=...): the app's
 * own App, on a device that has the stand-in Google Play services (its packages and bindable
 * services, see FakePlayServices), whose location providers report the location of the system
 * property fakegms.location (FakeLocation), when it is set, and whose Geocoder asks Play services'
 * geocoder (FakeGeocoder).
 */
public class PlayServicesTestEnvironment extends App {
    @Override
    public void onCreate() {
        for (PackageInfo p : FakePlayServices.packages(this)) shadowOf(getPackageManager()).installPackage(p);
        for (Map.Entry<Intent, IBinder> s : FakePlayServices.services(this).entrySet()) {
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(s.getKey(), new ComponentName(s.getKey().getPackage(), "FakeService"), s.getValue());
        }
        for (String action : FakePlayServices.UNSERVED_ACTIONS) shadowOf(this).declareActionUnbindable(action);
        Location location = FakeLocation.current();
        if (location != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = new Location(location);
                l.setProvider(provider);
                shadowOf((LocationManager) getSystemService(LOCATION_SERVICE)).setProviderEnabled(provider, true);
                shadowOf((LocationManager) getSystemService(LOCATION_SERVICE)).simulateLocation(l);
            }
        }
        // the phone's location service hands Geocoder's requests to the geocoder of Play services
        ShadowServiceManager.addBinderService(LOCATION_SERVICE, ILocationManager.class, FakeGeocoder.locationService());
        // A device creates the content providers of the manifest before the application; Robolectric
        // does not, and Picasso.get() takes its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
        // a device runs FirebaseInitProvider before the app; Robolectric runs no providers
        FirebaseApp.initializeApp(this);
    }
}
