/*
 * Stand-in: the share servers of the app (com.renbenix.share). One small working replacement for
 *  - the dispatcher (share.photoapp.example): the share sites and the user's bound accounts,
 *    gzip + DES + Base64 as the app's share.util.DES reads them;
 *  - the auth host (shareauth.photoapp.example): binding a site account through the web page
 *    (login.json, answered by a redirect to the app's callback URL) or by single sign-on
 *    (addbinding.json), unbinding, the @friends lists and their search, following us;
 *  - the share host (shareupload.photoapp.example): posting a photo or cloud photos to the bound
 *    sites;
 *  - the cloud album's photo-wall links (cloudshare.photoapp.example), the sound photo upload
 *    (imgproc.example) and the share themes (theme.vendor-one.example).
 * The social sites themselves are not rebuilt: binding signs in with an account made up here (no
 * real account), whose friends list is made up with it. State lives in Servers.dataDir("share").
 */
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Each host name gets a Handler whose answer() result decides the reply: null gives 404, a
 * Redirect gives 302 with a Location header, a byte array is sent as image/jpeg, and any other
 * value is sent as HTML when its text starts with "<html>" and as JSON otherwise. State is kept in
 * JSON files that are read and rewritten whole through state and save; the static synchronized
 * methods and the synchronized blocks share the class lock. Binding keeps one account per user and
 * site, with a fresh token on each bind and 24 made-up friends (8 first names × 3 last names). A
 * token counts only while its bound time plus expire_in seconds (30 days by default) lies ahead,
 * so dispatch, friend lists and shares drop it after that.
 */
public final class ShareServer {

    /** The key of com.renbenix.share.util.DES. */
    private static final byte[] DES_KEY = {'p', 'g', 's', 'h', 'a', 'r', 'e', '8'};

    static final String DISPATCH_HOST = "share.photoapp.example";
    static final String AUTH = "http://shareauth.photoapp.example";
    static final String SHARE = "http://shareupload.photoapp.example";
    static final String WALL = "http://cloudshare.photoapp.example";
    static final String IMGPROC = "http://imgproc.example";
    static final String THEME = "http://theme.vendor-one.example";
    /** Where the bind page sends the user back to (the app's WebViewActivity.SUCCESS_URL). */
    static final String CALLBACK = "http://success.callback.html";

    private static final long ACCOUNT_SECONDS = 30L * 24 * 3600;

    private static final String[][] SITES = {
        {"sina", "Sina Weibo"}, {"qzone", "Qzone"}, {"qq", "Tencent Weibo"}, {"renren", "Renren"},
        {"facebook", "Facebook"}, {"twitter", "Twitter"}, {"flickr", "Flickr"},
    };
    private static final String[] FIRST = {"Ada", "Ben", "Chen", "Dora", "Eli", "Fang", "Gus", "Hana"};
    private static final String[] LAST = {"Li", "Park", "Wang"};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static File sDir;

    private ShareServer() {
    }

    public static void register() {
        sDir = Servers.dataDir("share");
        Servers.host(DISPATCH_HOST, new Handler() {
            @Override
            Object answer(String path, Map<String, String> p, HttpExchange ex) throws Exception {
                if (path.equals("/dispatcher.json") || path.equals("/v4/dispatcher.json")) {
                    return encrypt(dispatch(p.get("lang"), p.get("cuid")).toString());
                }
                return null;
            }
        });
        Servers.host(host(AUTH), new Handler() {
            @Override
            Object answer(String path, Map<String, String> p, HttpExchange ex) throws Exception {
                return auth(path, p, ex);
            }
        });
        Servers.host(host(SHARE), new Handler() {
            @Override
            Object answer(String path, Map<String, String> p, HttpExchange ex) throws Exception {
                if (path.equals("/share.json") || path.equals("/shareaudio.json")
                        || path.equals("/cloudshare.json") || path.equals("/cloudshareaudio.json")) {
                    return share(path, Http.multipart(ex));
                }
                return null;
            }
        });
        Servers.host(host(WALL), new Handler() {
            @Override
            Object answer(String path, Map<String, String> p, HttpExchange ex) throws Exception {
                if (path.equals("/mobile/share/getPhotoWallLinks")) {
                    return photoWall(p);
                }
                if (path.startsWith("/wall/")) {
                    JSONObject wall = state("walls").optJSONObject(path.substring(6));
                    return wall == null ? null : "<html><body><h1>" + wall.optString("title") + "</h1><p>"
                            + wall.optJSONArray("pids") + "</p></body></html>";
                }
                return null;
            }
        });
        Servers.host(host(IMGPROC), new Handler() {
            @Override
            Object answer(String path, Map<String, String> p, HttpExchange ex) throws Exception {
                if (path.equals("/audioImage/separate")) {
                    return soundPhoto(Http.multipart(ex));
                }
                if (path.startsWith("/view/")) {
                    return file("sound", path.substring(6));
                }
                return null;
            }
        });
        Servers.host(host(THEME), new Handler() {
            @Override
            Object answer(String path, Map<String, String> p, HttpExchange ex) throws Exception {
                if (path.equals("/Rest.ashx") && "style_get_latest".equals(p.get("method"))) {
                    return themes();
                }
                if (path.startsWith("/themes/")) {
                    return file("themes", path.substring(8));
                }
                return null;
            }
        });
    }

