/*
 * The first call of start() picks a random loopback address, launches local.Servers as a child JVM
 * on the same class path with that address and a fresh temp folder, and waits for the child to
 * print READY. It then copies the child's hosts file over the JVM's hosts file and makes the
 * child's keystore the default trust for TLS. The system property local.servers.address marks that
 * this is done, and later calls return it.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stand-in servers of stubs/servers (local.Servers) in a process of their own, on a
 * loopback address of this run's own, and points the code's host names at it: the JVM's
 * jdk.net.hosts.file (set by the pom and the start command) gets the servers' host list, and the
 * run trusts the servers' key. Once per JVM; the process ends with the JVM.
 */
public final class LocalServers {

    private LocalServers() {
    }

    /**
     * Synchronized, so two threads cannot both pass the check below and start two server
     * processes.
     */
    public static synchronized String start() {
        // This property is set only after every step has succeeded, so a start that throws leaves
        // it unset and the next call tries again.
        String running = System.getProperty("local.servers.address");
        if (running != null) {
            return running;
        }
        try {
            Random r = new Random();
            String address = "127." + (10 + r.nextInt(240)) + "." + r.nextInt(250) + "." + (1 + r.nextInt(250));
            File dir = Files.createTempDirectory("local-servers").toFile();
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            final Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    "local.Servers", address, dir.getPath())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    p.destroy();
                }
            });
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            // Lines the child prints before READY are echoed to this run's output. If its output
            // ends without READY, line is null.
            while ((line = out.readLine()) != null && !line.equals("READY")) {
                System.out.println(line);
            }
            if (line == null) {
                throw new IllegalStateException("local servers did not start");
            }
            String hosts = System.getProperty("jdk.net.hosts.file");
            if (hosts != null) {
                // Replaces the hosts file that the JVM resolves names from, so the code's host
                // names lead to the chosen address.
                Files.copy(new File(dir, "hosts").toPath(), new File(hosts).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            File ks = new File(dir, "keystore.p12");
            // These properties cover code that builds its own default trust managers. The default
            // SSLContext and the HttpsURLConnection socket factory below are built from the same
            // store.
            System.setProperty("javax.net.ssl.trustStore", ks.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore store = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(ks);
            store.load(in, "changeit".toCharArray());
            in.close();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(ctx);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            // Set last, as the marker that the servers are up and trusted.
            System.setProperty("local.servers.address", address);
            System.setProperty("local.servers.dir", dir.getPath());
            return address;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
