package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part under Robolectric: starts the app through its manifest as a launcher does, keeps
 * the activity stack (starts, CLEAR_TOP / SINGLE_TOP, finishes, results), starts the services the app
 * starts, and lets a user look at the screen and tap views by their id names. Holds no project class.
 */
public final class AppHost {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Entry caller;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Entry caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Entry> mStack = new ArrayList<Entry>();
    private final Map<String, Service> mServices = new HashMap<String, Service>();
    /** Intents that no component of this app answers (the browser, the SMS app, a chooser...). */
    public final List<Intent> outside = new ArrayList<Intent>();
    private int mToasts;
    private int mStartId;
    /** The start's first screen, which the start called as the calling app does, and what it handed back. */
    private Entry mCalled;
    private String mResult;
    /** The text messages that the phone received ("number: text"), how many the screen has listed, and
     * how far it has read the SMS outbox (see texts()): it takes the texts sent after it started. */
    private final List<String> mTexts = new ArrayList<String>();
    private int mTextsShown;
    private long mOutboxRead = outbox().length();

    private AppHost() {
    }

    /** Starts the local servers and the launcher activity, as tapping the app's icon does. */
    public static AppHost start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch, false);
    }

    /**
     * Starts the local servers and the activity that the intent resolves to, as `am start` does; the
     * start stands as the app that called it for a result (see result()).
     */
    public static AppHost start(Intent intent) {
        return start(intent, true);
    }

    private static AppHost start(Intent intent, boolean forResult) {
        LocalServers.start();
        endEarlierTests();
        boot();
        AppHost host = new AppHost();
        HOSTS.add(host);
        host.launch(intent, -1, null);
        if (forResult && !host.mStack.isEmpty()) {
            host.mCalled = host.mStack.get(0);
        }
        host.idle();
        return host;
    }

    /** The hosts started in this JVM's current and earlier tests (a test class's tests share its statics). */
    private static final List<AppHost> HOSTS = new ArrayList<AppHost>();

    /**
     * Destroys the activities that an earlier test left open (it failed before its teardown, or
     * had none): the app's event bus is static, so they would still take this test's events and
     * tear down their fragments here, whose receivers went with that test's run. Their ends are
     * let fail quietly for that reason.
     */
    private static void endEarlierTests() {
        for (AppHost old : new ArrayList<AppHost>(HOSTS)) {
            if (old.mApp == RuntimeEnvironment.getApplication()) {
                continue;
            }
            HOSTS.remove(old);
            for (int i = old.mStack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = old.mStack.get(i).controller;
                if (!c.get().isDestroyed()) {
                    try {
                        c.destroy();
                    } catch (Throwable t) {
                        System.out.println("an earlier test's " + c.get().getClass().getName() + " ends with " + t);
                    }
                }
            }
            old.mStack.clear();
        }
    }

    /** What the device has before any app runs: mounted external storage, the media store. */
    public static void boot() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MediaProvider.install();
        // the SD card: 8 GB, half of it free (Robolectric's external directories share one volume)
        org.robolectric.shadows.ShadowStatFs.registerStats(
                android.os.Environment.getExternalStorageDirectory().getParentFile(), 2097152, 1048576, 1048576);
        // the battery: charging, on its charger
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, android.os.BatteryManager.BATTERY_PLUGGED_AC));
        DeviceRecorderShadow.install();
        DeviceAudio.install();
        // the Wi-Fi radio and the GL views start afresh (Robolectric resets none of the host's shadows)
        DeviceWifiShadow.reset();
        DeviceSurfaceShadow.Gl.reset();
        // a device's networks carry their type names ("WIFI", "MOBILE"); Robolectric's leave them out
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        List<android.net.NetworkInfo> infos = new ArrayList<android.net.NetworkInfo>(java.util.Arrays.asList(cm.getAllNetworkInfo()));
        infos.add(cm.getActiveNetworkInfo());
        for (android.net.NetworkInfo info : infos) {
            if (info != null && info.getTypeName() == null) {
                ReflectionHelpers.setField(info, "mTypeName",
                        info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
        }
        installApps();
    }

    /** The other apps on the phone: QQ, WeChat, and a notes app that takes a shared image (ACTION_SEND image/*). */
    private static void installApps() {
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String[] app : new String[][] {{"com.tencent.mobileqq", "QQ", "1000"}, {"com.tencent.mm", "WeChat", "1000"},
                {"org.example.notes", "Notes", "1"}}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app[0];
            info.versionCode = Integer.parseInt(app[2]);
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            pm.installPackage(info);
        }
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.ShareActivity");
        pm.addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("image/*");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(notes, send);
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity a = top();
        if (!type.isInstance(a)) {
            throw new AssertionError("on top: " + (a == null ? "nothing" : a.getClass().getName()) + ", not " + type.getName());
        }
        return (T) a;
    }

    public List<Activity> stack() {
        List<Activity> list = new ArrayList<Activity>();
        for (Entry e : mStack) {
            list.add(e.controller.get());
        }
        return list;
    }

    /** The running service of that class that the app started, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        Service s = mServices.get(type.getName());
        if (s == null) {
            s = boundService(new ComponentName(mApp, type.getName()));
        }
        return (T) s;
    }

    /** Runs what is due on the main looper and follows what the app asked of the system, until quiet. */
    public AppHost idle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!follow()) {
                break;
            }
        }
        return this;
    }

    /** Lets real time pass (for the app's worker threads and network calls), idling all along. */
    public AppHost settle(long millis) {
        waitFor(millis, () -> false);
        return idle();
    }

    /** Waits (idling) until the condition holds, up to the time given; false if it never did. */
    public boolean waitFor(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            long before = System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // the main looper's clock goes on with real time, as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
        }
    }

    /** Moves the main looper's clock on, running what falls due (timers, delayed posts). */
    public AppHost advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return idle();
    }

    // ---- the user's side ----

    /**
     * The view with that id name that the user sees (shown, on the screen, not clipped away: not on a
     * pager's other page; of several, the one most seen) in the topmost window that shows one (dialogs
     * and popups first); else the first that a window holds, topmost first.
     */
    public View find(String idName) {
        return find(idName, View.class);
    }

    /** As find(idName), among the views of that kind (a field, where list rows reuse its id). */
    private View find(String idName, Class<? extends View> kind) {
        int id = id(idName);
        List<View> roots = windows();
        View first = null;
        for (int i = roots.size() - 1; i >= 0; i--) {
            View[] seen = new View[1];
            seen(roots.get(i), id, kind, seen, new int[1]);
            if (seen[0] != null) {
                return seen[0];
            }
            View held = roots.get(i).findViewById(id);
            if (first == null && kind.isInstance(held)) {
                first = held;
            }
        }
        return first;
    }

    /** The view of that id and kind of the tree whose seen area is largest (best[0], its area most[0]). */
    private static void seen(View v, int id, Class<? extends View> kind, View[] best, int[] most) {
        android.graphics.Rect r = new android.graphics.Rect();
        if (v.getId() == id && kind.isInstance(v) && v.isShown() && v.getGlobalVisibleRect(r) && r.width() * r.height() > most[0]) {
            best[0] = v;
            most[0] = r.width() * r.height();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                seen(((ViewGroup) v).getChildAt(i), id, kind, best, most);
            }
        }
    }

    public AppHost tap(String idName) {
        View v = find(idName);
        if (v == null) {
            throw new AssertionError("no view '" + idName + "' on the screen:\n" + screen());
        }
        // the finger reaches only a shown view, and a disabled one takes no tap
        if (!v.isShown()) {
            throw new AssertionError("'" + idName + "' is not shown:\n" + screen());
        }
        if (!v.isEnabled()) {
            System.out.println("tap " + idName + ": disabled, nothing happens");
            return this;
        }
        // a row that gave its id to the switch it holds: the finger lands on the switch
        if (!v.isClickable() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View inner = ((ViewGroup) v).getChildAt(i).findViewById(v.getId());
                if (inner != null && inner.isClickable()) {
                    return tap(inner);
                }
            }
        }
        return tap(v);
    }

    public AppHost tap(View v) {
        // a check box toggles in performClick and still answers false when no listener took the click
        if (!v.performClick() && !v.callOnClick() && !(v instanceof android.widget.Checkable)) {
            // a view that reads touches, not clicks (a shutter button): the finger goes down and up
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
                v.dispatchTouchEvent(e);
                e.recycle();
            }
        }
        return idle();
    }

    /** Taps the first shown view whose text is exactly this (buttons of dialogs, list rows). */
    public AppHost tapText(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text);
            if (v != null) {
                View target = v;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    if (target.getParent() instanceof android.widget.AdapterView) {
                        // a finger on a list's row: the list clicks that row's position
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                        int position = list.getPositionForView(target);
                        list.performItemClick(target, position, list.getItemIdAtPosition(position));
                        return idle();
                    }
                    target = (View) target.getParent();
                }
                return tap(target.isClickable() ? target : v);
            }
        }
        throw new AssertionError("no text '" + text + "' on the screen:\n" + screen());
    }

    /**
     * Types into the field with that id name as the keyboard does: the field takes focus and gets the
     * text; "@sms" types the code of the last text message received (see texts()).
     */
    public AppHost type(String idName, String text) {
        View v = find(idName, android.widget.EditText.class);
        if (text.equals("@sms")) {
            text = smsCode();
        }
        if (!(v instanceof android.widget.EditText)) {
            throw new AssertionError("no field '" + idName + "' on the screen:\n" + screen());
        }
        v.requestFocus();
        ((android.widget.EditText) v).setText(text);
        ((android.widget.EditText) v).setSelection(text.length());
        return idle();
    }

    /**
     * A finger at a point of the screen (the PNG's pixels): down and up on the topmost window under
     * it, held past the long-press time for a long press.
     */
    public AppHost touch(float x, float y, boolean longPress) {
        List<View> roots = windows();
        View root = roots.get(0);
        for (int i = roots.size() - 1; i > 0; i--) {
            if (x < roots.get(i).getWidth() && y < roots.get(i).getHeight()) {
                root = roots.get(i);
                break;
            }
        }
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            advance(android.view.ViewConfiguration.getLongPressTimeout() + 100);
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0));
        return idle();
    }

    /**
     * A finger swiped to the left or right across the middle of the view with that id name (null: of
     * the screen), half its width in a tenth of a second; the window draws its frames while what was
     * swiped settles.
     */
    public AppHost swipe(String idName, boolean left) {
        View v = idName == null ? windows().get(windows().size() - 1) : find(idName);
        if (v == null) {
            throw new AssertionError("no view '" + idName + "' on the screen:\n" + screen());
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        float from = at[0] + v.getWidth() * (left ? 0.75f : 0.25f);
        float step = v.getWidth() * (left ? -0.05f : 0.05f);
        View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i,
                    i < 10 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP, from + step * i, y, 0));
        }
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            advance(16);
            root.draw(frame);
        }
        return idle();
    }

    /**
     * A tap on a link of the shown web page (the topmost WebView, shown or loading), as the WebView
     * takes it: its WebViewClient may take the link (shouldOverrideUrlLoading), else the WebView loads
     * it (see DeviceWebShadow: started, redirects, finished or its error, or the DownloadListener for
     * an answer that is no page); waits while the page loads.
     */
    public AppHost link(String url) {
        final android.webkit.WebView web = shownWebView();
        ((DeviceWebShadow) org.robolectric.shadow.api.Shadow.extract(web)).follow(url);
        return loaded(web);
    }

    /**
     * The user fills in the shown page's form (fields as name=value&name=value, URL-encoded) and
     * submits it; waits while the answer loads.
     */
    public AppHost form(String fields) {
        android.webkit.WebView web = shownWebView();
        Map<String, String> typed = new java.util.LinkedHashMap<String, String>();
        for (String pair : fields.split("&")) {
            int eq = pair.indexOf('=');
            typed.put(Uri.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
        }
        loaded(web);
        if (!((DeviceWebShadow) org.robolectric.shadow.api.Shadow.extract(web)).submit(typed)) {
            throw new AssertionError("no form on the page " + web.getUrl() + ":\n" + screen());
        }
        return loaded(web);
    }

    private android.webkit.WebView shownWebView() {
        android.webkit.WebView web = null;
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && web == null; i--) {
            web = webView(roots.get(i));
        }
        if (web == null) {
            throw new AssertionError("no web page on the screen:\n" + screen());
        }
        return web;
    }

    /** Idles while the WebView loads (up to 30 s), as the user watches the page come. */
    private AppHost loaded(final android.webkit.WebView web) {
        waitFor(30000, () -> !loading(web));
        return idle();
    }

    /** The WebView shown, or loading in a container that its page's end will show. */
    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) {
            return v.getVisibility() != View.GONE || loading((android.webkit.WebView) v) ? (android.webkit.WebView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                android.webkit.WebView found = webView(child);
                if (found != null && (v.getVisibility() == View.VISIBLE || loading(found))) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean loading(android.webkit.WebView web) {
        return ((DeviceWebShadow) org.robolectric.shadow.api.Shadow.extract(web)).loading() != null;
    }

    /** A message of the app's push service arrives (see PushSdk). */
    public AppHost push(String message) {
        PushSdk.deliver(message);
        return idle();
    }

    /** The SurfaceViews that have their surface now, and those whose activity went to the background. */
    private final java.util.Set<android.view.SurfaceView> mSurfaces =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<android.view.SurfaceView, Boolean>());
    private final java.util.Set<android.view.SurfaceView> mTaken =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<android.view.SurfaceView, Boolean>());
    private boolean mWatching;

    /**
     * The window's part for surfaces: each shown SurfaceView that has none gets its surface (created,
     * changed); an activity that goes to the background loses its surfaces (destroyed) and gets them
     * again when it comes back to the front.
     */
    public AppHost showSurfaces() {
        if (!mWatching) {
            mWatching = true;
            mApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity a) {
                    for (android.view.SurfaceView v : new ArrayList<android.view.SurfaceView>(mSurfaces)) {
                        if (v.getRootView() == a.getWindow().getDecorView()) {
                            mSurfaces.remove(v);
                            mTaken.add(v);
                            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
                            for (android.view.SurfaceHolder.Callback c : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
                                c.surfaceDestroyed(holder);
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(final Activity a) {
                    // once the activity has resumed and its window shows again
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (android.view.SurfaceView v : new ArrayList<android.view.SurfaceView>(mTaken)) {
                                if (v.getRootView() == a.getWindow().getDecorView() && v.isShown()) {
                                    give(v);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onActivityCreated(Activity a, android.os.Bundle state) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, android.os.Bundle state) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                }
            });
        }
        for (View root : windows()) {
            collectSurfaces(root);
        }
        return idle();
    }

    private void collectSurfaces(View v) {
        if (v instanceof android.view.SurfaceView && v.isShown() && !mSurfaces.contains(v)) {
            give((android.view.SurfaceView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private void give(android.view.SurfaceView v) {
        mTaken.remove(v);
        mSurfaces.add(v);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback c : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
    }

    public AppHost back() {
        Activity a = top();
        View front = null;
        for (View root : windows()) {
            // the key goes to the topmost window that takes keys (a dialog, a focusable popup)
            if (!(root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)
                    || (((android.view.WindowManager.LayoutParams) root.getLayoutParams()).flags
                    & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                front = root;
            }
        }
        if (a != null && !a.isResumed()) {
            // another app is in front (see launch): back closes it and ours comes back
            bringBack(mStack.get(mStack.size() - 1));
        } else if (a != null && front != null && front != a.getWindow().getDecorView()) {
            // a dialog cancels itself if it is cancelable, a popup closes; the screen under them stays
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (a != null) {
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // an activity that takes back in onKeyDown leaves the up key unhandled: that is no back press
            boolean handled = a.dispatchKeyEvent(down);
            if (!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) && !handled) {
                a.onBackPressed();
            }
        }
        return idle();
    }

    public AppHost key(int keyCode) {
        Activity a = top();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return idle();
    }

    /** The text of the latest toast, or null. */
    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SMS outbox of the account stand-in (local.AccountServer), the sender of the run's texts. */
    private static File outbox() {
        return new File(System.getProperty("local.servers.dir"), "sms/outbox.txt");
    }

    /**
     * The text messages that the phone has received, oldest first ("number: text"): those that the
     * account stand-in sent since the phone started, whatever number they went to (the number that
     * the user types is taken as this phone's).
     */
    public List<String> texts() {
        File outbox = outbox();
        if (outbox.length() > mOutboxRead) {
            try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(outbox, "r")) {
                byte[] bytes = new byte[(int) (in.length() - mOutboxRead)];
                in.seek(mOutboxRead);
                in.readFully(bytes);
                String read = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
                // whole lines only: a text being written comes with the next look
                read = read.substring(0, read.lastIndexOf('\n') + 1);
                mOutboxRead += read.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
                for (String line : read.split("\n")) {
                    if (!line.isEmpty()) {
                        mTexts.add(line.replaceFirst("\t", ": "));
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return mTexts;
    }

    /** The code (the first run of four or more digits) of the last text message received. */
    public String smsCode() {
        List<String> texts = texts();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{4,}")
                .matcher(texts.isEmpty() ? "" : texts.get(texts.size() - 1).replaceFirst("^[^:]*: ", ""));
        if (!m.find()) {
            throw new AssertionError("no text message with a code received:\n" + screen());
        }
        return m.group();
    }

    public static int id(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new AssertionError("no id named " + idName);
        }
        return id;
    }

    // ---- what the user sees ----

    /** Every window on the screen, bottom first: activities, dialogs, popups. */
    public List<View> windows() {
        List<View> list = new ArrayList<View>();
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        Activity a = top();
        List<View> hidden = new ArrayList<View>();
        for (Activity s : stack()) {
            if (s != a) {
                hidden.add(s.getWindow().getDecorView());
            }
        }
        for (View v : views) {
            if (v.getVisibility() == View.VISIBLE && !hidden.contains(v)) {
                list.add(v);
            }
        }
        if (a != null && !list.contains(a.getWindow().getDecorView())) {
            list.add(0, a.getWindow().getDecorView());
        }
        return list;
    }

    /** The screen as text: the activity on top, its fragments, the dialogs, new toasts and the view tree. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("activity: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        if (a != null && !a.isResumed()) {
            sb.append("  (paused: another app is in front; back returns)\n");
        }
        if (a != null) {
            for (Activity s : stack()) {
                if (s != a) {
                    sb.append("  below: ").append(s.getClass().getName()).append('\n');
                }
            }
            appendFragments(a, sb);
        }
        // a dialog shown again (a share sheet) is in Robolectric's list once for each show
        for (Dialog d : new java.util.LinkedHashSet<Dialog>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
            if (d.isShowing()) {
                sb.append("dialog: ").append(d.getClass().getName()).append('\n');
            }
        }
        int toasts = ShadowToast.shownToastCount();
        if (toasts > mToasts) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            mToasts = toasts;
        }
        for (; mTextsShown < texts().size(); mTextsShown++) {
            sb.append("text message received, to ").append(mTexts.get(mTextsShown)).append('\n');
        }
        for (Intent i : outside) {
            sb.append("sent outside the app: ").append(i).append('\n');
        }
        if (mResult != null) {
            sb.append(mResult).append('\n');
        }
        for (View root : windows()) {
            sb.append("window:\n");
            dump(root, 1, sb);
        }
        return sb.toString();
    }

    private static void appendFragments(Activity a, StringBuilder sb) {
        if (a instanceof android.support.v4.app.FragmentActivity) {
            List<android.support.v4.app.Fragment> list =
                    ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments();
            if (list != null) {
                for (android.support.v4.app.Fragment f : list) {
                    if (f != null && f.isAdded()) {
                        sb.append("fragment: ").append(f.getClass().getName())
                                .append(f.isVisible() ? "" : " (hidden)").append('\n');
                    }
                }
            }
        }
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isAdded()) {
                sb.append("fragment: ").append(f.getClass().getName()).append(f.isVisible() ? "" : " (hidden)").append('\n');
            }
        }
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() == View.GONE) {
            android.webkit.WebView web = webView(v);
            if (web != null) {
                // a page loading in a hidden container (its app shows it when the page has loaded)
                for (int i = 0; i < depth; i++) {
                    sb.append("  ");
                }
                sb.append("WebView url=").append(web.getUrl()).append(" (loading, hidden)\n");
            }
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof android.webkit.WebView) {
            // the host's WebView loads pages but draws none: the page's address tells which it is
            sb.append(" url=").append(((android.webkit.WebView) v).getUrl())
                    .append(loading((android.webkit.WebView) v) ? " (loading)" : "");
            List<String> fields = ((DeviceWebShadow) org.robolectric.shadow.api.Shadow.extract(v)).formFields();
            if (!fields.isEmpty()) {
                sb.append(" form=").append(fields);
            }
        }
        if (v.getVisibility() == View.INVISIBLE) {
            sb.append(" (invisible)");
        } else if (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect())
                && v.getParent() instanceof View && ((View) v.getParent()).getGlobalVisibleRect(new android.graphics.Rect())) {
            // out of its parent's seen part (a pager's other page)
            sb.append(" (off screen)");
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the top window (where Robolectric's native graphics draws) to a PNG file. */
    public boolean savePng(File file) {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return false;
        }
        try {
            View base = roots.get(0);
            int w = Math.max(1, base.getWidth());
            int h = Math.max(1, base.getHeight());
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            for (View root : roots) {
                root.draw(canvas);
            }
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (Throwable t) {
            System.out.println("no PNG: " + t);
            return false;
        }
    }

    // ---- the system's side ----

    private boolean follow() {
        boolean changed = false;
        // activities that the app started, in the order it started them
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(mApp).getNextStartedActivityForResult()) != null) {
            started.add(next);
        }
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // the same starts, kept by Robolectric in a second list
        }
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult s : started) {
            launch(s.intent, s.requestCode, mStack.isEmpty() ? null : mStack.get(mStack.size() - 1));
            changed = true;
        }
        // services that the app started
        Intent service;
        List<Intent> services = new ArrayList<Intent>();
        while ((service = shadowOf(mApp).getNextStartedService()) != null) {
            services.add(service);
        }
        Collections.reverse(services);
        for (Intent s : services) {
            startService(s);
            changed = true;
        }
        for (Map.Entry<String, Service> e : new ArrayList<Map.Entry<String, Service>>(mServices.entrySet())) {
            if (shadowOf(e.getValue()).isStoppedBySelf()) {
                mServices.remove(e.getKey());
                ComponentName cn = new ComponentName(mApp, e.getKey());
                if (!holdStarted(cn, false)) {
                    boundRecords().remove(cn);
                    e.getValue().onDestroy();
                }
                changed = true;
            }
        }
        // activities that finished
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry e = mStack.get(i);
            if (e.controller.get().isFinishing() || e.controller.get().isDestroyed()) {
                finish(e);
                changed = true;
            }
        }
        return changed;
    }

    private void startService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = mApp.getPackageManager().resolveService(intent, 0);
            if (ri == null) {
                outside.add(intent);
                return;
            }
            cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        Service s = mServices.get(cn.getClassName());
        if (s == null) {
            // one instance for starts and binds, as the system keeps
            s = boundService(cn);
            if (s == null) {
                ServiceController<? extends Service> c =
                        Robolectric.buildService(load(cn.getClassName()).asSubclass(Service.class), intent).create();
                s = c.get();
                shareWithBinds(cn, s);
            }
            mServices.put(cn.getClassName(), s);
        }
        holdStarted(cn, true);
        s.onStartCommand(intent, 0, ++mStartId);
    }

    /** Stands for the start among a service's binds: a started service outlives its binds, as the system keeps it. */
    private static final android.content.ServiceConnection STARTED = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** Holds (or lets go of) a started service's record; true while the record still has binds. */
    private static boolean holdStarted(ComponentName cn, boolean hold) {
        Object record = boundRecords().get(cn);
        if (record == null) {
            return false;
        }
        java.util.Set<android.content.ServiceConnection> connections = ReflectionHelpers.getField(record, "connections");
        if (hold) {
            connections.add(STARTED);
        } else {
            connections.remove(STARTED);
        }
        return !connections.isEmpty();
    }

    /** The records of the services that the app bound (Robolectric binds real services: see the pom). */
    private static Map<ComponentName, Object> boundRecords() {
        Object instrumentation = ReflectionHelpers.getField(android.app.ActivityThread.currentActivityThread(), "mInstrumentation");
        Object shadow = org.robolectric.shadow.api.Shadow.extract(instrumentation);
        Object real = ReflectionHelpers.getField(shadow, "realBoundServices");
        return ReflectionHelpers.getField(real, "records");
    }

    private static Service boundService(ComponentName cn) {
        Object record = boundRecords().get(cn);
        return record == null ? null : (Service) ReflectionHelpers.getField(record, "service");
    }

    private static void shareWithBinds(ComponentName cn, Service s) {
        try {
            Class<?> type = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord", true, AppHost.class.getClassLoader());
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor(ComponentName.class);
            ctor.setAccessible(true);
            Object record = ctor.newInstance(cn);
            ReflectionHelpers.setField(record, "service", s);
            boundRecords().put(cn, record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void launch(Intent intent, int requestCode, Entry caller) {
        String name;
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(mApp.getPackageName())) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo ri = mApp.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !mApp.getPackageName().equals(ri.activityInfo.packageName)) {
                outside.add(intent);
                // the other app comes to the front: ours is paused and stopped until back (see back)
                Entry top = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
                if (top != null && top.controller.get().isResumed()) {
                    top.controller.pause();
                    top.controller.stop();
                }
                return;
            }
            name = ri.activityInfo.name;
        }
        int flags = intent.getFlags();
        if (launchMode(name) == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
            // the manifest's launchMode="singleTop" acts as FLAG_ACTIVITY_SINGLE_TOP does
            flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).controller.get().getClass().getName().equals(name)) {
                    at = i;
                    break;
                }
            }
            if (at >= 0) {
                while (mStack.size() > at + 1) {
                    Entry e = mStack.get(mStack.size() - 1);
                    e.controller.get().finish();
                    destroy(e);
                }
                Entry target = mStack.get(at);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    newIntent(target, intent);
                    return;
                }
                target.controller.get().finish();
                destroy(target);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top() != null
                && top().getClass().getName().equals(name)) {
            newIntent(mStack.get(mStack.size() - 1), intent);
            return;
        }
        Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null && below.controller.get().isResumed() && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = load(name).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        Entry e = new Entry(c, intent, requestCode, requestCode >= 0 ? caller : null);
        mStack.add(e);
        c.setup();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private int launchMode(String name) {
        try {
            return mApp.getPackageManager().getActivityInfo(new ComponentName(mApp.getPackageName(), name), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** A new intent as a phone hands it: the activity is paused, gets onNewIntent, then resumes. */
    private void newIntent(Entry e, Intent intent) {
        if (e.controller.get().isResumed()) {
            e.controller.pause();
        }
        e.controller.newIntent(intent);
        bringBack(e);
    }

    private void bringBack(Entry e) {
        Activity a = e.controller.get();
        // an activity that is finishing too is not shown again (a test's teardown finishes them all)
        if (!a.isResumed() && !a.isFinishing()) {
            e.controller.restart();
            e.controller.resume();
        }
    }

    private void finish(Entry e) {
        boolean wasTop = mStack.indexOf(e) == mStack.size() - 1;
        destroy(e);
        if (e == mCalled) {
            mResult = result(e);
        }
        if (e.caller != null && mStack.contains(e.caller)) {
            ShadowActivity child = shadowOf(e.controller.get());
            shadowOf(e.caller.controller.get()).receiveResult(e.intent, child.getResultCode(), child.getResultIntent());
        }
        if (wasTop && !mStack.isEmpty()) {
            bringBack(mStack.get(mStack.size() - 1));
        }
    }

    /** The result that a finished screen hands its caller: the code, the extras (a bitmap's size), each Uri extra's file size. */
    private String result(Entry e) {
        ShadowActivity child = shadowOf(e.controller.get());
        int code = child.getResultCode();
        StringBuilder sb = new StringBuilder("result to the calling app: ").append(code == Activity.RESULT_OK ? "RESULT_OK"
                : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : String.valueOf(code));
        Intent data = child.getResultIntent();
        if (data != null && data.getData() != null) {
            sb.append(", data ").append(data.getData());
        }
        if (data != null && data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                Object value = data.getExtras().get(key);
                sb.append(", ").append(key).append('=').append(value instanceof Bitmap ? "a bitmap of "
                        + ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight() : value);
            }
        }
        if (e.intent.getExtras() != null) {
            for (String key : e.intent.getExtras().keySet()) {
                Object value = e.intent.getExtras().get(key);
                if (value instanceof Uri) {
                    sb.append(", ").append(key).append(' ').append(value).append(": ").append(size((Uri) value));
                }
            }
        }
        return sb.toString();
    }

    private String size(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            File f = new File(uri.getPath());
            return f.isFile() ? f.length() + " bytes" : "no file";
        }
        try (java.io.InputStream in = mApp.getContentResolver().openInputStream(uri)) {
            long n = 0;
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) {
                n += r;
            }
            return n + " bytes";
        } catch (Exception ex) {
            return "not readable (" + ex + ")";
        }
    }

    private void destroy(Entry e) {
        mStack.remove(e);
        Activity a = e.controller.get();
        if (a.isDestroyed()) {
            return;
        }
        if (a.isResumed()) {
            e.controller.pause();
        }
        try {
            e.controller.stop();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        e.controller.destroy();
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the manifest names " + name + ", which the build does not hold", e);
        }
    }

    /** An intent from `am start`-like words: -n pkg/cls, -a action, -d data, --es/--ei/--ez/--el/--eu key value. */
    public static Intent parseIntent(String spec) {
        Intent intent = new Intent();
        String[] w = spec.trim().split("\\s+");
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < w.length; i++) {
            String k = w[i];
            if (k.equals("-n")) {
                String c = w[++i];
                int slash = c.indexOf('/');
                String pkg = c.substring(0, slash);
                String cls = c.substring(slash + 1);
                intent.setComponent(new ComponentName(pkg, cls.startsWith(".") ? pkg + cls : cls));
            } else if (k.equals("-a")) {
                intent.setAction(w[++i]);
            } else if (k.equals("-d")) {
                intent.setData(Uri.parse(w[++i]));
            } else if (k.equals("-t")) {
                intent.setType(w[++i]);
            } else if (k.equals("-c")) {
                intent.addCategory(w[++i]);
            } else if (k.equals("--es")) {
                intent.putExtra(w[++i], w[++i]);
            } else if (k.equals("--ei")) {
                intent.putExtra(w[++i], Integer.parseInt(w[++i]));
            } else if (k.equals("--el")) {
                intent.putExtra(w[++i], Long.parseLong(w[++i]));
            } else if (k.equals("--ez")) {
                intent.putExtra(w[++i], Boolean.parseBoolean(w[++i]));
            } else if (k.equals("--eu")) {
                intent.putExtra(w[++i], Uri.parse(w[++i]));
            } else if (k.length() > 0) {
                throw new IllegalArgumentException("unknown intent word: " + k);
            }
        }
        if (intent.getComponent() == null && intent.getAction() == null) {
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        return intent;
    }
}
