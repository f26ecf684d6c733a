/*
 * Stand-in: the promoter list that the exchange SDK's stand-in (com.umeng.newxp in stubs/java)
 * asks, on this machine. xp.exchange.example/v1/promoters answers the promoters of a keyword
 * ("n" latest, "m" must-have, then "c" Chinese or "e" other users: "ne", "mc", ...) one page
 * (page_index, from 1) of PAGE_SIZE at a time, as {status: 1, sid, promoters: [...]}, with status 1
 * and an empty list past the last page or for an unknown keyword. It serves the promoters' icons
 * (/icons/<id>.png), landing pages (/landing/<id>.html) and packages (/apk/<package>.apk).
 */
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExchangeServer {

    static final String HOST = "xp.exchange.example";
    static final int PAGE_SIZE = 8;

    private static final String[][] LATEST = {
        {"Sketch Pad", "Draw on your photos"},
        {"Sticker Box", "Stickers for every day"},
        {"Night Sky", "Find the stars above you"},
        {"Puzzle Maker", "Turn a photo into a puzzle"},
        {"Voice Notes", "Record and share notes"},
        {"Tiny Weather", "The weather at a glance"},
        {"Word Cards", "Learn a word a day"},
        {"Pocket Piano", "Play anywhere"},
        {"Step Counter", "Count your steps"},
        {"Quick Scan", "Scan documents to PDF"},
    };

    private static final String[][] MUST_HAVE = {
        {"File Keeper", "Find every file on your phone"},
        {"Clean Up", "Free up storage"},
        {"Safe Box", "Lock your private photos"},
        {"Map Lite", "Offline maps"},
        {"Mail Box", "All your mail in one place"},
        {"Calendar Plus", "Plan your week"},
    };

    private static final Pattern ICON = Pattern.compile("/icons/([a-z0-9-]+)\\.png");
    private static final Pattern LANDING = Pattern.compile("/landing/([a-z0-9-]+)\\.html");
    private static final Pattern APK = Pattern.compile("/apk/([a-z0-9.-]+)\\.apk");

    private ExchangeServer() {
    }

    public static void register() {
        System.setProperty("java.awt.headless", "true");
        Servers.host(HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = Http.params(ex);
        Matcher m;
        if (path.equals("/v1/promoters")) {
            Http.json(ex, ShopServer.json(promoters(params.get("keywords"), intParam(params, "page_index"),
                    params.get("sid"))));
        } else if ((m = ICON.matcher(path)).matches()) {
            Http.send(ex, 200, "image/png", ShopServer.picture(m.group(1), 96, 96, "png"));
        } else if ((m = LANDING.matcher(path)).matches()) {
            String html = "<html><body><h1>" + m.group(1) + "</h1><a href=\"/apk/" + m.group(1)
                    + ".apk\">Download</a></body></html>";
            Http.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if ((m = APK.matcher(path)).matches()) {
            // The body is only the text "package " followed by the package name. It is not an
            // Android package, which is a ZIP archive, so a client can download it but cannot
            // install or unpack it.
            Http.send(ex, 200, "application/vnd.android.package-archive",
                    ("package " + m.group(1)).getBytes(StandardCharsets.UTF_8));
        } else {
            Http.send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static int intParam(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** One page of the keyword's promoters; the session id is kept when the client sends one. */
    static Map<String, Object> promoters(String keywords, int page, String sid) {
        String[][] apps = null;
        boolean zh = false;
        if (keywords != null && keywords.length() == 2) {
            apps = keywords.charAt(0) == 'n' ? LATEST : keywords.charAt(0) == 'm' ? MUST_HAVE : null;
            zh = keywords.charAt(1) == 'c';
        }
        List<Object> list = new ArrayList<Object>();
        int from = (Math.max(1, page) - 1) * PAGE_SIZE;
        for (int i = from; apps != null && i < apps.length && i < from + PAGE_SIZE; i++) {
            list.add(promoter(keywords, i, apps[i][0] + (zh ? " (zh)" : ""), apps[i][1]));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", 1);
        answer.put("sid", sid == null || sid.isEmpty() ? ShopServer.md5("session-" + System.nanoTime()).substring(0, 16) : sid);
        answer.put("promoters", list);
        return answer;
    }

    private static Map<String, Object> promoter(String keywords, int index, String title, String words) {
        String id = keywords + "-" + index;
        String pkg = "com.example.xp." + title.toLowerCase().replaceAll("[^a-z]", "");
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("promoter", id);
        p.put("title", title);
        p.put("ad_words", words);
        p.put("icon", "http://" + HOST + "/icons/" + id + ".png");
        p.put("img", "http://" + HOST + "/icons/" + id + ".png");
        p.put("url", "http://" + HOST + "/landing/" + id + ".html");
        p.put("app_package_name", pkg);
        // The size is made up, at 2 + index MiB, so index 0 gives 2,097,152 bytes. It has no tie
        // to what /apk/ serves, which is the short text above.
        p.put("size", 1048576L * (2 + index));
        p.put("display_type", 0);
        return p;
    }
}
