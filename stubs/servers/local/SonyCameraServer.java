/*
 * Stand-in: the Wi-Fi lens camera that the remote-camera mode drives, as a device on this machine
 * (the camera itself can't be had here), and the store's coupon switch that its guide asks for.
 * The camera has sockets of its own on the run's loopback address (Servers.address()). It answers
 * SSDP M-SEARCHes for its Web API service (ST urn:schemas-sony-com:service:ScalarWebAPI:1, on the
 * SSDP group joined on the loopback interface) with the LOCATION of its UPnP device description
 * while a phone is on its Wi-Fi (SSID, joined with PASSWORD): the phone's radio (the host's
 * host.DeviceWifiShadow) finds this network and marks the join with the file "joined" in the
 * camera's data dir, so the cameras of other runs on this machine stay silent.
 * It serves that description (friendly name, the "camera" service and its action list URL),
 * answers the JSON-RPC calls the app makes at <action list URL>/camera with real state (rec mode,
 * shoot mode, zoom, F-number, focus mode, still size, touch AF, live view, camera status) and
 * getEvent's positional result (long polling waits for the next change, at most 10 s), streams
 * live view in the camera's frame format (8-byte common header, 128-byte payload header with start
 * code 24 35 68 79, JPEG size and padding size, then the JPEG) with JPEG frames it draws from its
 * state, and serves each picture that actTakePicture takes as a JPEG (kept under its data dir).
 */
