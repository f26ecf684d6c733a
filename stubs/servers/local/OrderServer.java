/*
 * Stand-in: the photo-print order server (shop.example) on this machine. It keeps the orders in
 * its data dir, each of the user who made it (the list, detail or payment check of an account
 * without orders seeds it orders of its own), and answers the user's order list (/v1/order/list:
 * newest first, filtered by a comma list of statuses, pageNum orders after endOid), the order
 * detail (/v1/order/detail), the payment check (/v1/order/paysucc), order creation from uploaded
 * pictures (/v1/order/createMaterial) and the share campaign (/api/coupon/getActivityInfo). The
 * list, the detail and the payment check take the account server's user: user id and token must
 * name a live login there (420 for an unknown user, 422 for a token that is not the current one),
 * as the cloud stand-in checks them. There is no payment service: the payment check always finds
 * the order unpaid, so it answers the order as it stands.
 */
package local;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OrderServer {

    /** One order as the server keeps it. */
    static final class Order {
        String oid;
        int status;
        String userId;
        String type = "passport";
        long createTime;
        int amount;
        int payAmount;
        int discountAmount;
        String coupon;
        Deliver deliver = new Deliver();
        List<Item> detail = new ArrayList<Item>();
    }

    static final class Deliver {
        String consignee;
        String mobile;
        String telephone;
        String province;
        String city;
        String district;
        String address;
        String country;
        String companyCode;
        String logisticsNo;
    }

    static final class Item {
        String productId;
        String productName;
        int price;
        int buyCount;
        String size;
        String format;
    }

    /** The products that can be ordered: id, name, price in hundredths, size, format. */
    static final String[][] PRODUCTS = {
        {"passport-1inch", "1 inch ID photos", "1500", "25x35 mm", "8 photos"},
        {"passport-2inch", "2 inch ID photos", "1800", "35x49 mm", "4 photos"},
        {"visa", "Visa photos", "2500", "51x51 mm", "4 photos"},
    };

    /** Coupon codes and their discount in hundredths. */
    static final Map<String, Integer> COUPONS = new HashMap<String, Integer>();

    static {
        COUPONS.put("WELCOME5", 500);
    }

    private static final Gson GSON = new Gson();
    private static List<Order> sOrders;

    private OrderServer() {
    }

    public static void register() {
        Servers.host("shop.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    static synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/v1/order/createMaterial")) {
            Map<String, byte[]> parts = Http.multipart(ex);
            Http.json(ex, ShopServer.json(create(parts)));
            return;
        }
        Map<String, String> params = Http.params(ex);
        Integer fault = path.startsWith("/v1/order/")
                ? CloudServer.authFault(params.get("userId"), params.get("token")) : null;
        if (fault != null) {
            Http.json(ex, ShopServer.json(ShopServer.answer(fault, null)));
        } else if (path.equals("/v1/order/list")) {
            Http.json(ex, ShopServer.json(ShopServer.answer(200, list(params))));
        } else if (path.equals("/v1/order/detail") || path.equals("/v1/order/paysucc")) {
            Order order = find(params.get("userId"), params.get("oid"));
            if (order == null) {
                Http.json(ex, ShopServer.json(notFound()));
            } else if (path.endsWith("detail")) {
                Http.json(ex, ShopServer.json(ShopServer.answer(200, detail(order))));
            } else {
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("orderInfo", detail(order));
                Http.json(ex, ShopServer.json(ShopServer.answer(200, data)));
            }
        } else if (path.equals("/api/coupon/getActivityInfo")) {
            Map<String, Object> poster = new LinkedHashMap<String, Object>();
            poster.put("width", 640);
            poster.put("height", 960);
            poster.put("url", ShopServer.image("campaign-poster", 640, 960, "jpg"));
            Map<String, Object> share = new LinkedHashMap<String, Object>();
            share.put("shareTitle", "ID photos at home");
            share.put("shareUrl", ShopServer.BASE + "/campaign");
            share.put("shareDes", "Use WELCOME5 on your first order");
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("list", Arrays.asList(poster));
            data.put("shareInfo", share);
            Http.json(ex, ShopServer.json(ShopServer.answer(200, data)));
        } else {
            Http.send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> notFound() {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", 10404);
        answer.put("message", "no such order");
        return answer;
    }

    static String showStatus(int status) {
        switch (status) {
            case 1: return "Waiting for payment";
            case 2: return "Closed";
            case 3: return "Refunded";
            case 101: return "Paid";
            case 102: return "Waiting to be made";
            case 103: return "Being made";
            case 104: return "Delivered";
            case 105: return "Received";
            case 106: return "Being made again";
            case 107: return "Delivered again";
            case 108: return "Refunding";
            case 109: return "Finished";
            default: return "Unknown";
        }
    }

    /** A page of the user's orders, newest first: the statuses asked for, pageNum orders after endOid. */
    static List<Object> list(Map<String, String> params) throws IOException {
        List<String> statuses = params.get("status") == null ? null : Arrays.asList(params.get("status").split(","));
        int pageNum = 10;
        try {
            pageNum = Integer.parseInt(params.get("pageNum"));
        } catch (RuntimeException e) {
            // the default page
        }
        String endOid = params.get("endOid");
        boolean started = endOid == null || endOid.isEmpty();
        List<Object> page = new ArrayList<Object>();
        List<Order> orders = own(params.get("userId"));
        for (int i = orders.size() - 1; i >= 0 && page.size() < pageNum; i--) {
            Order o = orders.get(i);
            if (!started) {
                started = o.oid.equals(endOid);
                continue;
            }
            if (statuses != null && !statuses.contains(String.valueOf(o.status))) {
                continue;
            }
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            bean.put("status", String.valueOf(o.status));
            bean.put("showStatus", showStatus(o.status));
            bean.put("oid", o.oid);
            bean.put("userId", o.userId);
            bean.put("type", o.type);
            bean.put("createTime", o.createTime);
            List<Object> detail = new ArrayList<Object>();
            for (int k = 0; k < o.detail.size(); k++) {
                Item item = o.detail.get(k);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("id", o.oid + "-" + k);
                data.put("oid", o.oid);
                data.put("productName", item.productName);
                data.put("productId", item.productId);
                data.put("amount", String.valueOf(item.price * item.buyCount));
                data.put("buyCount", String.valueOf(item.buyCount));
                data.put("promoteType", "0");
                detail.add(data);
            }
            bean.put("detail", detail);
            page.add(bean);
        }
        return page;
    }

    static Map<String, Object> detail(Order o) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("status", o.status);
        data.put("amount", o.amount);
        data.put("payAmount", o.payAmount);
        data.put("discountAmount", o.discountAmount);
        data.put("oid", o.oid);
        data.put("showStatus", showStatus(o.status));
        data.put("createTime", o.createTime);
        data.put("deliver", Arrays.asList(o.deliver));
        List<Object> detail = new ArrayList<Object>();
        for (Item item : o.detail) {
            Map<String, Object> product = new LinkedHashMap<String, Object>();
            product.put("productId", item.productId);
            product.put("productName", item.productName);
            product.put("buyCount", item.buyCount);
            List<Object> template = new ArrayList<Object>();
            template.add(templateData("size", "Size", item.size));
            template.add(templateData("format", "Format", item.format));
            product.put("templateData", template);
            detail.add(product);
        }
        data.put("detail", detail);
        return data;
    }

    private static Map<String, Object> templateData(String key, String name, String value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("key", key);
        m.put("name", name);
        m.put("value", value);
        return m;
    }

    /**
     * A new order waiting for payment from the uploaded pictures ("pictures-<productId>[]"), the
     * products and counts ("product", a JSON object), the address and an optional coupon.
     */
    static Map<String, Object> create(Map<String, byte[]> parts) throws IOException {
        Map<String, String> counts;
        try {
            counts = GSON.fromJson(text(parts, "product"), new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (RuntimeException e) {
            counts = null;
        }
        if (counts == null || counts.isEmpty()) {
            return ShopServer.answer(10001, null);
        }
        Order o = new Order();
        o.oid = nextOid();
        for (Map.Entry<String, String> e : counts.entrySet()) {
            String[] product = product(e.getKey());
            if (product == null || !parts.containsKey("pictures-" + e.getKey() + "[]")) {
                return ShopServer.answer(10001, null);
            }
            Item item = item(product, Integer.parseInt(e.getValue()));
            o.detail.add(item);
            o.amount += item.price * item.buyCount;
        }
        String coupon = text(parts, "coupon");
        if (coupon != null && COUPONS.containsKey(coupon)) {
            o.coupon = coupon;
            // WELCOME5 is the only code that gives a discount, and the discount is capped at the
            // order's amount. For example, one 1 inch set (1500) gives a discount of 500 and an
            // amount of 1000, while an unknown code leaves the amount as it was.
            o.discountAmount = Math.min(o.amount, COUPONS.get(coupon));
            o.amount -= o.discountAmount;
        }
        // Nothing in this server ever moves an order past status 1 or sets its payAmount, because
        // there is no payment service. Only seeded orders carry later statuses and a paid amount.
        o.status = 1;
        o.userId = text(parts, "userId");
        o.createTime = System.currentTimeMillis() / 1000;
        o.deliver.consignee = text(parts, "consignee");
        o.deliver.mobile = text(parts, "mobile");
        o.deliver.telephone = text(parts, "telephone");
        o.deliver.country = text(parts, "country");
        o.deliver.province = text(parts, "province");
        o.deliver.city = text(parts, "city");
        o.deliver.district = text(parts, "district");
        o.deliver.address = text(parts, "address");
        File dir = new File(Servers.dataDir("order"), o.oid);
        dir.mkdirs();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            String file = text(parts, part.getKey() + ".filename");
            if (part.getKey().startsWith("pictures-") && !part.getKey().endsWith(".filename") && file != null) {
                Files.write(new File(dir, new File(file).getName()).toPath(), part.getValue());
            }
        }
        orders().add(o);
        save();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("oid", o.oid);
        data.put("status", o.status);
        data.put("amount", o.amount);
        return ShopServer.answer(200, data);
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static String[] product(String id) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static Item item(String[] product, int count) {
        Item item = new Item();
        item.productId = product[0];
        item.productName = product[1];
        item.price = Integer.parseInt(product[2]);
        item.size = product[3];
        item.format = product[4];
        item.buyCount = count;
        return item;
    }

    static Order find(String userId, String oid) throws IOException {
        for (Order o : own(userId)) {
            if (o.oid.equals(oid)) {
                return o;
            }
        }
        return null;
    }

    private static String nextOid() throws IOException {
        return String.valueOf(1505000001L + orders().size());
    }

    private static File file() {
        return new File(Servers.dataDir("order"), "orders.json");
    }

    /** The orders of all users, oldest first. */
    static List<Order> orders() throws IOException {
        if (sOrders == null) {
            File f = file();
            if (f.exists()) {
                sOrders = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
                        new TypeToken<List<Order>>() {
                        }.getType());
            } else {
                sOrders = new ArrayList<Order>();
            }
        }
        return sOrders;
    }

    /** The user's orders, oldest first; an account's first call seeds it orders in every status group. */
    static List<Order> own(String userId) throws IOException {
        List<Order> own = new ArrayList<Order>();
        for (Order o : orders()) {
            if (userId.equals(o.userId)) {
                own.add(o);
            }
        }
        if (!own.isEmpty()) {
            return own;
        }
        // The seeded orders are invented rather than the user's own. They all share one fixed
        // consignee, mobile and address, and those in status 104, 105, 107, 108 or 109 get the
        // courier code "ems" and made-up tracking numbers, for example EM100000002 for the third
        // (i = 2, status 105).
        int[] statuses = {109, 109, 105, 3, 104, 108, 107, 104, 106, 103, 102, 1, 102};
        long time = 1420070400L;
        for (int i = 0; i < statuses.length; i++) {
            Order o = new Order();
            o.oid = nextOid();
            o.status = statuses[i];
            o.userId = userId;
            o.createTime = time + i * 86400L;
            o.detail.add(item(PRODUCTS[i % PRODUCTS.length], 1 + i % 2));
            o.amount = o.detail.get(0).price * o.detail.get(0).buyCount;
            if (i % 4 == 0) {
                o.discountAmount = 500;
                o.amount -= 500;
            }
            o.payAmount = o.status == 1 ? 0 : o.amount;
            o.deliver.consignee = "Lin Wei";
            o.deliver.mobile = "13800000000";
            o.deliver.country = "China";
            o.deliver.province = "Sichuan";
            o.deliver.city = "Chengdu";
            o.deliver.district = "Wuhou";
            o.deliver.address = "8 Garden Road";
            if (o.status == 104 || o.status == 105 || o.status == 107 || o.status == 108 || o.status == 109) {
                o.deliver.companyCode = "ems";
                o.deliver.logisticsNo = "EM" + (100000000 + i);
            }
            orders().add(o);
            own.add(o);
        }
        save();
        return own;
    }

    private static void save() throws IOException {
        Files.write(file().toPath(), GSON.toJson(sOrders).getBytes(StandardCharsets.UTF_8));
    }
}
