package stubs.net.https;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Part of the backend stand-in (stubs.backend.Backend): the setting that points the app at it. With the JVM option
 * -Djava.protocol.handler.pkgs=stubs.net, every https URL (the app's fixed hosts: UparkingConst.DOMAIN, the Android
 * Auto screens' hosts, image hosts) is opened as plain http on 127.0.0.1 at the port in the system property
 * uparking.backend.port, which Backend.start sets; path and query stay. http URLs (loopback ones included) are left
 * to the JDK.
 */
public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        String port = System.getProperty("uparking.backend.port");
        if (port == null) throw new ConnectException("uparking.backend.port is not set: the backend stand-in is not running");
        return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
