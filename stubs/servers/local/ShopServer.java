/*
 * Stand-in: the effect store and camera store servers on this machine. It serves a catalogue of
 * its own: the effect list (/v1/store/effectList, status 200 with the shop when the client's
 * version is older, 10220 when it is current), the camera list (/v2/store/cameraList, same rule),
 * the front image (/download/guid/...: version, url and crc32 of a file it serves), the install
 * records (/v1/order/create, kept under its data dir), the effect pack zips (filters, a frame and
 * a lighting pack; each one directory named as the zip with index/pack.json, icon/ and texture/,
 * as the effect resource managers install them) and the pictures the catalogues name (icons,
 * samples, pregenerated samples).
 * The app's bundled assets effectShop.json-<locale> and cameraShopV2.json-<locale> hold version 1
 * of these catalogues (effectShop(1, locale) and cameraShop(1, locale)).
 */
package local;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ShopServer {

    /** Where the catalogues point their pack zips and pictures. */
    static final String BASE = "http://shop-api.example";
    /** The versions the server holds now; the bundled assets hold version 1. */
    static final int EFFECT_SHOP_VERSION = 2;
    static final int CAMERA_SHOP_VERSION = 2;
    static final int FRONT_IMAGE_VERSION = 2;
    /** The engine version the packs need: above an app that never fetched the front image. */
    static final int ENGINE_MIN = 1;
    /** An app version no build has: the pack that needs a newer app. */
    static final int SDK_MIN_NEWER = 99999;

    private static final Pattern PACK = Pattern.compile("/download/pack/([a-z]+)_(\\d+)\\.zip");
    private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9-]+)_(\\d+)x(\\d+)\\.(jpg|png)");

    private ShopServer() {
    }

    public static void register() {
        System.setProperty("java.awt.headless", "true");
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        Servers.host("shop-api.example", handler);
        Servers.host("store.photoapp.example", handler);
        Servers.host("shopserver.example", handler);
        Servers.host("catalog.vendor.example", handler);
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = Http.params(ex);
        Matcher m;
        if (path.equals("/v1/store/effectList")) {
            int version = intParam(params, "version");
            Http.json(ex, version < EFFECT_SHOP_VERSION ? json(effectShop(EFFECT_SHOP_VERSION, params.get("locale")))
                    : noUpdate());
        } else if (path.equals("/v2/store/cameraList")) {
            int version = intParam(params, "version");
            Http.json(ex, version < CAMERA_SHOP_VERSION ? json(cameraShop(CAMERA_SHOP_VERSION, params.get("locale")))
                    : noUpdate());
        } else if (path.startsWith("/download/guid/")) {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            String host = ex.getRequestHeaders().getFirst("Host");
            data.put("url", "http://" + (host == null ? "shopserver.example" : host.replaceAll(":.*", ""))
                    + "/download/file/frontImage_" + FRONT_IMAGE_VERSION + ".jpg");
            data.put("crc32", crc32(frontImage()));
            data.put("version", FRONT_IMAGE_VERSION);
            Http.json(ex, json(answer(200, data)));
        } else if (path.equals("/download/file/frontImage_" + FRONT_IMAGE_VERSION + ".jpg")) {
            Http.send(ex, 200, "image/jpeg", frontImage());
        } else if (path.equals("/v1/order/create")) {
            String product = params.get("product");
            if (product == null || product.isEmpty()) {
                Http.json(ex, json(answer(400, null)));
                return;
            }
            Http.json(ex, json(answer(200, recordInstall(product))));
        } else if ((m = PACK.matcher(path)).matches()) {
            Pack pack = findPack(m.group(1));
            if (pack == null) {
                Http.send(ex, 404, "text/plain", "no such pack".getBytes(StandardCharsets.UTF_8));
            } else {
                Http.send(ex, 200, "application/zip", packZip(pack, m.group(1)));
            }
        } else if ((m = IMAGE.matcher(path)).matches()) {
            int w = Math.min(2048, Integer.parseInt(m.group(2)));
            int h = Math.min(2048, Integer.parseInt(m.group(3)));
            String format = m.group(4).equals("jpg") ? "jpeg" : "png";
            Http.send(ex, 200, "image/" + format, picture(m.group(1), w, h, format));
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

    static Map<String, Object> answer(int status, Object data) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", status);
        answer.put("message", status == 200 ? "succ" : "fail");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static String noUpdate() {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", 10220);
        answer.put("message", "no update");
        return json(answer);
    }

    static String json(Object o) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(o);
    }

    // ---- the effect store ----

    /** One effect pack of the catalogue. */
    static final class Pack {
        final String name;
        final String title;
        final String description;
        final String categoryId;
        final String color;
        final String[] effects;
        final int since;
        String type = "Filter";
        int promoteType;
        int price;
        int coin;
        int purchaseType;
        int sdkMin;
        int recommendType;

        Pack(String name, String title, String description, String categoryId, String color, int since, String... effects) {
            this.name = name;
            this.title = title;
            this.description = description;
            this.categoryId = categoryId;
            this.color = color;
            this.since = since;
            this.effects = effects;
        }

        String guid() {
            return md5("effect-pack-" + name);
        }

        String typeKey() {
            return "Shop_" + title.replace(' ', '_');
        }
    }

    static final List<Pack> PACKS = new ArrayList<Pack>();

    static {
        Pack mono = new Pack("mono", "Mono", "Black and white classics", "c01", "#3a3a3a", 1, "Classic", "Contrast");
        mono.recommendType = 1;
        Pack film = new Pack("film", "Film", "Film tones, for members", "c01", "#b5651d", 1, "Warm", "Faded", "Cool");
        film.promoteType = 2;
        Pack modern = new Pack("modern", "Modern", "Needs a newer version of the app", "c01", "#2c52c1", 1, "Neon");
        modern.sdkMin = SDK_MIN_NEWER;
        Pack spring = new Pack("spring", "Spring", "Fresh greens", "c02", "#4caf50", 1, "Bloom", "Leaf");
        Pack autumn = new Pack("autumn", "Autumn", "Warm leaves", "c02", "#e65100", 1, "Maple", "Harvest");
        autumn.price = 199;
        autumn.coin = 20;
        autumn.purchaseType = 1;
        Pack winter = new Pack("winter", "Winter", "Cold blue light", "c02", "#0277bd", 2, "Frost", "Snow");
        winter.recommendType = 1;
        Pack border = new Pack("border", "Border", "Frames for your photos", "c03", "#795548", 2,
                "Thin", "White", "Film");
        border.type = "Frame";
        Pack sunlight = new Pack("sunlight", "Sunlight", "Light leaks and glow", "c03", "#ffa000", 2,
                "Soft", "Glow", "Leak");
        sunlight.type = "Lighting";
        PACKS.addAll(Arrays.asList(mono, film, modern, spring, autumn, winter, border, sunlight));
    }

    static Pack findPack(String name) {
        for (Pack p : PACKS) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The effect list answer of the given catalogue version (a ShopJson). */
    static Map<String, Object> effectShop(int version, String locale) {
        List<Object> categories = new ArrayList<Object>();
        categories.add(category("c01", "Featured", "Picked for you", true, 0, version));
        if (version >= 2) {
            categories.add(category("c03", "Frames and light", "For the photo editor", false, 2, version));
        }
        categories.add(category("c02", "Seasons", "Colours of the year", false, 1, version));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("version", version);
        data.put("name", "Effect store");
        data.put("icon", image("store-icon", 96, 96, "png"));
        data.put("type", "effect");
        data.put("description", "Effect packs to download");
        data.put("language", locale == null ? "en_US" : locale);
        data.put("categories", categories);
        return answer(200, data);
    }

    private static Map<String, Object> category(String id, String name, String description, boolean isDefault,
            int index, int version) {
        List<Object> products = new ArrayList<Object>();
        for (Pack p : PACKS) {
            if (p.categoryId.equals(id) && p.since <= version) {
                products.add(product(p, products.size()));
            }
        }
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("categoryId", id);
        c.put("name", name);
        c.put("icon", image("category-" + id, 96, 96, "png"));
        c.put("description", description);
        c.put("productCount", products.size());
        c.put("index", index);
        c.put("isDefault", isDefault);
        c.put("products", products);
        return c;
    }

    private static Map<String, Object> product(Pack p, int index) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("productId", md5("effect-product-" + p.name).substring(0, 24));
        m.put("guid", p.guid());
        m.put("name", p.title);
        m.put("description", p.description);
        m.put("icon", image("icon-" + p.name, 96, 96, "png"));
        m.put("detail", p.description + ". " + p.effects.length + " effects.");
        List<String> wide = new ArrayList<String>();
        List<String> tall = new ArrayList<String>();
        List<String> pregen = new ArrayList<String>();
        List<String> pregen2 = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            wide.add(image("sample-" + p.name + "-" + i, 640, 480, "jpg"));
            tall.add(image("sample-" + p.name + "-" + i, 480, 640, "jpg"));
            for (int e = 0; e < p.effects.length; e++) {
                pregen.add(i + "-" + e + "::" + image("pregen-" + p.name + "-" + i + "-" + e, 640, 480, "jpg"));
                pregen2.add(i + "-" + e + "::" + image("pregen-" + p.name + "-" + i + "-" + e, 480, 640, "jpg"));
            }
        }
        m.put("imageList", wide);
        m.put("imageList2", tall);
        m.put("pregen", pregen);
        m.put("pregen2", pregen2);
        m.put("price", p.price);
        m.put("coin", p.coin);
        m.put("purchaseType", p.purchaseType);
        m.put("promoteType", p.promoteType);
        m.put("recommendType", p.recommendType);
        m.put("categoryId", p.categoryId);
        m.put("itemCount", p.effects.length);
        m.put("index", index);
        m.put("opTime", "2015-01-01 00:00:00");
        m.put("expireTime", "2099-12-31 23:59:59");
        m.put("purchaseHistory", 0);
        m.put("downloadPath", BASE + "/download/pack/" + p.name + "_" + p.since + ".zip");
        Map<String, Object> requirements = new LinkedHashMap<String, Object>();
        requirements.put("sdkMin", p.sdkMin);
        requirements.put("engineMin", ENGINE_MIN);
        m.put("requirements", requirements);
        m.put("version", p.since);
        return m;
    }

    /**
     * The pack zip: one directory named as the zip (without the version), holding index/pack.json
     * (the effect type and its effects), icon/ with each effect's icon and texture/ with each
     * effect's texture image.
     */
    static byte[] packZip(Pack p, String dir) throws IOException {
        Map<String, Object> type = new LinkedHashMap<String, Object>();
        type.put("key", p.typeKey());
        type.put("type", p.type);
        type.put("name", p.title);
        type.put("tag", p.name);
        type.put("description", p.description);
        type.put("icon", p.typeKey() + ".png");
        type.put("color", p.color);
        List<Object> effects = new ArrayList<Object>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Directory entries come before their files, as zip tools write them.
        for (String sub : new String[] {"/", "/index/", "/icon/", "/texture/"}) {
            zip.putNextEntry(new ZipEntry(dir + sub));
            zip.closeEntry();
        }
        put(zip, dir + "/icon/" + p.typeKey() + ".png", picture("type-" + p.name, 64, 64, "png"));
        for (String effect : p.effects) {
            String key = p.typeKey() + "_" + effect;
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            e.put("key", key);
            e.put("name", effect);
            e.put("description", p.title + " " + effect);
            e.put("version", p.since);
            e.put("icon", key + ".png");
            e.put("realRender", 1);
            e.put("gpuCmd", Arrays.asList("Effect=" + key));
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("index", 1);
            item.put("name", "texture.png");
            Map<String, Object> texture = new LinkedHashMap<String, Object>();
            texture.put("items", Arrays.asList(item));
            e.put("texture", texture);
            if (p.type.equals("Lighting")) {
                // The lighting menu's opacity (0 to 100, full) and texture angle (0 to 360, none).
                e.put("params", Arrays.asList(param("Opacity", 100, 100), param("textureAngle", 360, 0)));
            }
            effects.add(e);
            put(zip, dir + "/icon/" + key + ".png", picture("effect-" + key, 64, 64, "png"));
            zip.putNextEntry(new ZipEntry(dir + "/texture/" + key + "/"));
            zip.closeEntry();
            put(zip, dir + "/texture/" + key + "/texture.png", picture("texture-" + key, 32, 32, "png"));
        }
        type.put("effects", effects);
        put(zip, dir + "/index/pack.json", json(type).getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    private static Map<String, Object> param(String key, int max, int value) {
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("key", key);
        param.put("max", max);
        param.put("value", value);
        return param;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Appends one install record and answers the product's install count. */
    static synchronized Map<String, Object> recordInstall(String product) throws IOException {
        File file = new File(Servers.dataDir("shop"), "installs.txt");
        FileWriter out = new FileWriter(file, true);
        out.write(System.currentTimeMillis() + " " + product + "\n");
        out.close();
        int count = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.endsWith(" " + product)) {
                count++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("product", product);
        data.put("installs", count);
        return data;
    }

    // ---- the camera store ----

    /** The camera list answer of the given catalogue version (a ShopJsonV2). */
    static Map<String, Object> cameraShop(int version, String locale) {
        List<Object> products = new ArrayList<Object>();
        products.add(camera("c205e3582b514d6fb5c21a953e1e901e", "Effect camera", "Shoot with live effects", 0));
        products.add(camera("bc833a31761642e78dc09c16e4366dd8", "Beauty camera", "Smooth skin in every shot", 1));
        products.add(camera("b4c3e48bf1f643208cab154a43884324", "Tilt shift", "Make the world a model", 2));
        products.add(camera("7b3b6b04486f12d95690f533f5253a74", "Remote camera", "Shoot with a camera over wifi", 3));
        if (version >= 2) {
            products.add(camera("bb1b1f0e37114931914b579bdd1bbcf0", "Sound camera", "Pictures that speak", 4));
        }
        products.add(camera("81ca4395630a4d87a292d91c315b4ed3", "Color shift", "Shift the colours of your shot", 5));
        products.add(camera("c0d064951ba5413391b702dcc44580f0", "Easy camera", "The camera picks the effect", 6));
        products.add(camera("23382e49b7f64d5fb822aba5a29e927f", "Scene camera", "Step into a scene", 7));
        products.add(camera("f4ab1ced32e2092c35bfa10cae9e836c", "QR code", "Scan a QR code", 8));
        products.add(camera("5d5bf5c848d112287903b26d5f388eaa", "Video camera", "Record short videos", 9));
        Map<String, Object> app = camera(md5("camera-app-collage"), "Collage", "Put photos together", 10);
        app.put("type", "APP");
        app.put("link", "app://camera360/applist");
        app.put("packageName", "com.example.collage");
        products.add(app);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("version", version);
        data.put("name", "Camera store");
        data.put("platform", "android");
        data.put("interval", 86400);
        data.put("language", locale == null ? "en_US" : locale);
        data.put("products", products);
        return answer(200, data);
    }

    private static Map<String, Object> camera(String guid, String name, String description, int index) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("productId", md5("camera-product-" + guid).substring(0, 24));
        m.put("guid", guid);
        m.put("name", name);
        m.put("icon", image("camera-icon-" + guid.substring(0, 8), 96, 96, "png"));
        m.put("detail", description + ".");
        m.put("description", description);
        m.put("price", "0");
        m.put("index", String.valueOf(index));
        m.put("promoteType", "0");
        m.put("recommendType", "0");
        m.put("purchaseType", "0");
        m.put("opTime", "2015-01-01 00:00:00");
        m.put("expireTime", "2099-12-31 23:59:59");
        m.put("type", "CAMERA");
        m.put("link", "");
        m.put("packageName", "");
        m.put("cover", image("camera-cover-" + guid.substring(0, 8), 480, 640, "jpg") + "?at=" + name.replace(' ', '+'));
        List<String> images = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            images.add(image("camera-sample-" + guid.substring(0, 8) + "-" + i, 640, 480, "jpg"));
        }
        m.put("imageList", images);
        return m;
    }

    // ---- files ----

    static String image(String name, int w, int h, String ext) {
        return BASE + "/images/" + name + "_" + w + "x" + h + "." + ext;
    }

    private static byte[] sFrontImage;

    /** The engine's front image of FRONT_IMAGE_VERSION. */
    static synchronized byte[] frontImage() throws IOException {
        if (sFrontImage == null) {
            sFrontImage = picture("front-image-" + FRONT_IMAGE_VERSION, 64, 64, "jpeg");
        }
        return sFrontImage;
    }

    /** Lowercase hex without leading zeros, as the app compares it. */
    static String crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return Long.toHexString(crc.getValue());
    }

    /** A picture of its own for every name: a two colour gradient taken from the name. */
    static byte[] picture(String name, int w, int h, String format) throws IOException {
        byte[] d = md5Bytes(name);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(d[0] & 0xff, d[1] & 0xff, d[2] & 0xff), w, h,
                new Color(d[3] & 0xff, d[4] & 0xff, d[5] & 0xff)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static String md5(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5Bytes(s)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
