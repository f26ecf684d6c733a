/*
 * Stand-in: the TV that a phone signs in to the user's account (a device, not rebuilt), with a socket
 * of its own on the run's loopback address (Servers.address()). It shows its sign-in QR code as the
 * text "huaweitv-" + the hex of its AES-encrypted JSON {serverUrl, port, ssid} (the key is made from
 * the app's placeholder key with SHA1PRNG, as the app's DesUtils makes it), written to qr.txt in its
 * data dir for the run to draw. Frames on its socket are (int length with the 8 header bytes, int
 * action, JSON): action 1000 tells the phone's side of the sign-in (authorize 1 started, 3 cancelled),
 * action 1100 brings the token; the TV keeps every frame in frames.txt and answers a token with
 * action 1200 {"authorize": "2"} (signed in) or "0" (no token).
 */
package local;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public final class HuaweiTvServer {

    /** The TV's own Wi-Fi network, which the phone must be on. */
    public static final String SSID = "HUAWEI-TV-5G";
    static final String KEY = "YOUR_DES_KEY";

    private static File sDir;

    private HuaweiTvServer() {
    }

    public static void register() throws Exception {
        sDir = Servers.dataDir("huaweitv");
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName(Servers.address()));
        JsonObject qr = new JsonObject();
        qr.addProperty("serverUrl", Servers.address());
        qr.addProperty("port", String.valueOf(server.getLocalPort()));
        qr.addProperty("ssid", SSID);
        PrintWriter out = new PrintWriter(new File(sDir, "qr.txt"), "UTF-8");
        out.print("huaweitv-" + encrypt(qr.toString()));
        out.close();
        Thread accept = new Thread("huawei tv") {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket phone = server.accept();
                        new Thread("huawei tv phone") {
                            @Override
                            public void run() {
                                serve(phone);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    private static void serve(Socket phone) {
        try {
            DataInputStream in = new DataInputStream(phone.getInputStream());
            DataOutputStream out = new DataOutputStream(phone.getOutputStream());
            while (true) {
                int length = in.readInt();
                int action = in.readInt();
                byte[] body = new byte[length - 8];
                in.readFully(body);
                String json = new String(body, StandardCharsets.UTF_8);
                Files.write(new File(sDir, "frames.txt").toPath(),
                        (action + " " + json + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                JsonObject frame = JsonParser.parseString(json).getAsJsonObject();
                if (action == 1100) {
                    boolean signedIn = frame.has("token") && !frame.get("token").isJsonNull()
                            && !frame.get("token").getAsString().isEmpty();
                    byte[] answer = ("{\"authorize\":\"" + (signedIn ? 2 : 0) + "\"}").getBytes(StandardCharsets.UTF_8);
                    out.writeInt(8 + answer.length);
                    out.writeInt(1200);
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // the phone closed the connection
        } finally {
            try {
                phone.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** AES with the key that SHA1PRNG seeded with the placeholder key gives, as hex. */
    static String encrypt(String text) throws Exception {
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(KEY.getBytes());
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128, sr);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, kgen.generateKey());
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
