/*
 * Stand-in: the feedback server on this machine (RemoteConstants.HOST_FEEDBACK,
 * feedback.vendor.example/api/feedback/appkey/<key>/time/<ms>/sign/<sign>).
 *  - POST (form: eid, feedback and the client's common parameters, each value URL-encoded by the
 *    client): keeps the feedback of that device (eid) and answers {status: 200, dialogs: [...]}:
 *    the feedback as the user's row (name "me") and the support answers the device has not
 *    received yet.
 *  - GET (query: eid, timestamp): {status: 200, dialogs: [...]}, the device's whole conversation.
 *  - POST /api/feedback/reply (form: eid, msg): the support team answers that device.
 * A dialog is {msg, name, time (ms)}. An empty feedback is refused (HTTP and status 400). The
 * conversations live under Servers.dataDir("feedback"), one file per device.
 * The FAQ page of the feedback screen (appres.example/faq/page/v6?locale=en_us|zh_cn|zh_tw): a
 * plain page of questions and answers in that language; another path is not found.
 */
package local;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackServer {

    static final String HOST = "feedback.vendor.example";
    static final String SUPPORT_NAME = "Camera360";

    private FeedbackServer() {
    }

    public static void register() {
        Servers.host(HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        Servers.host("appres.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                faq(ex);
            }
        });
    }

    private static void faq(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/faq/page/v6")) {
            Http.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> p = Http.params(ex);
        String locale = value(p.get("locale"));
        String page;
        if (locale.equals("zh_cn")) {
            page = "<h3>照片保存在哪里？</h3><p>保存在手机存储卡的相册中。</p>"
                    + "<h3>怎样更换滤镜？</h3><p>在拍照界面点滤镜按钮，选择一个滤镜。</p>";
        } else if (locale.equals("zh_tw")) {
            page = "<h3>照片儲存在哪裡？</h3><p>儲存在手機記憶卡的相簿中。</p>"
                    + "<h3>怎樣更換濾鏡？</h3><p>在拍照畫面點濾鏡按鈕，選擇一個濾鏡。</p>";
        } else {
            page = "<h3>Where are my photos saved?</h3><p>In the album on the phone's SD card.</p>"
                    + "<h3>How do I change the effect?</h3><p>Tap the effect button on the camera screen and choose one.</p>";
        }
        Http.send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>FAQ</title></head><body>"
                + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> p = Http.params(ex);
        String eid = value(p.get("eid"));
        if (eid.isEmpty() || !path.startsWith("/api/feedback/")) {
            answer(ex, 400, null);
            return;
        }
        List<Map<String, Object>> rows = load(eid);
        if (path.equals("/api/feedback/reply") && post) {
            rows.add(row(value(p.get("msg")), SUPPORT_NAME, false));
            save(eid, rows);
            answer(ex, 200, new ArrayList<Map<String, Object>>());
        } else if (path.startsWith("/api/feedback/appkey/") && post) {
            String text = value(p.get("feedback")).trim();
            if (text.isEmpty()) {
                answer(ex, 400, null);
                return;
            }
            List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
            news.add(row(text, "me", true));
            rows.add(news.get(0));
            for (Map<String, Object> r : rows) {
                if (!Boolean.TRUE.equals(r.get("delivered"))) {
                    r.put("delivered", true);
                    news.add(r);
                }
            }
            save(eid, rows);
            answer(ex, 200, news);
        } else if (path.startsWith("/api/feedback/appkey/")) {
            for (Map<String, Object> r : rows) {
                r.put("delivered", true);
            }
            save(eid, rows);
            answer(ex, 200, rows);
        } else {
            answer(ex, 404, null);
        }
    }

    /** The client encodes each value once more than the form does. */
    private static String value(String v) {
        return v == null ? "" : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> row(String msg, String name, boolean delivered) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("msg", msg);
        r.put("name", name);
        r.put("time", System.currentTimeMillis());
        r.put("delivered", delivered);
        return r;
    }

    private static void answer(HttpExchange ex, int status, List<Map<String, Object>> dialogs) throws IOException {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("status", status);
        if (dialogs != null) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : dialogs) {
                Map<String, Object> d = new LinkedHashMap<String, Object>(r);
                d.remove("delivered");
                d.put("time", ((Number) r.get("time")).longValue());
                out.add(d);
            }
            a.put("dialogs", out);
        }
        byte[] body = new Gson().toJson(a).getBytes(StandardCharsets.UTF_8);
        Http.send(ex, status, "application/json; charset=utf-8", body);
    }

    private static File file(String eid) {
        return new File(Servers.dataDir("feedback"), eid.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
    }

    private static List<Map<String, Object>> load(String eid) throws IOException {
        File f = file(eid);
        if (!f.isFile()) {
            return new ArrayList<Map<String, Object>>();
        }
        return new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
    }

    private static void save(String eid, List<Map<String, Object>> rows) throws IOException {
        Files.write(file(eid).toPath(), new Gson().toJson(rows).getBytes(StandardCharsets.UTF_8));
    }
}