    /** Answers a request: JSON text, an HTML page, a file's bytes, a redirect; null is "not found". */
    private abstract static class Handler implements HttpHandler {
        abstract Object answer(String path, Map<String, String> params, HttpExchange ex) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Object answer;
            try {
                Map<String, String> params = new java.util.LinkedHashMap<String, String>();
                Http.parse(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    Http.parse(new String(Http.bytes(ex), StandardCharsets.UTF_8), params);
                }
                answer = answer(ex.getRequestURI().getPath(), params, ex);
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (answer == null) {
                Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Redirect) {
                ex.getResponseHeaders().set("Location", ((Redirect) answer).location);
                Http.send(ex, 302, "text/html", ("<a href=\"" + ((Redirect) answer).location + "\">back to the app</a>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                Http.send(ex, 200, "image/jpeg", (byte[]) answer);
            } else {
                String text = answer.toString();
                boolean html = text.startsWith("<html>");
                Http.send(ex, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static final class Redirect {
        final String location;

        Redirect(String location) {
            this.location = location;
        }
    }

    // ---- the dispatch ----

    private static JSONObject dispatch(String lang, String cuid) throws JSONException, IOException {
        String[] codes;
        if ("zh-CN".equals(lang)) {
            codes = new String[] {"sina", "qzone", "qq", "renren"};
        } else if ("zh-HK".equals(lang) || "zh-TW".equals(lang)) {
            codes = new String[] {"sina", "qzone", "facebook", "twitter"};
        } else {
            codes = new String[] {"facebook", "twitter", "flickr", "sina"};
        }
        JSONArray sites = new JSONArray();
        for (String code : codes) {
            JSONObject site = new JSONObject();
            site.put("site_code", code);
            site.put("site_name", siteName(code));
            site.put("atable", code.equals("sina") || code.equals("qq"));
            site.put("site_url", "http://" + DISPATCH_HOST + "/icon/" + code + ".png");
            if (code.equals("sina") || code.equals("qzone")) {
                JSONObject sso = new JSONObject();
                sso.put("app_key", "YOUR_" + code.toUpperCase(Locale.ENGLISH) + "_APP_KEY");
                sso.put("app_secret", "YOUR_" + code.toUpperCase(Locale.ENGLISH) + "_APP_SECRET");
                sso.put("redirect_url", AUTH + "/sso/" + code);
                site.put("ssoable", sso);
            }
            sites.put(site);
        }
        JSONArray bind = new JSONArray();
        synchronized (ShareServer.class) {
            JSONObject accounts = state("accounts").optJSONObject(cuid == null ? "" : cuid);
            for (String code : codes) {
                JSONObject account = accounts == null ? null : accounts.optJSONObject(code);
                if (account != null && remaining(account) > 0) {
                    bind.put(bindInfo(code, account));
                }
            }
        }
        JSONObject d = new JSONObject();
        d.put("auth", AUTH);
        d.put("share", SHARE);
        d.put("timespan", System.currentTimeMillis() / 1000);
        d.put("active_sites", sites);
        d.put("bind", bind);
        return d;
    }

    private static String siteName(String code) {
        for (String[] site : SITES) {
            if (site[0].equals(code)) {
                return site[1];
            }
        }
        return code;
    }

    /** gzip, then DES, then Base64: what the app's BindManager.encryptResult undoes. */
    private static String encrypt(String json) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(zipped);
        gz.write(json.getBytes(StandardCharsets.UTF_8));
        gz.close();
        return Base64.getEncoder().encodeToString(des(zipped.toByteArray()));
    }

    private static byte[] des(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
        return cipher.doFinal(data);
    }

    // ---- accounts ----

    private static Object auth(String path, Map<String, String> p, HttpExchange ex) throws Exception {
        String cuid = p.get("cuid");
        String site = p.get("site");
        if (path.equals("/login.json")) {
            if (cuid == null || cuid.isEmpty() || !known(site)) {
                return status(400, "a site and a user are needed");
            }
            JSONObject account = bind(cuid, site, null, ACCOUNT_SECONDS);
            if ("1".equals(p.get("focus_us"))) {
                follow(site, account.getString("uid"));
            }
            JSONObject info = bindInfo(site, account).put("status", 200).put("message", "ok");
            String value = Base64.getEncoder().encodeToString(des(info.toString().getBytes(StandardCharsets.UTF_8)));
            return new Redirect(CALLBACK + "?value=" + URLEncoder.encode(value, "UTF-8"));
        }
        if (path.equals("/addbinding.json")) {
            if (cuid == null || cuid.isEmpty() || !known(site)) {
                return status(400, "a site and a user are needed");
            }
            JSONObject sso;
            try {
                sso = new JSONObject(new String(decode(p.get("value")), StandardCharsets.UTF_8));
            } catch (RuntimeException | JSONException e) {
                return status(400, "the sign-on can't be read");
            }
            String token = sso.optString("access_token", "");
            String uid = sso.optString("uid", "");
            if (token.isEmpty() || uid.isEmpty()) {
                return status(401, "the sign-on has no account");
            }
            long seconds = sso.optLong("expires_in", ACCOUNT_SECONDS);
            JSONObject account = bind(cuid, site, uid, seconds > 0 ? seconds : ACCOUNT_SECONDS);
            if ("1".equals(p.get("f"))) {
                follow(site, uid);
            }
            return bindInfo(site, account).put("status", 200).put("message", "ok");
        }
        if (path.equals("/ca_loginout.json")) {
            synchronized (ShareServer.class) {
                JSONObject accounts = state("accounts");
                JSONObject mine = accounts.optJSONObject(cuid == null ? "" : cuid);
                JSONObject account = mine == null ? null : mine.optJSONObject(site);
                // the app reads the uid after clearing it, so it often sends "null": the user's
                // (cuid) binding of the site is what ends
                String uid = p.get("uid");
                if (account == null || (uid != null && !uid.isEmpty() && !uid.equals("null")
                        && !account.getString("uid").equals(uid))) {
                    return status(404, "no such binding");
                }
                mine.remove(site);
                save("accounts", accounts);
            }
            return status(200, "ok");
        }
        if (path.equals("/at.json") || path.equals("/atSuggest.json")) {
            String q = p.get("q");
            JSONArray sites = new JSONArray();
            for (JSONObject wanted : sites(p.get("sil"))) {
                String code = wanted.optString("site_code");
                JSONObject account = account(code, wanted.optString("uid"), wanted.optString("token"));
                JSONObject answer = new JSONObject().put("site_code", code);
                if (account == null) {
                    sites.put(answer.put("status", "401").put("message", "link this site again"));
                    continue;
                }
                JSONArray friends = new JSONArray();
                JSONArray all = account.getJSONArray("friends");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject f = all.getJSONObject(i);
                    if (q == null || f.getString("name").toLowerCase(Locale.ENGLISH).contains(q.toLowerCase(Locale.ENGLISH))) {
                        friends.put(f);
                    }
                }
                sites.put(answer.put("status", "200").put("friends", friends));
            }
            return new JSONObject().put("status", "200").put("sites", sites);
        }
        if (path.equals("/v4/focusc360.json")) {
            JSONArray list;
            try {
                list = new JSONArray(new String(decode(p.get("encode_site_info")), StandardCharsets.UTF_8));
            } catch (RuntimeException | JSONException e) {
                return status(400, "the sites can't be read");
            }
            int followed = 0;
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                if (account(s.optString("site_code"), s.optString("site_uid"), s.optString("site_token")) != null) {
                    follow(s.getString("site_code"), s.getString("site_uid"));
                    followed++;
                }
            }
            return status(200, "followed on " + followed + " sites");
        }
        return null;
    }

    private static boolean known(String site) {
        for (String[] s : SITES) {
            if (s[0].equals(site)) {
                return true;
            }
        }
        return false;
    }

    /** Binds the user's (cuid) account on a site, made up here: a new one, or the one it has. */
    private static synchronized JSONObject bind(String cuid, String site, String uid, long seconds) throws Exception {
        JSONObject accounts = state("accounts");
        JSONObject mine = accounts.optJSONObject(cuid);
        if (mine == null) {
            mine = new JSONObject();
            accounts.put(cuid, mine);
        }
        JSONObject account = mine.optJSONObject(site);
        if (account == null || (uid != null && !uid.equals(account.getString("uid")))) {
            if (uid == null) {
                uid = site + "-" + hex(4);
            }
            int n = accounts.length() * 10 + mine.length();
            account = new JSONObject();
            account.put("uid", uid);
            account.put("nickname", siteName(site) + " user " + (100 + n));
            account.put("avatar", "http://" + DISPATCH_HOST + "/avatar/" + uid + ".png");
            JSONArray friends = new JSONArray();
            for (int i = 0; i < FIRST.length * LAST.length; i++) {
                String name = FIRST[i % FIRST.length] + " " + LAST[i / FIRST.length];
                friends.put(new JSONObject().put("name", name).put("uid", uid + "-f" + i)
                        .put("at", name.replace(' ', '_')).put("head", ""));
            }
            account.put("friends", friends);
            mine.put(site, account);
        }
        account.put("token", hex(16));
        account.put("bound", System.currentTimeMillis());
        account.put("expire_in", seconds);
        save("accounts", accounts);
        return account;
    }

    private static JSONObject bindInfo(String site, JSONObject account) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("site_code", site);
        info.put("nickname", account.getString("nickname"));
        info.put("uid", account.getString("uid"));
        info.put("token", account.getString("token"));
        info.put("expire_in", remaining(account));
        info.put("avatar", account.getString("avatar"));
        return info;
    }

    /** Seconds left of the account's token. */
    private static long remaining(JSONObject account) throws JSONException {
        long end = account.getLong("bound") + account.getLong("expire_in") * 1000;
        return Math.max(0, (end - System.currentTimeMillis()) / 1000);
    }

    /** The bound account of a site with this uid and a token still good, or null. */
    private static synchronized JSONObject account(String site, String uid, String token) throws Exception {
        JSONObject accounts = state("accounts");
        for (java.util.Iterator<String> it = accounts.keys(); it.hasNext();) {
            JSONObject account = accounts.getJSONObject(it.next()).optJSONObject(site);
            if (account != null && account.getString("uid").equals(uid) && account.getString("token").equals(token)
                    && remaining(account) > 0) {
                return account;
            }
        }
        return null;
    }

    private static synchronized void follow(String site, String uid) throws Exception {
        JSONObject follows = state("follows");
        follows.put(site + "/" + uid, System.currentTimeMillis());
        save("follows", follows);
    }

    /** The sites of a request: share.util.ShareModuleUtil.getEncodeSiteInfo's list. */
    private static JSONObject[] sites(String encoded) throws JSONException {
        if (encoded == null) {
            return new JSONObject[0];
        }
        JSONArray array = new JSONArray(new String(decode(encoded), StandardCharsets.UTF_8));
        JSONObject[] list = new JSONObject[array.length()];
        for (int i = 0; i < list.length; i++) {
            list[i] = array.getJSONObject(i);
        }
        return list;
    }

    /** Base64 in either alphabet, with or without padding (a '+' read from a query as ' '). */
    private static byte[] decode(String text) {
        String s = text.trim().replace(' ', '+').replace('-', '+').replace('_', '/');
        while (s.length() % 4 != 0) {
            s += "=";
        }
        return Base64.getMimeDecoder().decode(s);
    }

    // ---- shares ----

    private static synchronized Object share(String path, Map<String, byte[]> parts) throws Exception {
        boolean cloud = path.startsWith("/cloud");
        String pid = text(parts, "pid");
        byte[] media = parts.get("media");
        JSONObject pictures = state("pictures");
        if (!cloud) {
            if (media != null && media.length > 0) {
                pid = "p" + (text(parts, "crc32") != null ? text(parts, "crc32") : hex(6));
                Files.write(new File(dir("photos"), pid + ".jpg").toPath(), media);
                pictures.put(pid, System.currentTimeMillis());
                save("pictures", pictures);
            } else if (pid == null || !pictures.has(pid)) {
                return new JSONObject().put("status", "50104").put("message", "the photo is not on the server");
            }
        } else if (text(parts, "pic_urls") == null) {
            return status(400, "no photos");
        }
        String title = text(parts, "title");
        JSONArray results = new JSONArray();
        JSONArray posted = new JSONArray();
        for (JSONObject s : sites(text(parts, "encode_site_info"))) {
            String code = s.optString("site_code");
            JSONObject result = new JSONObject().put("site_code", code).put("is_refresh", 0);
            if (account(code, s.optString("uid"), s.optString("token")) == null) {
                results.put(result.put("status", "401").put("message", "link this site again"));
            } else {
                results.put(result.put("status", "200").put("message", "shared"));
                posted.put(code);
            }
        }
        JSONObject post = new JSONObject();
        post.put("path", path);
        post.put("picture_id", pid == null ? JSONObject.NULL : pid);
        post.put("title", title == null ? "" : title);
        post.put("at", text(parts, "at") == null ? "" : text(parts, "at"));
        post.put("location", text(parts, "location") == null ? "" : text(parts, "location"));
        post.put("pic_urls", text(parts, "pic_urls") == null ? "" : text(parts, "pic_urls"));
        post.put("album_url", text(parts, "album_url") == null ? "" : text(parts, "album_url"));
        post.put("sites", posted);
        post.put("time", System.currentTimeMillis());
        JSONObject posts = state("posts");
        JSONArray list = posts.optJSONArray("posts");
        if (list == null) {
            list = new JSONArray();
            posts.put("posts", list);
        }
        list.put(post);
        save("posts", posts);
        return new JSONObject().put("status", "200").put("message", "ok").put("picture_id", pid == null ? "" : pid)
                .put("site_result", results);
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static synchronized Object photoWall(Map<String, String> p) throws Exception {
        JSONArray pids;
        try {
            pids = new JSONArray(p.get("pids"));
        } catch (RuntimeException | JSONException e) {
            return status(400, "no photos");
        }
        if (pids.length() == 0) {
            return status(400, "no photos");
        }
        String id = hex(6);
        JSONObject walls = state("walls");
        walls.put(id, new JSONObject().put("pids", pids).put("title", p.get("title") == null ? "" : p.get("title"))
                .put("sites", p.get("sideCode") == null ? "" : p.get("sideCode")));
        save("walls", walls);
        return new JSONObject().put("status", 200).put("data", new JSONObject().put("puburl", WALL + "/wall/" + id));
    }

    private static Object soundPhoto(Map<String, byte[]> parts) throws Exception {
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            if (parts.containsKey(part.getKey() + ".filename") && part.getValue().length > 0) {
                String name = hex(6) + ".jpg";
                Files.write(new File(dir("sound"), name).toPath(), part.getValue());
                return new JSONObject().put("errno", 0).put("data", new JSONObject().put("viewUrl", IMGPROC + "/view/" + name));
            }
        }
        return new JSONObject().put("errno", 1).put("msg", "no image");
    }

    // ---- themes ----

    private static Object themes() throws Exception {
        String[] names = {"Spring", "Travel", "Party"};
        Color[] colors = {new Color(0x7cb342), new Color(0x039be5), new Color(0xe53935)};
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            int id = 101 + i;
            image("t" + id + "_s.jpg", colors[i], 120, 120);
            image("t" + id + "_b.jpg", colors[i], 480, 640);
            JSONObject t = new JSONObject();
            t.put("id", id);
            t.put("url_prefix", THEME + "/themes/");
            t.put("small", "t" + id + "_s.jpg");
            t.put("name", names[i]);
            t.put("preview", new JSONArray().put(new JSONObject().put("name", "t" + id).put("url", "t" + id + "_b.jpg")));
            t.put("activity_id", 0);
            t.put("tag", "");
            t.put("default", i == 0 ? "1" : "0");
            t.put("update_time", "20150101");
            t.put("description", names[i] + " theme");
            t.put("content", "<p>The " + names[i] + " theme frames your shared photo.</p>");
            t.put("push", "");
            list.put(t);
        }
        return list;
    }

    /** A theme picture: a plain coloured placeholder of its own. */
    private static synchronized void image(String name, Color color, int w, int h) throws IOException {
        File f = new File(dir("themes"), name);
        if (f.exists()) {
            return;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(img, "jpg", f);
    }

    // ---- state ----

    private static File dir(String name) {
        File d = new File(sDir, name);
        d.mkdirs();
        return d;
    }

    private static byte[] file(String dir, String name) throws IOException {
        File f = new File(dir(dir), name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    private static synchronized JSONObject state(String name) throws IOException, JSONException {
        File f = new File(sDir, name + ".json");
        return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    private static synchronized void save(String name, JSONObject state) throws IOException {
        Files.write(new File(sDir, name + ".json").toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static String host(String url) {
        return url.substring(url.indexOf("//") + 2);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
