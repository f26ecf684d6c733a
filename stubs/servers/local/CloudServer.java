/*
 * Stand-in: the cloud album's servers. The upload API (Config.ACTIVE_SERVER_ADDRESS,
 * cloudapi.example, and its fallback api.example): the day check list, the put URL and the
 * multipart upload it points to, the error log. The album API (AlbumConstants.HOST,
 * cloud.photoapp.example): the timeline in pages, the photos new since a time, the photo groups,
 * delete. The image host (images.example, over https only): a photo by its key, whole or as
 * "?imageView/1/w/W/h/H" (square crop) or "?imageView/2/w/W" (width) copies. It keeps each
 * user's photos under Servers.dataDir("cloud"). A user is the account server's: user id and
 * token must name a live login there (420 for an unknown user, 422 for a token that is not the
 * current one).
 */
package local;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * One synchronized handler answers all four hosts. The Host header, with its port stripped, picks
 * the image host, whose keys name files in the images folder; for the other hosts the path picks a
 * JSON call, with query, form and multipart fields merged into one parameter map. All photos of
 * all users sit in one in-memory State loaded from cloud.json, and each upload, error log or
 * delete rewrites that file whole. An upload whose user and upper-cased crc32 match a stored photo
 * stores nothing and answers with that photo's id; a new photo gets the next number as its id and
 * a random 24-hex-digit key. The timeline, new-photos and group calls all start from own(), the
 * user's photos newest taken first, and split them into days with days(), which keeps that order.
 * Each call's login check rereads the account server's accounts.json, so a login or logout there
 * counts from the next call.
 */
public final class CloudServer implements HttpHandler {

    static final int PAGE_SIZE = 30;
    static final String UPLOAD_URL = "https://cloudapi.example/upload";

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * One uploaded photo: sp is when it was taken (ms), the timeline's order and page link; date
     * its taken day (yyyy-MM-dd); uploaded when it came.
     */
    static final class Photo {
        String userId;
        String id;
        String key;
        String crc32;
        int w;
        int h;
        boolean hasAudio;
        int avgColor = -1;
        long sp;
        long uploaded;
        String date;
        String week;
        String model;
        String effect;
    }

    static final class State {
        long nextId = 1;
        List<Photo> photos = new ArrayList<Photo>();
        List<String> errorLogs = new ArrayList<String>();
    }

    private final File mImages;
    private final File mFile;
    private final SecureRandom mRandom = new SecureRandom();
    private State mState;

