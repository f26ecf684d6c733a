/*
 * Stand-in: the banner and business (camera store ad) servers on this machine.
 *  - adv.service.example/v1/advertisement/list: the banner list of every area (status 200 with
 *    data {version, interval, currentTime, area: [...]} when the client's version is older, 10220
 *    when it is current). Its areas: the effect store banners (effect links, one to a pack only the
 *    shop server's newer catalogue has, one web page), the app recommendation banner, and the
 *    welcome ad (guid 5a06075c..., with its picture).
 *  - banner-service.example/v2/business/simple: the camera store's ad pages (status 200 with
 *    version, interval, language, currentTime and the data list, or 10220 when current).
 *  - /images/<name>_<w>x<h>.png (both hosts) the pictures the lists name, /pages/<name>.html the
 *    web pages they link.
 */
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdvServer {

    static final String ADV_HOST = "adv.service.example";
    static final String BUSINESS_HOST = "banner-service.example";
    static final int BANNER_VERSION = 3;
    static final int BUSINESS_VERSION = 2;
    /** Seconds between two banner list checks of the client. */
    static final int INTERVAL = 3600;

    static final String EFFECT_SHOP_AREA = "1479bb9995f248098041e500c49fb069";
    static final String RECOMMEND_APP_AREA = "ec830992736c66df10aae7ba5381bec5";
    static final String WELCOME_AREA = "5a06075c6570bcc4e13502a11b10a27d";
    static final String CAMERA_STORE_GUID = "521043f13dd9f7076c02ba3a36b4666b";

    private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9-]+)_(\\d+)x(\\d+)\\.png");
    private static final Pattern PAGE = Pattern.compile("/pages/([A-Za-z0-9-]+)\\.html");

    private AdvServer() {
    }

    public static void register() {
        System.setProperty("java.awt.headless", "true");
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        Servers.host(ADV_HOST, handler);
        Servers.host(BUSINESS_HOST, handler);
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = Http.params(ex);
        Matcher m;
        if (path.equals("/v1/advertisement/list")) {
            Http.json(ex, ShopServer.json(intParam(params, "version") >= BANNER_VERSION
                    ? noUpdate() : bannerList()));
        } else if (path.equals("/v2/business/simple")) {
            Http.json(ex, ShopServer.json(intParam(params, "version") >= BUSINESS_VERSION
                    ? noUpdate() : businessList(params.get("locale"))));
        } else if ((m = IMAGE.matcher(path)).matches()) {
            Http.send(ex, 200, "image/png", ShopServer.picture(m.group(1), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), "png"));
        } else if ((m = PAGE.matcher(path)).matches()) {
            String html = "<html><body><h1>" + m.group(1) + "</h1></body></html>";
            Http.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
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

    private static Map<String, Object> noUpdate() {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", 10220);
        answer.put("message", "no update");
        return answer;
    }

    static String image(String host, String name, int w, int h) {
        return "http://" + host + "/images/" + name + "_" + w + "x" + h + ".png";
    }

    static String page(String name) {
        return "http://" + ADV_HOST + "/pages/" + name + ".html";
    }

    static String effectLink(String pack) {
        return "app://camera360/effect?effectId=" + ShopServer.findPack(pack).guid();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The banner list of every area. */
    static Map<String, Object> bannerList() {
        long now = System.currentTimeMillis() / 1000;
        List<Object> areas = new ArrayList<Object>();
        areas.add(area(EFFECT_SHOP_AREA, "effect-store", "Effect store", "New effects every week", now,
                banner(image(ADV_HOST, "banner-winter", 720, 280), effectLink("winter"), 5, 0),
                banner(image(ADV_HOST, "banner-mono", 720, 280), effectLink("mono"), 5, 1),
                banner(image(ADV_HOST, "banner-tips", 720, 280), page("effect-tips"), 5, 2)));
        areas.add(area(RECOMMEND_APP_AREA, "recommend-apps", "Recommended apps", "Apps we like", now,
                banner(image(ADV_HOST, "banner-apps", 720, 340), page("apps-week"), 5, 0)));
        Map<String, Object> welcome = area(WELCOME_AREA, "welcome-spring", "Welcome", "Spring is here", now,
                banner(image(ADV_HOST, "welcome-spring", 720, 1280), effectLink("spring"), 3, 0));
        welcome.put("showTimes", 3);
        areas.add(welcome);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("version", BANNER_VERSION);
        data.put("interval", INTERVAL);
        data.put("currentTime", now());
        data.put("area", areas);
        return ShopServer.answer(200, data);
    }

    private static Map<String, Object> area(String guid, String areaId, String name, String description, long now,
            Object... images) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("guid", guid);
        a.put("areaId", areaId);
        a.put("name", name);
        a.put("description", description);
        a.put("status", 1);
        a.put("opTimeStamp", now - 86400);
        a.put("expireTimeStamp", now + 30 * 86400);
        List<Object> list = new ArrayList<Object>();
        for (Object i : images) {
            list.add(i);
        }
        a.put("imageList", list);
        return a;
    }

    private static Map<String, Object> banner(String imageUrl, String clickUrl, int interval, int index) {
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        b.put("imageId", ShopServer.md5(imageUrl).substring(0, 16));
        b.put("imageUrl", imageUrl);
        b.put("confId", ShopServer.md5(clickUrl).substring(0, 8));
        b.put("clickUrl", clickUrl);
        b.put("cid", "c" + index);
        b.put("interval", interval);
        b.put("index", index);
        return b;
    }

    /** The camera store's ad pages: a web page and the app recommendation wall. */
    static Map<String, Object> businessList(String locale) {
        List<Object> items = new ArrayList<Object>();
        items.add(business("b1", "OUT_LINK", "Photo tips", "Ten tips for better photos",
                image(BUSINESS_HOST, "business-tips", 480, 640), page("photo-tips"), 1));
        items.add(business("b2", "APP", "More apps", "Apps that go well with the camera",
                image(BUSINESS_HOST, "business-apps", 480, 640), "app://camera360/applist", 0));
        Map<String, Object> answer = ShopServer.answer(200, items);
        answer.put("version", BUSINESS_VERSION);
        answer.put("interval", INTERVAL);
        answer.put("language", locale == null ? "en_US" : locale);
        answer.put("currentTime", now());
        return answer;
    }

    private static Map<String, Object> business(String id, String type, String name, String content, String image,
            String link, int isStick) {
        Map<String, Object> imageUrl = new LinkedHashMap<String, Object>();
        imageUrl.put("url", image);
        imageUrl.put("link", link);
        Map<String, Object> button = new LinkedHashMap<String, Object>();
        button.put("text", "More");
        button.put("url", link);
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", id);
        item.put("type", type);
        item.put("button", button);
        item.put("imageUrl", imageUrl);
        item.put("name", name);
        item.put("content", content);
        item.put("guid", CAMERA_STORE_GUID);
        item.put("version", String.valueOf(BUSINESS_VERSION));
        item.put("publishTime", System.currentTimeMillis() / 1000);
        item.put("isStick", isStick);
        return item;
    }
}
