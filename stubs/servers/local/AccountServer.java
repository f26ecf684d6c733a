/*
 * Stand-in: the account server (LoginConfig.HOST) with the message center on the same host. It keeps
 * real accounts under Servers.dataDir("account"): registration by email or by phone (with SMS codes
 * that it issues and texts to the number: the SMS gateway's part is an outbox, sms/outbox.txt in the
 * servers' data dir, that the run's phone reads (host.AppHost); /api/mobile/getCode, the test
 * setup's read-back that the app's hidden test buttons call, gives the code too), login with the
 * client's double-MD5 password, password change and reset, nickname, phone and email binding, and
 * third-party accounts. The third-party sites themselves (their sign-in pages and SSO tokens) are
 * not rebuilt: the site page here asks for the site account's name and signs it in. Answers are
 * {status, message, data} with the status codes the app's screens act on.
 */
package local;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AccountServer implements HttpHandler {

    /** A code may be asked for once a minute, five times a day per number, and is good for ten minutes. */
    static final long RESEND_MS = 60 * 1000L;
    static final int CODES_PER_DAY = 5;
    static final long CODE_LIFE_MS = 10 * 60 * 1000L;

    static final String[] SITES = {"sina", "qzone", "facebook", "twitter", "kupan"};

    private static final Gson GSON = new GsonBuilder().create();

    /** One stored account; the password is kept as a salted hash of the client's double MD5. */
    static final class Account {
        String userId;
        String token;
        String email;
        String mobile;
        String salt;
        String passwordHash;
        /** A password mailed for a forgotten one: it logs in once, then a new password must be set. */
        String resetHash;
        String nickname;
        String avatar;
        int forgetPass;
        int setPass;
        long regDateTime;
        long lastLoginTime;
        Map<String, Site> third = new LinkedHashMap<String, Site>();
    }

    static final class Site {
        String id;
        String nickname;
        String avatar;
    }

    /** An SMS code that was issued: what it is for, and for whom when it binds a phone. */
    static final class Code {
        String code;
        String purpose;
        String salt;
        String passwordHash;
        String userId;
        long issued;
        String day;
        int countToday;
    }

    static final class State {
        long nextUserId = 10000001L;
        List<Account> accounts = new ArrayList<Account>();
        Map<String, Code> codes = new HashMap<String, Code>();
        List<Message> messages = new ArrayList<Message>();
        int messageVersion;
    }

    /** A message of the message center, under the names of the app's PGMessage. */
    static final class Message {
        String id;
        String appName;
        String type;
        String text;
        String desc;
        String logic;
        String image_url;
        long timestamp;
        long version;
        long expireTime;
        /** Only this user gets it (an order message), among the user's own messages. */
        String userId;
    }

    private final File mFile;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mResults = new HashMap<String, String>();
    private State mState;

    AccountServer(File dir) {
        mFile = new File(dir, "accounts.json");
        mState = new State();
        if (mFile.exists()) {
            try {
                mState = GSON.fromJson(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8), State.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void register() {
        AccountServer server = new AccountServer(Servers.dataDir("account"));
        // LoginConfig.HOST, and its DEBUG form
        Servers.host("i.vendor.example", server);
        Servers.host("itest.vendor.example", server);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = Http.params(ex);
        Object answer;
        if (path.equals("/api/third/login/index") || path.equals("/api/third/login/binding")) {
            sitePage(ex, path.endsWith("binding"), p);
            return;
        } else if (path.equals("/api/third/login/callbackResult")) {
            String result = mResults.remove(p.get("key"));
            answer = result != null ? JsonParser.parseString(result) : reply(10001, "unknown result", null);
        } else if (path.startsWith("/msgcenter")) {
            answer = messages(ex, p);
        } else {
            answer = api(path, p);
        }
        save();
        Http.json(ex, GSON.toJson(answer));
    }

    private Object api(String path, Map<String, String> p) {
        switch (path) {
            case "/api/mobile/login": {
                Account a = byMobile(p.get("mobile"));
                if (a == null) {
                    return reply(10511, "no such account", null);
                }
                return login(a, p.get("password"));
            }
            case "/api/user/login": {
                Account a = byEmail(p.get("email"));
                if (a == null) {
                    return reply(10511, "no such account", null);
                }
                return login(a, p.get("password"));
            }
            case "/api/mobile/register":
                return mobileRegister(p);
            case "/api/mobile/check":
                if (!isPhone(p.get("mobile"))) {
                    return reply(10535, "bad phone number", null);
                }
                return byMobile(p.get("mobile")) != null ? reply(200, "registered", null) : reply(10536, "not registered", null);
            case "/api/mobile/sendverifycode": {
                Code c = mState.codes.get(p.get("mobile"));
                if (c == null) {
                    return reply(10538, "no code was sent", null);
                }
                return issue(p.get("mobile"), c.purpose, c.salt, c.passwordHash, c.userId);
            }
            case "/api/mobile/verify":
                return verify(p.get("mobile"), p.get("verifyCode"));
            case "/api/mobile/forgetpassword": {
                if (byMobile(p.get("mobile")) == null) {
                    return reply(10536, "not registered", null);
                }
                return issue(p.get("mobile"), "reset", null, null, null);
            }
            case "/api/mobile/binding":
                return mobileBind(p);
            case "/api/mobile/getCode": {
                Code c = mState.codes.get(p.get("mobile"));
                if (c == null) {
                    return reply(10538, "no code was sent", null);
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("verifyCode", c.code);
                return reply(200, "ok", data);
            }
            case "/api/mobile/remove": {
                Account a = byMobile(p.get("mobile"));
                mState.codes.remove(p.get("mobile"));
                if (a == null) {
                    return reply(10536, "not registered", null);
                }
                mState.accounts.remove(a);
                return reply(200, "removed", null);
            }
            case "/api/user/register":
                return emailRegister(p);
            case "/api/user/checkemail":
                if (!isEmail(p.get("email"))) {
                    return reply(10517, "bad email", null);
                }
                return byEmail(p.get("email")) != null ? reply(10518, "email registered", null) : reply(200, "free", null);
            case "/api/user/forgetpassword":
                return emailReset(p.get("email"));
            case "/api/user/changepassword":
                return changePassword(p);
            case "/api/user/info": {
                Object fault = authFault(p);
                return fault != null ? fault : reply(200, "ok", info(user(p)));
            }
            case "/api/user/updateInfo":
                return updateInfo(p);
            case "/api/mobile/bindingEmail":
            case "/api/third/login/bindingEmail":
                return bindEmail(p);
            case "/api/third/login/sso":
            case "/api/third/login/bindingSso":
                return sso(path.endsWith("bindingSso"), p);
            case "/geo/info/":
                return geo(p.get("locale"));
            default:
                return reply(404, "no such call: " + path, null);
        }
    }

    // ---- accounts ----

    private Object login(Account a, String password) {
        if (matches(a.salt, a.resetHash, password)) {
            a.resetHash = null;
            a.forgetPass = 1;
        } else if (!matches(a.salt, a.passwordHash, password)) {
            return reply(10510, "wrong password", null);
        }
        a.lastLoginTime = System.currentTimeMillis() / 1000;
        return reply(200, "ok", info(a));
    }

    private Object emailRegister(Map<String, String> p) {
        String email = p.get("email");
        if (!isEmail(email)) {
            return reply(10517, "bad email", null);
        }
        if (empty(p.get("password"))) {
            return reply(10001, "password missing", null);
        }
        if (byEmail(email) != null) {
            return reply(10518, "email registered", null);
        }
        Account a = newAccount(email.substring(0, email.indexOf('@')));
        a.email = email;
        setPassword(a, p.get("password"));
        a.lastLoginTime = a.regDateTime;
        return reply(200, "ok", info(a));
    }

    private Object mobileRegister(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!isPhone(mobile)) {
            return reply(10535, "bad phone number", null);
        }
        if (empty(p.get("password"))) {
            return reply(10001, "password missing", null);
        }
        Account a = byMobile(mobile);
        if (a != null) {
            // 10541: the same password, so the user may simply log in with it; 10542: another one
            return matches(a.salt, a.passwordHash, p.get("password"))
                    ? reply(10541, "registered", null) : reply(10542, "registered with another password", null);
        }
        String salt = salt();
        return issue(mobile, "register", salt, hash(salt, p.get("password")), null);
    }

    private Object mobileBind(Map<String, String> p) {
        Object fault = authFault(p);
        if (fault != null) {
            return fault;
        }
        String mobile = p.get("mobile");
        if (!isPhone(mobile)) {
            return reply(10535, "bad phone number", null);
        }
        Account other = byMobile(mobile);
        if (other != null) {
            return reply(10541, "the number belongs to an account", null);
        }
        String salt = empty(p.get("password")) ? null : salt();
        return issue(mobile, "bind", salt, salt == null ? null : hash(salt, p.get("password")), p.get("userId"));
    }

    /** Issues a new code for the number, within the minute and day limits. */
    private Object issue(String mobile, String purpose, String salt, String passwordHash, String userId) {
        long now = System.currentTimeMillis();
        String day = new java.text.SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date(now));
        Code old = mState.codes.get(mobile);
        int count = old != null && day.equals(old.day) ? old.countToday : 0;
        if (old != null && now - old.issued < RESEND_MS) {
            return reply(10543, "a code was sent less than a minute ago", null);
        }
        if (count >= CODES_PER_DAY) {
            return reply(10540, "no more codes today", null);
        }
        Code c = new Code();
        c.code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        c.purpose = purpose;
        c.salt = salt;
        c.passwordHash = passwordHash;
        c.userId = userId;
        c.issued = now;
        c.day = day;
        c.countToday = count + 1;
        mState.codes.put(mobile, c);
        text(mobile, "Your Camera360 verification code is " + c.code + ". It is good for 10 minutes.");
        return reply(200, "code sent", Boolean.TRUE);
    }

    /** Sends a text to the number: a line "number TAB text" of the SMS outbox that the run's phone reads. */
    private static void text(String mobile, String body) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(
                new File(Servers.dataDir("sms"), "outbox.txt"), true), StandardCharsets.UTF_8)) {
            out.write(mobile + "\t" + body + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object verify(String mobile, String verifyCode) {
        Code c = mState.codes.get(mobile);
        if (c == null) {
            return reply(10538, "no code was sent", null);
        }
        if (System.currentTimeMillis() - c.issued > CODE_LIFE_MS) {
            return reply(10539, "the code has expired", null);
        }
        if (!c.code.equals(verifyCode)) {
            return reply(10537, "wrong code", null);
        }
        mState.codes.remove(mobile);
        Account a;
        if (c.purpose.equals("register")) {
            a = newAccount(mobile.substring(mobile.length() - 4));
            a.mobile = mobile;
            a.salt = c.salt;
            a.passwordHash = c.passwordHash;
            a.setPass = 1;
        } else if (c.purpose.equals("reset")) {
            a = byMobile(mobile);
            if (a == null) {
                return reply(10536, "not registered", null);
            }
            a.forgetPass = 1;
        } else {
            a = byId(c.userId);
            if (a == null) {
                return reply(420, "the account is gone", null);
            }
            if (byMobile(mobile) != null) {
                return reply(10541, "the number belongs to an account", null);
            }
            a.mobile = mobile;
            if (c.passwordHash != null) {
                a.salt = c.salt;
                a.passwordHash = c.passwordHash;
                a.setPass = 1;
            }
        }
        a.lastLoginTime = System.currentTimeMillis() / 1000;
        return reply(200, "ok", info(a));
    }

    /**
     * Mails a one-time password (to the outbox: the mail service is outside this stand-in); the old
     * password stays good until a new one is set.
     */
    private Object emailReset(String email) {
        Account a = byEmail(email);
        if (a == null) {
            return reply(10511, "no such account", null);
        }
        String once = token().substring(0, 8);
        a.resetHash = hash(a.salt, md5(md5(once)));
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(new File(mFile.getParentFile(), "outbox.txt"), true),
                    StandardCharsets.UTF_8);
            w.write("To: " + email + "\nSubject: Your Camera360 password\n\nLog in with " + once
                    + " once, then set a new password.\n\n");
            w.close();
        } catch (IOException e) {
            return reply(500, "mail failed", null);
        }
        return reply(200, "mail sent", null);
    }

    private Object changePassword(Map<String, String> p) {
        Object fault = authFault(p);
        if (fault != null) {
            return fault;
        }
        if (empty(p.get("password"))) {
            return reply(10001, "password missing", null);
        }
        Account a = user(p);
        setPassword(a, p.get("password"));
        a.resetHash = null;
        a.forgetPass = 0;
        // a new password ends the other sessions
        a.token = token();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("token", a.token);
        return reply(200, "ok", data);
    }

    private Object updateInfo(Map<String, String> p) {
        Object fault = authFault(p);
        if (fault != null) {
            return fault;
        }
        Account a = user(p);
        String nickname = p.get("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                return reply(10001, "nickname missing", null);
            }
            for (Account other : mState.accounts) {
                if (other != a && nickname.equalsIgnoreCase(other.nickname)) {
                    return reply(10012, "nickname taken", null);
                }
            }
            a.nickname = nickname;
        }
        if (p.get("avatar") != null) {
            a.avatar = p.get("avatar");
        }
        return reply(200, "ok", info(a));
    }

    private Object bindEmail(Map<String, String> p) {
        Object fault = authFault(p);
        if (fault != null) {
            return fault;
        }
        String email = p.get("email");
        if (!isEmail(email)) {
            return reply(10517, "bad email", null);
        }
        Account a = user(p);
        Account other = byEmail(email);
        if (other != null && other != a) {
            return reply(10518, "email registered", null);
        }
        a.email = email;
        if (!empty(p.get("password"))) {
            setPassword(a, p.get("password"));
        }
        return reply(200, "ok", info(a));
    }

    /** SSO: the token the site's SDK gave; the site is not asked, its uid is taken as given. */
    private Object sso(boolean bind, Map<String, String> p) {
        String site = p.get("siteCode");
        JsonObject token;
        try {
            token = JsonParser.parseString(p.get("tokenData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(10550, "bad token data", null);
        }
        String uid = token.has("uid") ? token.get("uid").getAsString() : null;
        if (!isSite(site) || empty(uid) || !token.has("access_token") || empty(token.get("access_token").getAsString())) {
            return reply(10550, "the site did not sign in", null);
        }
        return third(bind, site, uid, uid, p);
    }

    /** Logs in (making the account on first use) or binds the site account uid. */
    private Object third(boolean bind, String site, String uid, String name, Map<String, String> p) {
        Account owner = null;
        for (Account a : mState.accounts) {
            Site s = a.third.get(site);
            if (s != null && uid.equals(s.id)) {
                owner = a;
            }
        }
        Account a;
        if (bind) {
            Object fault = authFault(p);
            if (fault != null) {
                return fault;
            }
            a = user(p);
            if (owner != null && owner != a) {
                return reply(10551, "the site account belongs to another account", null);
            }
        } else {
            a = owner != null ? owner : newAccount(name);
        }
        Site s = new Site();
        s.id = uid;
        s.nickname = name;
        a.third.put(site, s);
        a.lastLoginTime = System.currentTimeMillis() / 1000;
        return reply(200, "ok", info(a));
    }

    /**
     * The site's sign-in page (GET) and its form (POST). The form's answer waits under a key, and the
     * page goes on to the callback address, where the app takes it.
     */
    private void sitePage(HttpExchange ex, boolean bind, Map<String, String> p) throws IOException {
        String site = p.get("siteCode");
        if (!isSite(site)) {
            Http.send(ex, 404, "text/plain", "no such site".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (ex.getRequestMethod().equals("POST") && !empty(p.get("account"))) {
            Object result = third(bind, site, site + ":" + p.get("account"), p.get("account"), p);
            String key = token();
            mResults.put(key, GSON.toJson(result));
            save();
            String scheme = ex instanceof HttpsExchange ? "https" : "http";
            ex.getResponseHeaders().set("Location", scheme + "://" + ex.getRequestHeaders().getFirst("Host")
                    + "/api/third/login/callbackResult?key=" + key);
            Http.send(ex, 302, "text/plain", new byte[0]);
            return;
        }
        StringBuilder hidden = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("account")) {
                hidden.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"")
                        .append(html(e.getValue())).append("\">");
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(site) + "</title></head><body>"
                + "<h3>Sign in with " + html(site) + "</h3>"
                + "<form method=\"post\" action=\"" + ex.getRequestURI().getPath() + "\">" + hidden
                + "<p><input name=\"account\" placeholder=\"" + html(site) + " account\"></p>"
                + "<p><input type=\"submit\" value=\"Allow\"></p></form></body></html>";
        Http.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Object geo(String locale) {
        String country = locale == null ? "" : locale.replace('-', '_');
        int at = country.indexOf('_');
        country = at >= 0 ? country.substring(at + 1) : "";
        if (country.length() != 2) {
            return reply(10560, "no country", null);
        }
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("code", country.toUpperCase(Locale.US));
        c.put("name", new Locale("", country).getDisplayCountry(Locale.US));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("country", c);
        return reply(200, "ok", data);
    }

    // ---- the message center ----

    /**
     * GET: the messages that have not expired, with this user's own (order) messages. POST publishes
     * one (the operator's side; with a userId it goes to that user only).
     */
    private Object messages(HttpExchange ex, Map<String, String> p) {
        if (ex.getRequestMethod().equals("POST")) {
            Message m = new Message();
            m.id = String.valueOf(mState.messages.size() + 1);
            m.appName = p.get("appName");
            m.type = p.get("type");
            m.text = p.get("text");
            m.desc = p.get("desc");
            m.logic = p.get("logic");
            m.image_url = p.get("image_url");
            m.userId = p.get("userId");
            m.timestamp = System.currentTimeMillis() / 1000;
            m.version = 1;
            m.expireTime = p.containsKey("expireTime") ? Long.parseLong(p.get("expireTime")) : m.timestamp + 30 * 24 * 3600;
            mState.messages.add(m);
            mState.messageVersion++;
            return reply(200, "published", null);
        }
        List<Message> all = new ArrayList<Message>();
        List<Message> own = new ArrayList<Message>();
        long now = System.currentTimeMillis() / 1000;
        for (Message m : mState.messages) {
            if (m.expireTime <= now) {
                continue;
            }
            if (m.userId == null) {
                all.add(m);
            } else if (m.userId.equals(p.get("userId"))) {
                own.add(m);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", 200);
        answer.put("version", mState.messageVersion);
        answer.put("messages", all);
        answer.put("usermsgs", own);
        return answer;
    }

    // ---- helpers ----

    /**
     * null when userId and token name a live session (the token as "token", or as the common
     * parameters' "userToken"); 420 when the account is gone, 10003 for a stale or missing token.
     */
    private Object authFault(Map<String, String> p) {
        String token = p.get("token") != null ? p.get("token") : p.get("userToken");
        if (empty(p.get("userId")) || empty(token)) {
            return reply(10003, "not logged in", null);
        }
        Account a = byId(p.get("userId"));
        if (a == null) {
            return reply(420, "the account is gone", null);
        }
        if (!a.token.equals(token)) {
            return reply(10003, "the login has expired", null);
        }
        return null;
    }

    private Account user(Map<String, String> p) {
        return byId(p.get("userId"));
    }

    private Account newAccount(String nickname) {
        Account a = new Account();
        a.userId = String.valueOf(mState.nextUserId++);
        a.token = token();
        a.nickname = nickname;
        a.regDateTime = System.currentTimeMillis() / 1000;
        mState.accounts.add(a);
        return a;
    }

    private void setPassword(Account a, String clientDigest) {
        a.salt = salt();
        a.passwordHash = hash(a.salt, clientDigest);
        a.setPass = 1;
    }

    private static boolean matches(String salt, String passwordHash, String clientDigest) {
        return passwordHash != null && clientDigest != null && passwordHash.equals(hash(salt, clientDigest));
    }

    /** The account's info under the names of the app's User.Info. */
    private static Map<String, Object> info(Account a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", a.userId);
        m.put("token", a.token);
        m.put("email", a.email == null ? "" : a.email);
        m.put("mobile", a.mobile == null ? "" : a.mobile);
        m.put("nickname", a.nickname);
        m.put("avatar", a.avatar == null ? "" : a.avatar);
        m.put("forgetPass", a.forgetPass);
        m.put("setPass", a.setPass);
        m.put("regDateTime", a.regDateTime);
        m.put("lastLoginTime", a.lastLoginTime);
        m.put("third", a.third);
        return m;
    }

    static Map<String, Object> reply(int status, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private Account byId(String userId) {
        for (Account a : mState.accounts) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account a : mState.accounts) {
            if (mobile != null && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : mState.accounts) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private static boolean isSite(String site) {
        for (String s : SITES) {
            if (s.equals(site)) {
                return true;
            }
        }
        return false;
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String salt() {
        return token().substring(0, 16);
    }

    private String token() {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Lower-case hex MD5, as the app hashes a password twice before sending it. */
    static String md5(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hash(String salt, String clientDigest) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            byte[] h = d.digest((salt + clientDigest).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private void save() throws IOException {
        File tmp = new File(mFile.getPath() + ".tmp");
        Files.write(tmp.toPath(), GSON.toJson(mState).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), mFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