package local;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class SonyCameraServer {

    /** The store host whose switcher tells the guide whether to show the coupon. */
    static final String STORE_HOST = "store.photo-vendor.example";
    /** The store's coupon switches by resource id (1 on, 0 off): the 2014 promotion is over. */
    static final Map<String, Integer> COUPONS = Collections.singletonMap("android_sony_activity_coupon_201409", 0);

    static final String SEARCH_TARGET = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    static final String FRIENDLY_NAME = "DSC-QX10";
    /** The camera's Wi-Fi, as its label gives it: the network's name and its WPA2 password. */
    public static final String SSID = "DIRECT-xK8c:DSC-QX10";
    public static final String PASSWORD = "12345678";

    private static final List<String> API_BEFORE_REC = Arrays.asList(
            "getAvailableApiList", "getApplicationInfo", "getEvent", "startRecMode", "stopRecMode");
    private static final List<String> API_IN_REC = Arrays.asList(
            "getAvailableApiList", "getApplicationInfo", "getEvent", "startRecMode", "stopRecMode",
            "getShootMode", "setShootMode", "actTakePicture", "startLiveview", "stopLiveview",
            "actZoom", "setFNumber", "setFocusMode", "setStillSize", "setTouchAFPosition",
            "cancelTouchAFPosition");
    private static final List<String> SHOOT_MODES = Collections.singletonList("still");
    private static final List<String> F_NUMBERS = Arrays.asList("3.3", "4.0", "4.5", "5.6", "6.3", "8.0");
    private static final List<String> FOCUS_MODES = Arrays.asList("AF-S", "MF");
    private static final List<String> STILL_SIZES = Arrays.asList("4:3 18M", "16:9 13M", "4:3 5M");
    private static final long LONG_POLL_MILLIS = 10000;
    private static final int ZOOM_STEP = 10;

    // ---- the camera's state (guarded by the class lock) ----
    private static String sBase;
    private static File sDir;
    private static int sVersion;
    /** The state's version that the last getEvent answer told. */
    private static int sReportedVersion;
    /** When the state last changed (ms). */
    private static long sChangedAt;
    private static boolean sRecMode;
    private static String sCameraStatus = "IDLE";
    private static String sShootMode = "still";
    private static int sZoom;
    private static int sZoomDirection;
    private static String sFNumber = "4.0";
    private static String sFocusMode = "AF-S";
    private static String sStillSize = "4:3 18M";
    private static boolean sTouchAF;
    private static boolean sLiveview;
    private static int sPictures;

    private SonyCameraServer() {
    }

    public static void register() throws IOException {
        Servers.host(STORE_HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                coupon(ex);
            }
        });
        startCamera();
    }

    // ---- the store's coupon switch ----

    private static void coupon(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/v1/store/switcher")) {
            Http.send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = Http.params(ex);
        String ids = p.get("resourceIds");
        JsonObject reply = new JsonObject();
        if (!"POST".equals(ex.getRequestMethod()) || ids == null || ids.isEmpty() || p.get("appkey") == null) {
            reply.addProperty("status", 400);
            reply.addProperty("message", "resourceIds and appkey are needed (POST)");
        } else {
            JsonObject data = new JsonObject();
            for (String id : ids.split(",")) {
                if (COUPONS.containsKey(id.trim())) {
                    data.addProperty(id.trim(), COUPONS.get(id.trim()));
                }
            }
            reply.addProperty("status", 200);
            reply.addProperty("message", "ok");
            reply.add("data", data);
        }
        Http.json(ex, reply.toString());
    }

    // ---- the camera ----

    private static void startCamera() throws IOException {
        String address = Servers.address();
        sDir = Servers.dataDir("sonycamera");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 0), 20);
        sBase = "http://" + address + ":" + http.getAddress().getPort();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    String path = ex.getRequestURI().getPath();
                    if (path.equals("/dd.xml")) {
                        Http.send(ex, 200, "text/xml; charset=utf-8", description().getBytes(StandardCharsets.UTF_8));
                    } else if (path.equals("/sony/camera")) {
                        Http.json(ex, rpc(new String(Http.bytes(ex), StandardCharsets.UTF_8)));
                    } else if (path.equals("/liveview/stream")) {
                        liveview(ex);
                    } else if (path.startsWith("/postview/")) {
                        File f = new File(sDir, path.substring("/postview/".length()));
                        if (f.getName().matches("pict\\d+\\.JPG") && f.isFile()) {
                            Http.send(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
                        } else {
                            Http.send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                        }
                    } else {
                        Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                } catch (Throwable t) {
                    // the client went away (live view ends so)
                } finally {
                    ex.close();
                }
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        Thread zoom = new Thread("camera zoom") {
            @Override
            public void run() {
                zoomMotor();
            }
        };
        zoom.setDaemon(true);
        zoom.start();

        Thread ssdp = new Thread("camera ssdp") {
            @Override
            public void run() {
                try {
                    ssdp();
                } catch (IOException e) {
                    System.err.println("camera: no SSDP on the loopback interface: " + e);
                }
            }
        };
        ssdp.setDaemon(true);
        ssdp.start();
    }

    /** Answers M-SEARCHes for the Web API service (or ssdp:all) that reach the SSDP group on loopback. */
    private static void ssdp() throws IOException {
        NetworkInterface loopback = null;
        for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
            NetworkInterface ni = e.nextElement();
            if (ni.isLoopback() && ni.isUp()) {
                loopback = ni;
            }
        }
        if (loopback == null) {
            throw new IOException("no loopback interface");
        }
        MulticastSocket socket = new MulticastSocket(1900);
        socket.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 1900), loopback);
        DatagramSocket answer = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(Servers.address()), 0));
        byte[] buf = new byte[4096];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            if (!text.startsWith("M-SEARCH")) {
                continue;
            }
            String st = null;
            for (String line : text.split("\r?\n")) {
                if (line.toUpperCase().startsWith("ST:")) {
                    st = line.substring(3).trim();
                }
            }
            if (!SEARCH_TARGET.equals(st) && !"ssdp:all".equals(st) || !new File(sDir, "joined").exists()) {
                continue;
            }
            String reply = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: " + sBase + "/dd.xml\r\n"
                    + "SERVER: Stand-in/1.0 UPnP/1.0 Camera/1.0\r\n"
                    + "ST: " + SEARCH_TARGET + "\r\n"
                    + "USN: uuid:00000000-0000-1010-8000-standin0001::" + SEARCH_TARGET + "\r\n"
                    + "\r\n";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            answer.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
        }
    }

    private static String description() {
        return "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "  <specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + "  <device>\n"
                + "    <deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>\n"
                + "    <friendlyName>" + FRIENDLY_NAME + "</friendlyName>\n"
                + "    <manufacturer>Stand-in</manufacturer>\n"
                + "    <modelName>" + FRIENDLY_NAME + "</modelName>\n"
                + "    <UDN>uuid:00000000-0000-1010-8000-standin0001</UDN>\n"
                + "    <av:X_ScalarWebAPI_DeviceInfo xmlns:av=\"urn:schemas-sony-com:av\">\n"
                + "      <av:X_ScalarWebAPI_Version>1.0</av:X_ScalarWebAPI_Version>\n"
                + "      <av:X_ScalarWebAPI_ServiceList>\n"
                + "        <av:X_ScalarWebAPI_Service>\n"
                + "          <av:X_ScalarWebAPI_ServiceType>camera</av:X_ScalarWebAPI_ServiceType>\n"
                + "          <av:X_ScalarWebAPI_ActionList_URL>" + sBase + "/sony</av:X_ScalarWebAPI_ActionList_URL>\n"
                + "        </av:X_ScalarWebAPI_Service>\n"
                + "      </av:X_ScalarWebAPI_ServiceList>\n"
                + "    </av:X_ScalarWebAPI_DeviceInfo>\n"
                + "  </device>\n"
                + "</root>\n";
    }

    // ---- JSON-RPC ----

    private static String rpc(String body) throws InterruptedException {
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(0, 1, "Any");
        }
        int id = request.has("id") ? request.get("id").getAsInt() : 0;
        String method = request.has("method") ? request.get("method").getAsString() : "";
        JsonArray params = request.has("params") ? request.getAsJsonArray("params") : new JsonArray();
        if (method.equals("getEvent")) {
            boolean longPolling = params.size() > 0 && params.get(0).getAsBoolean();
            return result(id, event(longPolling));
        }
        if (method.equals("actTakePicture")) {
            return takePicture(id);
        }
        synchronized (SonyCameraServer.class) {
            List<String> apis = sRecMode ? API_IN_REC : API_BEFORE_REC;
            if (!apis.contains(method)) {
                return error(id, 12, "No Such Method");
            }
            if (method.equals("getAvailableApiList")) {
                return result(id, array(new Gson().toJsonTree(apis)));
            } else if (method.equals("getApplicationInfo")) {
                return result(id, array("Smart Remote Control", "2.1.4"));
            } else if (method.equals("startRecMode")) {
                sRecMode = true;
                changed();
                return result(id, array(0));
            } else if (method.equals("stopRecMode")) {
                sRecMode = false;
                sLiveview = false;
                changed();
                return result(id, array(0));
            } else if (method.equals("getShootMode")) {
                return result(id, array(sShootMode));
            } else if (method.equals("setShootMode")) {
                return set(id, params, SHOOT_MODES, "shoot");
            } else if (method.equals("setFNumber")) {
                return set(id, params, F_NUMBERS, "fnumber");
            } else if (method.equals("setFocusMode")) {
                return set(id, params, FOCUS_MODES, "focus");
            } else if (method.equals("setStillSize")) {
                if (params.size() != 2 || !STILL_SIZES.contains(params.get(0).getAsString() + " " + params.get(1).getAsString())) {
                    return error(id, 3, "Illegal Argument");
                }
                sStillSize = params.get(0).getAsString() + " " + params.get(1).getAsString();
                changed();
                return result(id, array(0));
            } else if (method.equals("actZoom")) {
                return zoom(id, params);
            } else if (method.equals("setTouchAFPosition")) {
                if (params.size() != 2 || !percent(params.get(0)) || !percent(params.get(1))) {
                    return error(id, 3, "Illegal Argument");
                }
                if (!"AF-S".equals(sFocusMode)) {
                    return error(id, 1, "Not Available Now");
                }
                sTouchAF = true;
                changed();
                JsonObject af = new JsonObject();
                af.addProperty("AFResult", true);
                af.addProperty("AFType", "Touch");
                return result(id, array(0, af));
            } else if (method.equals("cancelTouchAFPosition")) {
                sTouchAF = false;
                changed();
                return result(id, array(0));
            } else if (method.equals("startLiveview")) {
                sLiveview = true;
                changed();
                return result(id, array(sBase + "/liveview/stream"));
            } else if (method.equals("stopLiveview")) {
                sLiveview = false;
                changed();
                return result(id, array(0));
            }
            return error(id, 12, "No Such Method");
        }
    }

    private static boolean percent(JsonElement e) {
        try {
            double v = e.getAsDouble();
            return v >= 0 && v <= 100;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /** One of the candidates, or an Illegal Argument error. Call with the class lock held. */
    private static String set(int id, JsonArray params, List<String> candidates, String what) {
        if (params.size() != 1 || !candidates.contains(params.get(0).getAsString())) {
            return error(id, 3, "Illegal Argument");
        }
        String value = params.get(0).getAsString();
        if (what.equals("shoot")) {
            sShootMode = value;
        } else if (what.equals("fnumber")) {
            sFNumber = value;
        } else {
            sFocusMode = value;
            sTouchAF = false;
        }
        changed();
        return result(id, array(0));
    }

    /** "1shot" moves one step; "start" moves on until "stop" or an end. Call with the class lock held. */
    private static String zoom(int id, JsonArray params) {
        if (params.size() != 2) {
            return error(id, 3, "Illegal Argument");
        }
        String direction = params.get(0).getAsString();
        String movement = params.get(1).getAsString();
        int sign = direction.equals("in") ? 1 : direction.equals("out") ? -1 : 0;
        if (sign == 0) {
            return error(id, 3, "Illegal Argument");
        }
        if (movement.equals("1shot")) {
            sZoomDirection = 0;
            moveZoom(sign * ZOOM_STEP);
        } else if (movement.equals("start")) {
            sZoomDirection = sign;
            SonyCameraServer.class.notifyAll();
        } else if (movement.equals("stop")) {
            sZoomDirection = 0;
        } else {
            return error(id, 3, "Illegal Argument");
        }
        return result(id, array(0));
    }

    private static void moveZoom(int delta) {
        int zoom = Math.max(0, Math.min(100, sZoom + delta));
        if (zoom != sZoom) {
            sZoom = zoom;
            changed();
        }
        if (zoom == 0 || zoom == 100) {
            sZoomDirection = 0;
        }
    }

    /** Moves the zoom while a "start" holds, a step each 200 ms. */
    private static void zoomMotor() {
        synchronized (SonyCameraServer.class) {
            while (true) {
                try {
                    if (sZoomDirection == 0) {
                        SonyCameraServer.class.wait();
                    } else {
                        SonyCameraServer.class.wait(200);
                        if (sZoomDirection != 0) {
                            moveZoom(sZoomDirection * ZOOM_STEP / 2);
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Takes a picture: the status goes to StillCapturing, the picture is made, then back to IDLE. */
    private static String takePicture(int id) throws InterruptedException {
        int number;
        synchronized (SonyCameraServer.class) {
            if (!sRecMode) {
                return error(id, 12, "No Such Method");
            }
            if (!"IDLE".equals(sCameraStatus) || !"still".equals(sShootMode)) {
                return error(id, 1, "Not Available Now");
            }
            sCameraStatus = "StillCapturing";
            changed();
            number = ++sPictures;
        }
        // the exposure, long enough for the app's event poll to see the status
        Thread.sleep(500);
        String name = String.format("pict%04d.JPG", number);
        try {
            Files.write(new File(sDir, name).toPath(), picture(1280, 960));
        } catch (IOException e) {
            synchronized (SonyCameraServer.class) {
                sCameraStatus = "IDLE";
                changed();
            }
            return error(id, 1, "Not Available Now");
        }
        synchronized (SonyCameraServer.class) {
            sCameraStatus = "IDLE";
            changed();
        }
        return result(id, array(array(sBase + "/postview/" + name)));
    }

    private static void changed() {
        sVersion++;
        sChangedAt = System.currentTimeMillis();
        SonyCameraServer.class.notifyAll();
    }

    /** getEvent's result: every slot at its index, unused ones null. */
    private static JsonArray event(boolean longPolling) throws InterruptedException {
        synchronized (SonyCameraServer.class) {
            if (longPolling) {
                // a change not yet told in an answer is told at once (the app polls again only
                // after it read the last answer: a capture's status comes and goes meanwhile);
                // else the poll waits for the next change, and every poll that waits is answered
                // then (more than one may wait). While a picture is taken and for half a second
                // after a change, every poll is answered within 50 ms, as the answer that told the
                // change may have gone to another poll (another screen's, or one left running).
                int seen = sReportedVersion;
                boolean recent = "StillCapturing".equals(sCameraStatus) || System.currentTimeMillis() - sChangedAt < 500;
                long end = System.currentTimeMillis() + (recent ? 50 : LONG_POLL_MILLIS);
                while (sVersion == seen && System.currentTimeMillis() < end) {
                    SonyCameraServer.class.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
            sReportedVersion = sVersion;
            JsonArray slots = new JsonArray();
            for (int i = 0; i < 36; i++) {
                slots.add((JsonElement) null);
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", "availableApiList");
            o.add("names", new Gson().toJsonTree(sRecMode ? API_IN_REC : API_BEFORE_REC));
            slots.set(0, o);
            o = new JsonObject();
            o.addProperty("type", "cameraStatus");
            o.addProperty("cameraStatus", sRecMode ? sCameraStatus : "NotReady");
            slots.set(1, o);
            o = new JsonObject();
            o.addProperty("type", "zoomInformation");
            o.addProperty("zoomPosition", sZoom);
            o.addProperty("zoomNumberBox", 1);
            o.addProperty("zoomIndexCurrentBox", 0);
            o.addProperty("zoomPositionCurrentBox", sZoom);
            slots.set(2, o);
            o = new JsonObject();
            o.addProperty("type", "liveviewStatus");
            o.addProperty("liveviewStatus", sLiveview);
            slots.set(3, o);
            o = new JsonObject();
            o.addProperty("type", "liveviewOrientation");
            o.addProperty("liveviewOrientation", "0");
            slots.set(4, o);
            int colon = sStillSize.indexOf(' ');
            o = new JsonObject();
            o.addProperty("type", "stillSize");
            o.addProperty("checkAvailability", true);
            o.addProperty("currentAspect", sStillSize.substring(0, colon));
            o.addProperty("currentSize", sStillSize.substring(colon + 1));
            slots.set(14, o);
            o = new JsonObject();
            o.addProperty("type", "shootMode");
            o.addProperty("currentShootMode", sShootMode);
            o.add("shootModeCandidates", new Gson().toJsonTree(SHOOT_MODES));
            slots.set(21, o);
            o = new JsonObject();
            o.addProperty("type", "fNumber");
            o.addProperty("currentFNumber", sFNumber);
            o.add("fNumberCandidates", new Gson().toJsonTree(F_NUMBERS));
            slots.set(27, o);
            o = new JsonObject();
            o.addProperty("type", "focusMode");
            o.addProperty("currentFocusMode", sFocusMode);
            o.add("focusModeCandidates", new Gson().toJsonTree(FOCUS_MODES));
            slots.set(28, o);
            o = new JsonObject();
            o.addProperty("type", "touchAFPosition");
            o.addProperty("currentSet", sTouchAF);
            o.add("currentTouchCoordinates", new JsonArray());
            slots.set(34, o);
            return slots;
        }
    }

    private static JsonArray array(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) {
                a.add((JsonElement) v);
            } else if (v instanceof Number) {
                a.add((Number) v);
            } else {
                a.add(String.valueOf(v));
            }
        }
        return a;
    }

    private static String result(int id, JsonArray result) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        o.addProperty("id", id);
        return new Gson().newBuilder().serializeNulls().create().toJson(o);
    }

    private static String error(int id, int code, String message) {
        JsonObject o = new JsonObject();
        o.add("error", array(code, message));
        o.addProperty("id", id);
        return o.toString();
    }

    // ---- live view and pictures ----

    /** The stream: frames of the camera's state, about ten a second, while live view is on. */
    private static void liveview(HttpExchange ex) throws IOException, InterruptedException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        int sequence = 0;
        while (true) {
            synchronized (SonyCameraServer.class) {
                if (!sLiveview) {
                    break;
                }
            }
            byte[] jpeg = picture(320, 240);
            byte[] common = new byte[8];
            common[0] = (byte) 0xFF;
            common[1] = 0x01;
            common[2] = (byte) (sequence >> 8);
            common[3] = (byte) sequence;
            int time = (int) System.currentTimeMillis();
            common[4] = (byte) (time >> 24);
            common[5] = (byte) (time >> 16);
            common[6] = (byte) (time >> 8);
            common[7] = (byte) time;
            byte[] header = new byte[128];
            header[0] = 0x24;
            header[1] = 0x35;
            header[2] = 0x68;
            header[3] = 0x79;
            header[4] = (byte) (jpeg.length >> 16);
            header[5] = (byte) (jpeg.length >> 8);
            header[6] = (byte) jpeg.length;
            int padding = 4;
            header[7] = (byte) padding;
            out.write(common);
            out.write(header);
            out.write(jpeg);
            out.write(new byte[padding]);
            out.flush();
            sequence = (sequence + 1) & 0xFFFF;
            Thread.sleep(100);
        }
        out.close();
    }

    /** A view of the scene as the lens sees it: the nearer the zoom, the larger the subject. */
    private static byte[] picture(int width, int height) throws IOException {
        int zoom;
        int f;
        synchronized (SonyCameraServer.class) {
            zoom = sZoom;
            f = F_NUMBERS.indexOf(sFNumber);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // a brighter sky for a wider aperture
        int sky = 230 - 20 * Math.max(0, f);
        g.setColor(new Color(sky / 2, sky * 3 / 4, sky));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(60, 140, 60));
        g.fillRect(0, height * 2 / 3, width, height / 3);
        int size = height / 4 + (height / 2) * zoom / 100;
        g.setColor(new Color(230, 120, 30));
        g.fillOval((width - size) / 2, (height - size) / 2, size, size);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }
}