    CloudServer(File dir) throws IOException {
        mImages = new File(dir, "images");
        mImages.mkdirs();
        mFile = new File(dir, "cloud.json");
        mState = mFile.exists()
                ? GSON.fromJson(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8), State.class)
                : new State();
    }

    public static void register() throws IOException {
        CloudServer server = new CloudServer(Servers.dataDir("cloud"));
        Servers.host("cloudapi.example", server);
        Servers.host("api.example", server);
        Servers.host("cloud.photoapp.example", server);
        Servers.host("images.example", server);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":.*", "");
        String path = ex.getRequestURI().getPath();
        if (host.equalsIgnoreCase("images.example")) {
            if (!(ex instanceof HttpsExchange)) {
                Http.send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            image(ex, path.substring(1), ex.getRequestURI().getRawQuery());
            return;
        }
        if (path.equals("/upload")) {
            Http.json(ex, GSON.toJson(upload(Http.multipart(ex))));
            return;
        }
        Map<String, String> p = Http.params(ex);
        if ("multipart/form-data".equals(type(ex))) {
            for (Map.Entry<String, byte[]> e : Http.multipart(ex).entrySet()) {
                p.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        Object answer;
        if (path.equals("/api/Sync/GetCheckList")) {
            answer = checkList(p);
        } else if (path.equals("/api/Sync/PutUrl")) {
            answer = putUrl(p);
        } else if (path.equals("/api/server/uploadErrorLog")) {
            mState.errorLogs.add(String.valueOf(p));
            save();
            answer = reply(200, "ok");
        } else if (path.equals("/v2/page/timeline") || path.equals("/v1/page/timeline")) {
            answer = timeline(p, false);
        } else if (path.equals("/v2/page/getNew")) {
            answer = timeline(p, true);
        } else if (path.equals("/group/getData")) {
            answer = groups(p);
        } else if (path.equals("/mobile/picture/delete")) {
            answer = delete(p);
        } else {
            Http.send(ex, 404, "text/plain", ("no such call " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Http.json(ex, GSON.toJson(answer));
    }

    private static String type(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        return type == null ? "" : type.replaceAll(";.*", "").trim();
    }

    // ---- upload API ----

    private Object checkList(Map<String, String> p) {
        Integer fault = authFault(p.get("user_id"), p.get("signature"));
        if (fault != null) {
            return reply(fault, "not logged in");
        }
        List<String> days = java.util.Arrays.asList(String.valueOf(p.get("day")).split(","));
        StringBuilder crc32s = new StringBuilder();
        for (Photo photo : mState.photos) {
            if (photo.userId.equals(p.get("user_id")) && days.contains(photo.date)) {
                crc32s.append(crc32s.length() > 0 ? "," : "").append(photo.crc32);
            }
        }
        Map<String, Object> m = reply(200, "ok");
        m.put("crc32_values", crc32s.toString());
        return m;
    }

    private Object putUrl(Map<String, String> p) throws IOException {
        Integer fault = authFault(p.get("user_id"), p.get("signature"));
        if (fault != null) {
            return reply(fault, "not logged in");
        }
        Map<String, Object> m = reply(200, "ok");
        m.put("tblName", "u" + p.get("user_id"));
        m.put("serTime", System.currentTimeMillis() / 1000);
        m.put("putURL", URLEncoder.encode(UPLOAD_URL, "UTF-8"));
        return m;
    }

    /** The parts: "action" (/rs-put/...), "params" (a url-encoded query) and "file". */
    private Object upload(Map<String, byte[]> parts) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (parts.get("params") != null) {
            Http.parse(new String(parts.get("params"), StandardCharsets.UTF_8), p);
        }
        byte[] file = parts.get("file");
        Integer fault = authFault(p.get("userid"), p.get("signature"));
        if (fault != null) {
            return reply(fault, "not logged in");
        }
        if (file == null || file.length == 0 || p.get("crc32") == null) {
            return reply(500, "no file");
        }
        String userId = p.get("userid");
        String crc32 = p.get("crc32").toUpperCase(Locale.ENGLISH);
        Photo photo = null;
        for (Photo old : mState.photos) {
            if (old.userId.equals(userId) && old.crc32.equals(crc32)) {
                photo = old;
            }
        }
        if (photo == null) {
            photo = new Photo();
            photo.userId = userId;
            photo.id = String.valueOf(mState.nextId++);
            photo.key = token();
            photo.crc32 = crc32;
            photo.w = parseInt(p.get("width"));
            photo.h = parseInt(p.get("height"));
            photo.hasAudio = "104".equals(p.get("type"));
            photo.avgColor = averageColor(file);
            photo.uploaded = System.currentTimeMillis();
            long taken = p.get("photoDateTime") != null ? Long.parseLong(p.get("photoDateTime")) : photo.uploaded;
            photo.sp = taken;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(taken);
            photo.date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(taken));
            photo.week = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
            photo.model = p.get("cameraModel");
            photo.effect = p.get("effect");
            Files.write(new File(mImages, photo.key).toPath(), file);
            mState.photos.add(photo);
            save();
        }
        Map<String, Object> m = reply(200, photo.id);
        m.put("picture_count", own(userId).size());
        m.put("album_count", days(own(userId)).size());
        return m;
    }

    // ---- album API ----

    /**
     * A page of the user's timeline, newest taken first: taken before "sp" (a page link), or, for
     * getNew, after "sp".
     */
    private Object timeline(Map<String, String> p, boolean newer) {
        Integer fault = authFault(p.get("userId"), p.get("localkey"));
        if (fault != null) {
            return reply(fault, "not logged in");
        }
        double sp = p.get("sp") == null || p.get("sp").isEmpty() ? -1 : Double.parseDouble(p.get("sp"));
        List<Photo> list = new ArrayList<Photo>();
        for (Photo photo : own(p.get("userId"))) {
            if (sp < 0 || (newer ? photo.sp / 1000.0 > sp : photo.sp / 1000.0 < sp)) {
                list.add(photo);
            }
        }
        int hasMore = 0;
        if (!newer && list.size() > PAGE_SIZE) {
            list = list.subList(0, PAGE_SIZE);
            hasMore = 1;
        }
        List<Map<String, Object>> albums = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Photo>> day : days(list).entrySet()) {
            Map<String, Object> album = new LinkedHashMap<String, Object>();
            album.put("date", day.getKey());
            album.put("week", day.getValue().get(0).week);
            List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
            for (Photo photo : day.getValue()) {
                Map<String, Object> pic = new LinkedHashMap<String, Object>();
                pic.put("key", photo.key);
                pic.put("id", photo.id);
                pic.put("w", photo.w);
                pic.put("h", photo.h);
                pic.put("hasAudio", photo.hasAudio);
                pic.put("avgColor", photo.avgColor);
                pic.put("crc32", photo.crc32);
                pic.put("sp", String.format(Locale.ENGLISH, "%.3f", photo.sp / 1000.0));
                pictures.add(pic);
            }
            album.put("pictures", pictures);
            albums.add(album);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("albums", albums);
        data.put("hasMore", hasMore);
        Map<String, Object> m = reply(200, "ok");
        m.put("data", data);
        return m;
    }

    /**
     * The user's groups: each month whose photos span two days or more, its photos' checksums
     * in timeline order. Sent whole when lastTime (seconds) is before the latest upload.
     */
    private Object groups(Map<String, String> p) {
        Integer fault = authFault(p.get("userId"), p.get("token"));
        if (fault != null) {
            return reply(fault, "not logged in");
        }
        List<Photo> photos = own(p.get("userId"));
        long newest = 0;
        for (Photo photo : photos) {
            newest = Math.max(newest, photo.uploaded / 1000);
        }
        long lastTime = parseLong(p.get("lastTime"));
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        if (newest > lastTime) {
            Map<String, List<Photo>> months = new TreeMap<String, List<Photo>>(Collections.reverseOrder());
            List<Photo> byDay = new ArrayList<Photo>(photos);
            Collections.sort(byDay, new Comparator<Photo>() {
                @Override
                public int compare(Photo a, Photo b) {
                    int c = b.date.compareTo(a.date);
                    return c != 0 ? c : Long.compare(b.sp, a.sp);
                }
            });
            for (Photo photo : byDay) {
                String month = photo.date.substring(0, 7);
                if (!months.containsKey(month)) months.put(month, new ArrayList<Photo>());
                months.get(month).add(photo);
            }
            for (Map.Entry<String, List<Photo>> month : months.entrySet()) {
                Map<String, List<Photo>> days = days(month.getValue());
                if (days.size() < 2) continue;
                StringBuilder crc32s = new StringBuilder();
                for (List<Photo> day : days.values()) {
                    for (Photo photo : day) crc32s.append(crc32s.length() > 0 ? "," : "").append(photo.crc32);
                }
                List<String> dates = new ArrayList<String>(days.keySet());
                Map<String, Object> g = new LinkedHashMap<String, Object>();
                g.put("id", p.get("userId") + "-" + month.getKey());
                g.put("name", month.getKey());
                g.put("beginDate", dates.get(dates.size() - 1));
                g.put("endDate", dates.get(0));
                g.put("crc32s", crc32s.toString());
                g.put("endTime", month.getValue().get(0).sp / 1000);
                groups.add(g);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("lastTime", String.valueOf(Math.max(newest, lastTime)));
        data.put("groups", groups);
        Map<String, Object> m = reply(200, "ok");
        m.put("data", data);
        return m;
    }

    private Object delete(Map<String, String> p) {
        Integer fault = authFault(p.get("userId"), p.get("localkey"));
        if (fault != null) {
            return reply(fault, "not logged in");
        }
        List<String> ids = java.util.Arrays.asList(String.valueOf(p.get("ids")).split(","));
        int removed = 0;
        for (java.util.Iterator<Photo> it = mState.photos.iterator(); it.hasNext(); ) {
            Photo photo = it.next();
            if (photo.userId.equals(p.get("userId")) && ids.contains(photo.id)) {
                it.remove();
                new File(mImages, photo.key).delete();
                removed++;
            }
        }
        if (removed == 0) {
            return reply(404, "no such photo");
        }
        save();
        return reply(200, "ok");
    }

    // ---- image host ----

    private void image(HttpExchange ex, String key, String query) throws IOException {
        File file = new File(mImages, key.replace("/", ""));
        if (key.isEmpty() || !file.isFile()) {
            Http.send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (query != null && query.startsWith("imageView/")) {
            body = resize(body, query.split("/"));
        }
        Http.send(ex, 200, "image/jpeg", body);
    }

    /** imageView/1/w/W/h/H: the centre square scaled to W x H; imageView/2/w/W: at most W wide. */
    private static byte[] resize(byte[] jpeg, String[] spec) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(jpeg));
        if (src == null || spec.length < 4) {
            return jpeg;
        }
        int w = parseInt(spec[3]);
        int sx = 0, sy = 0, sw = src.getWidth(), sh = src.getHeight();
        int dw, dh;
        if ("1".equals(spec[1])) {
            int side = Math.min(sw, sh);
            sx = (sw - side) / 2;
            sy = (sh - side) / 2;
            sw = sh = side;
            dw = w;
            dh = spec.length >= 6 ? parseInt(spec[5]) : w;
        } else {
            if (w <= 0 || w >= sw) {
                return jpeg;
            }
            dw = w;
            dh = Math.max(1, sh * w / sw);
        }
        BufferedImage out = new BufferedImage(Math.max(1, dw), Math.max(1, dh), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, out.getWidth(), out.getHeight(), sx, sy, sx + sw, sy + sh, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** The photo's mean colour as RGB; -1 when it can't be read. */
    private static int averageColor(byte[] jpeg) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
            if (img == null) return -1;
            long r = 0, g = 0, b = 0;
            int n = 0;
            int step = Math.max(1, Math.max(img.getWidth(), img.getHeight()) / 64);
            for (int y = 0; y < img.getHeight(); y += step) {
                for (int x = 0; x < img.getWidth(); x += step) {
                    int c = img.getRGB(x, y);
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
            }
            return (int) ((r / n) << 16 | (g / n) << 8 | (b / n));
        } catch (IOException e) {
            return -1;
        }
    }

    // ---- helpers ----

    /** The user's photos, newest taken first. */
    private List<Photo> own(String userId) {
        List<Photo> list = new ArrayList<Photo>();
        for (Photo photo : mState.photos) {
            if (photo.userId.equals(userId)) list.add(photo);
        }
        Collections.sort(list, new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                return Long.compare(b.sp, a.sp);
            }
        });
        return list;
    }

    /** The photos by taken day, in the list's order. */
    private static Map<String, List<Photo>> days(List<Photo> photos) {
        Map<String, List<Photo>> days = new LinkedHashMap<String, List<Photo>>();
        for (Photo photo : photos) {
            if (!days.containsKey(photo.date)) days.put(photo.date, new ArrayList<Photo>());
            days.get(photo.date).add(photo);
        }
        return days;
    }

    /**
     * null when the account server knows the user and the token is its current one; 420 for an
     * unknown user, 422 for another token.
     */
    static Integer authFault(String userId, String token) {
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            return 422;
        }
        File accounts = new File(Servers.dataDir("account"), "accounts.json");
        try {
            if (accounts.exists()) {
                JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(accounts.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : state.getAsJsonArray("accounts")) {
                    JsonObject a = e.getAsJsonObject();
                    if (userId.equals(a.get("userId").getAsString())) {
                        return token.equals(a.has("token") ? a.get("token").getAsString() : null) ? null : 422;
                    }
                }
            }
        } catch (IOException e) {
            return 500;
        }
        return 420;
    }

    private static Map<String, Object> reply(int status, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    private void save() {
        try {
            Files.write(mFile.toPath(), GSON.toJson(mState).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        byte[] b = new byte[12];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
