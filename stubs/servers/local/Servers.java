/*
 * Stand-in: the app's servers on this machine. One process serves every host name that a part's
 * server registers, over HTTP (port 80) and HTTPS (port 443) on a loopback address of the run's own;
 * the run maps those names to that address through the JDK's jdk.net.hosts.file, so the code's URLs
 * stay as they are. Started by host.LocalServers (the start command and the tests).
 * Usage: java local.Servers <loopback address> <data dir>; it prints READY and runs until stdin closes.
 */
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {

    /** Each part's server: a class with a static register() that calls host(...) for its names. */
    static final String[] PARTS = {
        "local.ShopServer",
        "local.OrderServer",
        "local.AccountServer",
        "local.ShareServer",
        "local.CloudServer",
        "local.AdvServer",
        "local.ExchangeServer",
        "local.SonyCameraServer",
        "local.FeedbackServer",
        "local.VersionServer",
        "local.HuaweiTvServer",
        "local.SceneServer",
    };

    private static final Map<String, HttpHandler> HOSTS = new TreeMap<String, HttpHandler>(String.CASE_INSENSITIVE_ORDER);
    private static File sDataDir;
    private static String sAddress;

    private Servers() {
    }

    /** Registers the handler of one host name (the name as the code's URLs give it). */
    public static synchronized void host(String name, HttpHandler handler) {
        HOSTS.put(name, handler);
    }

    /** Where a server keeps its state for this run. */
    public static File dataDir(String server) {
        File dir = new File(sDataDir, server);
        dir.mkdirs();
        return dir;
    }

    /** The loopback address that this run's host names point at (for device stand-ins). */
    public static String address() {
        return sAddress;
    }

    public static void main(String[] args) throws Exception {
        sAddress = args[0];
        sDataDir = new File(args[1]);
        sDataDir.mkdirs();
        for (String part : PARTS) {
            try {
                Class.forName(part).getMethod("register").invoke(null);
            } catch (ClassNotFoundException e) {
                System.err.println("local servers: no " + part + " in this build");
            }
        }
        InetAddress addr = InetAddress.getByName(sAddress);
        HttpHandler dispatch = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    String host = ex.getRequestHeaders().getFirst("Host");
                    if (host == null) {
                        host = "";
                    }
                    int colon = host.indexOf(':');
                    HttpHandler h = HOSTS.get(colon >= 0 ? host.substring(0, colon) : host);
                    if (h == null) {
                        Http.send(ex, 404, "text/plain", ("no server for " + host).getBytes("UTF-8"));
                    } else {
                        h.handle(ex);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    try {
                        Http.send(ex, 500, "text/plain", String.valueOf(t).getBytes("UTF-8"));
                    } catch (Exception ignored) {
                        // the client has gone
                    }
                } finally {
                    ex.close();
                }
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
        http.createContext("/", dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        PrintWriter hosts = new PrintWriter(new File(sDataDir, "hosts"), "UTF-8");
        hosts.println("127.0.0.1 localhost");
        for (String name : HOSTS.keySet()) {
            hosts.println(sAddress + " " + name);
        }
        hosts.close();
        System.out.println("READY");
        System.out.flush();
        InputStream in = System.in;
        while (in.read() >= 0) {
            // runs until the run that started it ends
        }
        System.exit(0);
    }

    /** A key of this run's own, for every registered name; the run trusts it through keystore.p12. */
    private static SSLContext tls() throws Exception {
        File ks = new File(sDataDir, "keystore.p12");
        StringBuilder san = new StringBuilder("SAN=ip:" + sAddress);
        for (String name : HOSTS.keySet()) {
            san.append(",dns:").append(name);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-keypass", "changeit", "-alias", "local", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=local", "-ext", san.toString())
                .redirectErrorStream(true).start();
        p.getInputStream().transferTo(System.err);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(ks);
        store.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
