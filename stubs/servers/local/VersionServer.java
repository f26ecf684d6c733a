/*
 * Stand-in: the version (update) server on this machine, for the three names the code asks
 * (update.example: the manual check, update-service.example: the automatic check,
 * update.photoapp.example: PushParam's address).
 *  - /VersionCheck/VersionCheck.aspx?VersionId=..&apk_md5=..: when a published release is newer
 *    than VersionId, {Msg: "ok", Feature, BugFix, url, md5, VersionCode, VersionName, updateForce,
 *    notificationType}, where url is a bsdiff patch from the client's APK when apk_md5 is the MD5
 *    of a published release, else the whole APK, and md5 is always the new APK's; {Msg: "no"}
 *    otherwise.
 *  - /files/<code>.apk, /files/<from>_<to>.patch: the files the answers name.
 *  - POST /admin/release?VersionCode=..&VersionName=..&Feature=..&BugFix=..&updateForce=0|1
 *    &notificationType=0|1 with the APK as the body: publishes a release (what the team's
 *    release step does).
 * Releases live under Servers.dataDir("version"); patches are compressed with Debian's bzip2.
 */
package local;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionServer {

    private static final Pattern FILE = Pattern.compile("/files/(\\d+\\.apk|\\d+_\\d+\\.patch)");
    private static final Pattern PATCH = Pattern.compile("(\\d+)_(\\d+)\\.patch");

    private VersionServer() {
    }

    public static void register() {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        Servers.host("update.example", handler);
        Servers.host("update-service.example", handler);
        Servers.host("update.photoapp.example", handler);
    }

    private static File dir() {
        return Servers.dataDir("version");
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher file = FILE.matcher(path);
        if (path.equals("/VersionCheck/VersionCheck.aspx")) {
            Http.json(ex, check(ex.getRequestHeaders().getFirst("Host"), Http.params(ex)));
        } else if (path.equals("/admin/release") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> p = Http.params(ex);
            byte[] apk = Http.bytes(ex);
            int code = Integer.parseInt(p.get("VersionCode"));
            Files.write(new File(dir(), code + ".apk").toPath(), apk);
            // a release published again: the patches from or to it are stale
            for (File f : dir().listFiles()) {
                Matcher m = PATCH.matcher(f.getName());
                if (m.matches() && (m.group(1).equals("" + code) || m.group(2).equals("" + code))) {
                    f.delete();
                }
            }
            p.put("md5", md5(apk));
            Files.write(new File(dir(), code + ".json").toPath(), new Gson().toJson(p).getBytes(StandardCharsets.UTF_8));
            Http.json(ex, "{\"status\":200,\"md5\":\"" + md5(apk) + "\"}");
        } else if (file.matches() && new File(dir(), file.group(1)).isFile()) {
            Http.send(ex, 200, file.group(1).endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream", Files.readAllBytes(new File(dir(), file.group(1)).toPath()));
        } else {
            Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private static String check(String host, Map<String, String> params) throws IOException {
        int client = parse(params.get("VersionId"));
        int latest = -1;
        String from = null;
        File[] files = dir().listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(".json")) {
                int code = parse(f.getName().replace(".json", ""));
                latest = Math.max(latest, code);
                Map<String, String> meta = new Gson().fromJson(new String(Files.readAllBytes(f.toPath()),
                        StandardCharsets.UTF_8), Map.class);
                if (meta.get("md5").equals(params.get("apk_md5"))) {
                    from = String.valueOf(code);
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (latest <= client) {
            answer.put("Msg", "no");
            return new Gson().toJson(answer);
        }
        Map<String, String> meta = new Gson().fromJson(new String(Files.readAllBytes(
                new File(dir(), latest + ".json").toPath()), StandardCharsets.UTF_8), Map.class);
        String name = latest + ".apk";
        if (from != null && !from.equals(String.valueOf(latest))) {
            name = from + "_" + latest + ".patch";
            File patch = new File(dir(), name);
            if (!patch.isFile()) {
                Files.write(patch.toPath(), bsdiff(Files.readAllBytes(new File(dir(), from + ".apk").toPath()),
                        Files.readAllBytes(new File(dir(), latest + ".apk").toPath())));
            }
        }
        answer.put("Msg", "ok");
        answer.put("Feature", meta.get("Feature"));
        answer.put("BugFix", meta.get("BugFix"));
        answer.put("url", "http://" + host + "/files/" + name);
        answer.put("md5", meta.get("md5"));
        answer.put("VersionCode", latest);
        answer.put("VersionName", meta.get("VersionName"));
        answer.put("updateForce", parse(meta.get("updateForce")));
        answer.put("notificationType", parse(meta.get("notificationType")));
        return new Gson().toJson(answer);
    }

    /**
     * A patch in bsdiff's format: the new file as the old one plus differences over their common
     * length, and the rest as extra bytes (one control entry; valid for any pair of files).
     */
    static byte[] bsdiff(byte[] old, byte[] neu) throws IOException {
        int common = Math.min(old.length, neu.length);
        byte[] diff = new byte[common];
        for (int i = 0; i < common; i++) {
            diff[i] = (byte) (neu[i] - old[i]);
        }
        byte[] extra = new byte[neu.length - common];
        System.arraycopy(neu, common, extra, 0, extra.length);
        ByteArrayOutputStream ctrl = new ByteArrayOutputStream();
        ctrl.write(offset(common));
        ctrl.write(offset(extra.length));
        ctrl.write(offset(0));
        byte[] c = bzip2(ctrl.toByteArray());
        byte[] d = bzip2(diff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("BSDIFF40".getBytes(StandardCharsets.US_ASCII));
        out.write(offset(c.length));
        out.write(offset(d.length));
        out.write(offset(neu.length));
        out.write(c);
        out.write(d);
        out.write(bzip2(extra));
        return out.toByteArray();
    }

    /** bsdiff's 8-byte little-endian offset, sign in the top bit. */
    private static byte[] offset(long x) {
        byte[] b = new byte[8];
        long y = Math.abs(x);
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (y >>> (8 * i));
        }
        if (x < 0) {
            b[7] |= (byte) 0x80;
        }
        return b;
    }

    /** Hands on to Debian's bzip2 (package bzip2). */
    private static byte[] bzip2(byte[] data) throws IOException {
        File in = File.createTempFile("bsdiff", ".bin", dir());
        try {
            Files.write(in.toPath(), data);
            Process p = new ProcessBuilder("bzip2", "-c", "-9", in.getPath()).start();
            byte[] out = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("bzip2 failed");
            }
            return out;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            in.delete();
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parse(String s) {
        try {
            return s == null ? -1 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
