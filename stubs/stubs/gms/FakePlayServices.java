package stubs.gms;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The packages that a phone with Google Play services has, as the client libraries check them:
 * com.google.android.gms and com.android.vending, enabled, new enough, and signed with the Google
 * certificate that play-services-basement itself carries. A test environment installs them
 * (under Robolectric: ShadowPackageManager.installPackage); the maps library then loads
 * com.google.android.gms.maps.internal.CreatorImpl through the Play services package's context.
 */
public final class FakePlayServices {
    public static final String GMS = "com.google.android.gms", PLAY_STORE = "com.android.vending";
    public static final int VERSION_CODE = 231818044; // any version >= what the libraries ask for

    private FakePlayServices() { }

    /** The services that the client libraries bind to, by bind intent (Robolectric: setComponentNameAndServiceForBindServiceForIntent). */
    public static java.util.Map<android.content.Intent, android.os.IBinder> services(android.content.Context context) {
        return java.util.Map.of(FakeReview.bindIntent(), FakeReview.service(context), FakeLocation.bindIntent(), FakeLocation.broker());
    }

    /** Bind actions of Play services that the libraries here may use and the stand-in does not serve: binding them
     *  fails, as for a service that is not there (Robolectric's default would connect with a null binder). */
    public static final List<String> UNSERVED_ACTIONS = Arrays.asList(
            "com.google.android.gms.ads.identifier.service.START",
            "com.google.android.gms.common.telemetry.service.START",
            "com.google.android.gms.common.service.START",
            "com.google.android.gms.signin.service.START");

    public static List<PackageInfo> packages(android.content.Context context) {
        return Arrays.asList(pkg(context, GMS), pkg(context, PLAY_STORE));
    }

    private static PackageInfo pkg(android.content.Context context, String name) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.versionCode = VERSION_CODE;
        p.versionName = "fake";
        p.signatures = new Signature[] {new Signature(googleCertificate())};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        p.applicationInfo.enabled = true;
        p.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        // a library may open SharedPreferences in the Play services package's context
        p.applicationInfo.dataDir = new java.io.File(context.getCacheDir(), "fake-play-services/" + name).getPath();
        return p;
    }

    /** The first certificate of play-services-basement 18.1.0's list of Google certificates (common.zzm.zza). */
    static byte[] googleCertificate() {
        try {
            Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            certs.setAccessible(true);
            Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            return (byte[]) bytes.invoke(((Object[]) certs.get(null))[0]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("play-services-basement changed", e);
        }
    }
}
