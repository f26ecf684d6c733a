package host;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's WebView, without drawing: each load (the app's loadUrl, a tapped link, a submitted
 * form) is fetched on a worker thread, over HTTP from the local servers, and told to the app's
 * clients on the main looper as a phone does: the page started; each redirect offered to
 * shouldOverrideUrlLoading and, when the app leaves it to the WebView, started; then the page finished
 * (the chrome client's progress and title first), or its error reported (onReceivedError, then
 * finished). An answer that is no page (an attachment, a package) goes to the DownloadListener and
 * leaves the page as it was. A newer load or stopLoading() drops what an older one has still to tell.
 */
@Implements(WebView.class)
public class DeviceWebShadow extends ShadowWebView {

    @RealObject
    private WebView mWeb;

    /** The current load's number: a newer load, stopLoading and destroy end the older ones. */
    private int mLoad;
    /** The address that is loading, or null. */
    private volatile String mLoading;
    /** The shown page's address and HTML (for its form). */
    private String mPageUrl;
    private String mPage;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        String shown = getUrl();
        super.loadUrl(url, headers);
        if (url != null && url.startsWith("javascript:")) {
            // a script runs in the page (none here): no navigation
            ReflectionHelpers.setField(this, "lastUrl", shown);
            ReflectionHelpers.setField(this, "originalUrl", shown);
            return;
        }
        navigate(url, null, headers, shown);
    }

    @Implementation
    protected void stopLoading() {
        mLoad++;
        mLoading = null;
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        stopLoading();
    }

    /** The address that this WebView is loading, or null when it is not loading. */
    public String loading() {
        return mLoading;
    }

    /** The names of the fields that the shown page's first form asks for (its hidden ones left out). */
    public java.util.List<String> formFields() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        Matcher form = Pattern.compile("(?is)<form[^>]*>(.*?)</form>").matcher(mPage == null ? "" : mPage);
        if (form.find()) {
            Matcher input = Pattern.compile("(?is)<input([^>]*)>").matcher(form.group(1));
            while (input.find()) {
                String type = attribute(input.group(1), "type");
                String name = attribute(input.group(1), "name");
                if (name != null && !"hidden".equalsIgnoreCase(type) && !"submit".equalsIgnoreCase(type)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /**
     * Submits the shown page's first form as the user does after filling it in: its fields with their
     * values, the given ones typed in. False when the page has no form.
     */
    public boolean submit(Map<String, String> typed) {
        if (mPage == null) {
            return false;
        }
        Matcher form = Pattern.compile("(?is)<form([^>]*)>(.*?)</form>").matcher(mPage);
        if (!form.find()) {
            return false;
        }
        String method = attribute(form.group(1), "method");
        String action = attribute(form.group(1), "action");
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher input = Pattern.compile("(?is)<input([^>]*)>").matcher(form.group(2));
        while (input.find()) {
            String name = attribute(input.group(1), "name");
            if (name != null && !"submit".equalsIgnoreCase(attribute(input.group(1), "type"))) {
                String value = attribute(input.group(1), "value");
                fields.put(name, value == null ? "" : value);
            }
        }
        fields.putAll(typed);
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        String target = resolve(mPageUrl, action == null ? "" : action);
        String shown = getUrl();
        if ("post".equalsIgnoreCase(method)) {
            navigate(target, body.toString().getBytes(StandardCharsets.UTF_8), null, shown);
        } else {
            follow(target.replaceFirst("\\?.*$", "") + "?" + body);
        }
        return true;
    }

    /** A tapped link: the app's WebViewClient may take it (shouldOverrideUrlLoading), else the WebView loads it. */
    public void follow(String url) {
        WebViewClient client = getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(mWeb, url)) {
            mWeb.loadUrl(url);
        }
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("(?is)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
        if (!m.find()) {
            return null;
        }
        return unescape(m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
    }

    /** An address of a page, whole or relative to the page's. */
    private static String resolve(String page, String address) {
        try {
            return new URL(new URL(page), address).toString();
        } catch (java.net.MalformedURLException e) {
            return address;
        }
    }

    private static String unescape(String html) {
        return html.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    /** A new navigation: started on the main looper, then fetched. */
    private void navigate(final String url, final byte[] post, final Map<String, String> headers, final String shown) {
        final int load = ++mLoad;
        mLoading = url;
        final Application app = RuntimeEnvironment.getApplication();
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current(load, app)) {
                    started(url);
                }
                if (current(load, app)) {
                    fetch(load, app, main, url, post, headers, shown);
                }
            }
        });
    }

    private boolean current(int load, Application app) {
        return load == mLoad && app == RuntimeEnvironment.getApplication();
    }

    private void started(String url) {
        if (getWebChromeClient() != null) {
            getWebChromeClient().onProgressChanged(mWeb, 10);
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageStarted(mWeb, url, null);
        }
    }

    /** What a fetch got: a page, a redirect, something that is no page, or an error. */
    private static final class Answer {
        int error;
        String description;
        String location;
        boolean download;
        String type;
        String disposition;
        long length;
        String page;
    }

    private void fetch(final int load, final Application app, final Handler main, final String url, final byte[] post,
            final Map<String, String> headers, final String shown) {
        final String agent = getSettings().getUserAgentString();
        Thread t = new Thread("web " + url) {
            @Override
            public void run() {
                final Answer a = answer(app, url, post, headers, agent);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current(load, app)) {
                            arrived(load, app, main, url, a, shown);
                        }
                    }
                });
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void arrived(int load, Application app, Handler main, String url, Answer a, String shown) {
        WebViewClient client = getWebViewClient();
        if (a.error != 0) {
            if (client != null) {
                client.onReceivedError(mWeb, a.error, a.description, url);
            }
            if (current(load, app)) {
                finished(url, null);
            }
        } else if (a.location != null) {
            String target = resolve(url, a.location);
            if (client != null && client.shouldOverrideUrlLoading(mWeb, target)) {
                // the app took the address: this load ends here
                if (current(load, app)) {
                    mLoading = null;
                }
                return;
            }
            if (current(load, app)) {
                ReflectionHelpers.setField(this, "originalUrl", target);
                mLoading = target;
                started(target);
            }
            if (current(load, app)) {
                // a 302 or 303 goes on with a GET
                fetch(load, app, main, target, null, null, shown);
            }
        } else if (a.download) {
            // no page: the page that was shown stays
            mLoading = null;
            ReflectionHelpers.setField(this, "lastUrl", shown);
            ReflectionHelpers.setField(this, "originalUrl", shown);
            if (getDownloadListener() != null) {
                getDownloadListener().onDownloadStart(url, getSettings().getUserAgentString(), a.disposition, a.type,
                        a.length);
            }
        } else {
            finished(url, a.page);
        }
    }

    private void finished(String url, String page) {
        mLoading = null;
        mPageUrl = url;
        mPage = page;
        WebChromeClient chrome = getWebChromeClient();
        if (chrome != null) {
            chrome.onProgressChanged(mWeb, 100);
            Matcher title = Pattern.compile("(?is)<title>(.*?)</title>").matcher(page == null ? "" : page);
            chrome.onReceivedTitle(mWeb, title.find() ? unescape(title.group(1).trim()) : url);
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(mWeb, url);
        }
    }

    /** Fetches the address (on a worker thread). */
    private static Answer answer(Application app, String url, byte[] post, Map<String, String> headers, String agent) {
        Answer a = new Answer();
        String scheme = url == null ? "" : url.replaceFirst(":.*$", "").toLowerCase(java.util.Locale.US);
        try {
            if (url == null || url.equals("about:blank") || scheme.equals("data")) {
                a.page = "";
            } else if (url.startsWith("file:///android_asset/")) {
                a.page = text(app.getAssets().open(url.substring("file:///android_asset/".length())));
            } else if (scheme.equals("file")) {
                a.page = text(new java.io.FileInputStream(new File(URI.create(url))));
            } else if (scheme.equals("http") || scheme.equals("https")) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(10000);
                c.setReadTimeout(30000);
                if (agent != null) {
                    c.setRequestProperty("User-Agent", agent);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        c.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                if (post != null) {
                    c.setDoOutput(true);
                    c.setRequestMethod("POST");
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = c.getOutputStream();
                    out.write(post);
                    out.close();
                }
                int code = c.getResponseCode();
                String type = String.valueOf(c.getContentType());
                a.disposition = c.getHeaderField("Content-Disposition");
                if (code / 100 == 3 && c.getHeaderField("Location") != null) {
                    a.location = c.getHeaderField("Location");
                } else if ((a.disposition != null && a.disposition.startsWith("attachment"))
                        || !(type.startsWith("text/") || type.startsWith("image/") || type.contains("json")
                        || type.contains("xml"))) {
                    a.download = true;
                    a.type = type.split(";")[0];
                    a.length = c.getContentLengthLong();
                } else {
                    // a server's error page is still a page (the phone shows it)
                    a.page = text(code >= 400 ? c.getErrorStream() : c.getInputStream());
                }
                c.disconnect();
            } else {
                a.error = WebViewClient.ERROR_UNSUPPORTED_SCHEME;
                a.description = "net::ERR_UNKNOWN_URL_SCHEME";
            }
        } catch (IOException | RuntimeException e) {
            // the network's error, as the WebView reports it (a host that no local server answers is not found)
            a.error = e instanceof java.net.UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                    : e instanceof java.net.ConnectException ? WebViewClient.ERROR_CONNECT
                    : e instanceof java.net.SocketTimeoutException ? WebViewClient.ERROR_TIMEOUT
                    : e instanceof java.io.FileNotFoundException ? WebViewClient.ERROR_FILE_NOT_FOUND
                    : WebViewClient.ERROR_UNKNOWN;
            a.description = String.valueOf(e);
        }
        return a;
    }

    private static String text(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
