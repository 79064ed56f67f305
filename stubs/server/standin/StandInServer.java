package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the app's outside HTTPS services: the data API behind every
 * https://&lt;name&gt;.example base URL (app.api.CalendarInfoService, sign-in included) and the image
 * hosts (img.youtube.com, images.example). Those services can't be had, so this small server
 * (JDK com.sun.net.httpserver only) answers the same requests, each answer computed from the
 * request's parameters over the plain data files in stubs/server/data/.
 *
 * It listens on port 443 of a loopback address (127.0.0.2, or the next free one up to 127.0.0.60
 * when another process holds it) and sets the system property "standin.address" to it; the app's
 * HttpClientFactory then resolves every host name to that address. Its certificate is made with
 * keytool on the first start (server key store plus a trust store at the path of
 * javax.net.ssl.trustStore, default target/standin/trust.p12), naming every host of
 * stubs/server/data/hosts.txt.
 *
 * Use: StandInServer.ensureStarted() (idempotent for the whole JVM, also across Robolectric
 * sandboxes), or its main() to run it alone (README).
 * Adding an endpoint: write a Handler subclass in its own file and add one route(...) line below.
 */
public final class StandInServer {
    private static final String STARTED = "standin.started";
    private static final String PASSWORD = "changeit";

    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    static {
        // first path segment -> handler (one handler class per area)
        route("authorize", new AuthHandler());
        route("calendar", new CalendarHandler());
        route("dividends", new DividendsHandler());
        route("interest-rates", new InterestHandler());
        route("currency-rates", new ConverterHandler());
        route("market-sentiment", new MarketHandler());
        route("metatrader-servers", new ServersHandler());
        route("analytics", new AnalyticsHandler());
        route("videos", new VideosHandler());
        route("signals", new SignalsHandler());
        route("strategies", new StrategiesHandler());
        route("video-courses", new CoursesHandler());
        route("holidays", new HolidaysHandler());
        route("vi", new ImageHandler());      // img.youtube.com/vi/<id>/<quality>default.jpg
        route("images", new ImageHandler());  // https://images.example/images/<name>.png
    }

    private static void route(String segment, Handler handler) {
        ROUTES.put(segment, handler);
    }

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("Stand-in server on https://" + System.getProperty("standin.address") + ":443");
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM and returns its address (also in "standin.address"). */
    public static synchronized String ensureStarted() {
        // A system property, not a static field: each Robolectric sandbox loads its own copy of
        // this class, but they share the JVM's properties.
        synchronized (System.class) {
            if (System.getProperty(STARTED) != null) return System.getProperty("standin.address");
            try {
                String trustStore = System.getProperty("javax.net.ssl.trustStore");
                if (trustStore == null) {
                    trustStore = new File("target/standin/trust.p12").getAbsolutePath();
                    System.setProperty("javax.net.ssl.trustStore", trustStore);
                    System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                }
                File keyStore = makeCertificate(new File(trustStore));
                SSLContext ssl = SSLContext.getInstance("TLS");
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keyStore)) {
                    ks.load(in, PASSWORD.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASSWORD.toCharArray());
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = bind(System.getProperty("standin.address", "127.0.0.2"));
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", StandInServer::dispatch);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                String address = server.getAddress().getAddress().getHostAddress();
                System.setProperty("standin.address", address);
                System.setProperty(STARTED, "true");
                return address;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    private static HttpsServer bind(String first) throws IOException {
        byte[] a = InetAddress.getByName(first).getAddress();
        IOException last = null;
        for (int k = 0; k < 60 && (a[3] & 0xff) + k < 255; k++) {
            byte[] b = a.clone();
            b[3] = (byte) ((a[3] & 0xff) + k);
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(b), 443), 50);
            } catch (BindException e) {
                last = e;
            }
        }
        throw last;
    }

    /** The data directory: property "standin.data", else stubs/server/data of the working directory. */
    static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/server/data"));
    }

    static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Hosts of hosts.txt (one a line, # comments). */
    static List<String> hosts() throws IOException {
        List<String> hosts = new ArrayList<>();
        for (String line : readData("hosts.txt").split("\n")) {
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) hosts.add(line);
        }
        return hosts;
    }

    /**
     * Makes (once, again when hosts.txt changes) the server key store beside the trust store and
     * the trust store holding its certificate. Returns the server key store.
     */
    private static File makeCertificate(File trustStore) throws Exception {
        File dir = trustStore.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.2");
        for (String host : hosts()) san.append(",dns:").append(host);
        File keyStore = new File(dir, "standin-server.p12");
        File stamp = new File(dir, "standin-hosts.txt");
        if (keyStore.exists() && trustStore.exists() && stamp.exists()
                && new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8).equals(san.toString())) {
            return keyStore;
        }
        File tmp = Files.createTempDirectory(dir.toPath(), "cert").toFile();
        File ks = new File(tmp, "server.p12");
        File cer = new File(tmp, "server.cer");
        File ts = new File(tmp, "trust.p12");
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=stand-in", "-ext", san.toString(),
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "standin", "-keystore", ks.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-file", cer.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cer.getPath(),
                "-keystore", ts.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        Files.move(ks.toPath(), keyStore.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.move(ts.toPath(), trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.write(stamp.toPath(), san.toString().getBytes(StandardCharsets.UTF_8));
        cer.delete();
        tmp.delete();
        return keyStore;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String a : args) cmd.add(a);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    private static void dispatch(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        try {
            Handler handler = ROUTES.get(request.segment(0));
            if (handler == null) {
                request.status(404, "no such endpoint");
            } else {
                handler.serve(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.status(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }
}
