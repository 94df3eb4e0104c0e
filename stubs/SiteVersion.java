/*
 * Stand-in for the product site, which can't be reached from here: it serves one version at
 * /multiremote/version on loopback, for the server's "version disponible".
 * Start: java stubs/SiteVersion.java PORT VERSION
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SiteVersion {

    public static void main(String[] args) throws Exception {
        byte[] version = args[1].getBytes("UTF-8");
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        site.createContext("/multiremote/version", echange -> {
            echange.sendResponseHeaders(200, version.length);
            try (OutputStream out = echange.getResponseBody()) {
                out.write(version);
            }
        });
        site.start();
    }
}
