/*
 * Static helpers that report which invite channels the device offers and launch an invite through
 * each one: Bluetooth, email, SMS, two messaging apps found by fixed package names, and a local
 * "zero traffic" server. Each availability check and its launcher run the same package-manager
 * lookup, so a true check means the launcher will find the same target. Every launcher records a
 * stats event, and init sets up the stats collector with the host app's id and version. The
 * zero-traffic path keeps one static NetworkManager. Starting it switches that manager into server
 * mode, a listener starts or stops an HTTP server on port 2999 that serves InviteServlet, and a
 * background task reports the device id and address; stopping it switches the manager back to
 * default mode.
 */
package com.lenovo.invitesdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.anyshare.sdk.internal.BackgroundExecutor;
import com.lenovo.anyshare.sdk.internal.Checks;
import com.lenovo.anyshare.sdk.internal.InviteServlet;
import com.lenovo.anyshare.sdk.internal.Logger;
import com.lenovo.anyshare.sdk.internal.NetworkManager;
import com.lenovo.anyshare.sdk.internal.NetworkState;
import com.lenovo.anyshare.sdk.internal.NetworkStatusListener;
import com.lenovo.anyshare.sdk.internal.NetworkStatusType;
import com.lenovo.anyshare.sdk.internal.NetworkUtils;
import com.lenovo.anyshare.sdk.internal.StatsCollector;
import com.lenovo.anyshare.sdk.internal.StatsConfig;
import com.lenovo.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请分享管理类
 */
public final class InviteManager {
    /**
     * The one zero-traffic session, shared by startZeroTraffic, stopZeroTraffic and the background
     * task that reports server info; it stays null until the first start.
     */
    private static NetworkManager zeroTrafficSession;

    /**
     * All members are static, so the class is never instantiated.
     */
    private InviteManager() {
    }

    /**
     * Asks for every activity that accepts ACTION_SEND with any MIME type and keeps those whose
     * process name contains "bluetooth". The system package is preferred, then the named vendor
     * package, otherwise any remaining entry. For example, if both preferred packages match, the
     * first one wins. Any exception during the query gives null, the same result as finding
     * nothing.
     */
    private static ActivityInfo findBluetoothActivity(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            if (list == null) {
                return null;
            }
            // Keyed by process name, so two matching activities in one process collapse to
            // whichever the loop sees last.
            Map<String, ActivityInfo> bluetoothShareActivities = new HashMap<String, ActivityInfo>();
            for (ResolveInfo info : list) {
                ActivityInfo activityInfo = info.activityInfo;
                String processName = activityInfo.applicationInfo.processName;
                if (processName.contains("bluetooth")) {
                    bluetoothShareActivities.put(processName, activityInfo);
                }
            }
            if (bluetoothShareActivities.size() == 0) {
                return null;
            }
            ActivityInfo best = bluetoothShareActivities.get("com.android.bluetooth");
            if (best == null) {
                best = bluetoothShareActivities.get("com.mediatek.bluetooth");
            }
            if (best == null) {
                // HashMap iteration order is unspecified, so this fallback picks an arbitrary
                // match when neither preferred process is present.
                for (ActivityInfo info : bluetoothShareActivities.values()) {
                    best = info;
                    break;
                }
            }
            return best;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Restricts an ACTION_SEND text/plain query to one package and returns the first matching
     * activity, or null when the package is absent or declares no such activity.
     */
    private static ActivityInfo findActivityForPackage(Context context, String packageName) {
        PackageManager packageMgr = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        List<ResolveInfo> resolveInfos = packageMgr.queryIntentActivities(intent, 0);
        if (resolveInfos == null || resolveInfos.size() <= 0) {
            return null;
        }
        return resolveInfos.get(0).activityInfo;
    }

    /**
     * 检测蓝牙是否已被打开
     * @return true-已被打开，false-未打开
     */
    public static boolean assureBluetoothEnabled() {
        // Reads the adapter state only; it never turns Bluetooth on. A device without a Bluetooth
        // adapter reports false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Picks the first message/rfc822 handler whose package name contains "mail" and pins the
     * intent to it. If none matches, the intent stays implicit and Android resolves it when it is
     * started.
     */
    private static Intent createEmailIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            String packageName = info.activityInfo.packageName;
            if (packageName.contains("mail")) {
                intent.setClassName(packageName, info.activityInfo.name);
                break;
            }
        }
        return intent;
    }

    /**
     * 检测蓝牙分享是否可用
     * @return true-可用，false-不可用
     */
    public static boolean canShareByBluetooth(Context context) {
        // True exactly when findBluetoothActivity finds a target, which shareByBluetooth then
        // uses.
        ActivityInfo info = findBluetoothActivity(context);
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测邮件分享是否可用
     * @return true-可用，false-不可用
     */
    public static boolean canShareByEmail(Context context) {
        // Uses the same query and "mail" package test as createEmailIntent, so true means
        // shareByEmail will target an explicit mail app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo info : list) {
                String packageName = info.activityInfo.packageName;
                if (packageName.contains("mail")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测短信分享是否可用
     * @return true-可用，false-不可用
     */
    public static boolean canShareBySMS() {
        // Returns true without querying the package manager.
        return true;
    }

    /**
     * 检测新浪微博是否可用
     * @param context context
     * @return true-可用，false-不可用
     */
    public static boolean canShareBySinaWeibo(Context context) {
        ActivityInfo info = findActivityForPackage(context, "com.sina.weibo");
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测微信是否可用
     * @param context context
     * @return true-可用，false-不可用
     */
    public static boolean canShareByWeChat(Context context) {
        ActivityInfo info = findActivityForPackage(context, "com.tencent.mm");
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测0流量分享是否可用
     * @return true-可用，false-不可用
     */
    public static boolean canShareByZeroTraffic() {
        return NetworkUtils.isZeroTrafficSupported();
    }

    /**
     * 初始化SDK
     * @param context context
     */
    public static void init(Context context) {
        // Switches the stats collector into SDK mode before its collectors are initialised.
        StatsCollector.sdkMode = true;

        String appId = context.getPackageName();
        if (TextUtils.isEmpty(appId)) {
            appId = "unknown";
        }
        // Fixed code passed to StatsConfig in place of the host app's own version code.
        int appCode = 4020234;
        String appName = "";
        try {
            // Only versionName is read here; a lookup failure is logged and leaves appName empty.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                appName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("SDK.InviteManager", "not find package info with:" + appId);
        }
        // For example, package "com.example.app" with version "1.2" gives "com.example.app_1.2",
        // and a missing version gives "com.example.app_unknown".
        if (TextUtils.isEmpty(appName)) {
            appName = appId + "_unknown";
        } else {
            appName = appId + "_" + appName;
        }
        List<StatsConfig> statsConfigs = new ArrayList<StatsConfig>();
        statsConfigs.add(new StatsConfig(context, "YOUR_APP_KEY", appId, appCode, appName));
        StatsCollector.getInstance().initCollectors(context, statsConfigs);
    }

    /**
     * 启动蓝牙分享
     * @param activity activity
     * @param filename 待分享文件路径
     * @param requestCode 请求码
     * @throws Exception 异常
     */
    public static void shareByBluetooth(Activity activity, String filename, int requestCode) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
        intent.setType("*/*");

        // Uses the result of findBluetoothActivity directly; canShareByBluetooth reports whether a
        // target exists.
        ActivityInfo info = findBluetoothActivity(activity);
        intent.setComponent(new ComponentName(info.packageName, info.name));
        // The caller's requestCode comes back in onActivityResult when the Bluetooth share
        // activity finishes.
        activity.startActivityForResult(intent, requestCode);

        StatsCollector.getInstance().onEvent(activity, "InviteByBluetooth");
    }

    /**
     * 启动邮件分享
     * @param context context
     * @param subject 主题
     * @param content 内容
     */
    public static void shareByEmail(Context context, String subject, String content) {
        Intent intent = createEmailIntent(context);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The finally block records the event even when startActivity throws, and the exception
        // still reaches the caller.
        try {
            context.startActivity(intent);
        } finally {
            StatsCollector.getInstance().onEvent(context, "InviteByEMail");
        }
    }

    /**
     * 启动短信分享
     * @param context context
     * @param content 内容
     */
    public static void shareBySMS(Context context, String content) {
        // An smsto: URI with no recipient opens the messaging app's compose screen; sms_body and
        // exit_on_sent are extras that app may read.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", content);
        intent.putExtra("exit_on_sent", true);
        try {
            context.startActivity(intent);
        } finally {
            StatsCollector.getInstance().onEvent(context, "InviteBySMS");
        }
    }

    /**
     * 启动新浪微博分享
     * @param context context
     * @param content 内容
     */
    public static void shareBySinaWeibo(Context context, String content) {
        ActivityInfo info = findActivityForPackage(context, "com.sina.weibo");
        // Fails fast when the package has no text share activity, before any intent is built.
        Checks.notNull(info);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("com.sina.weibo", info.name);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");

        try {
            context.startActivity(intent);
        } finally {
            StatsCollector.getInstance().onEvent(context, "InviteBySinaWeibo");
        }
    }

    /**
     * 启动微信分享
     * @param context context
     * @param content 内容
     */
    public static void shareToWeChat(Context context, String content) {
        ActivityInfo info = findActivityForPackage(context, "com.tencent.mm");
        // Same lookup as canShareByWeChat; the activity name found there is used as the explicit
        // target.
        Checks.notNull(info);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("com.tencent.mm", info.name);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");

        try {
            context.startActivity(intent);
        } finally {
            StatsCollector.getInstance().onEvent(context, "InviteByWeChat");
        }
    }

    /**
     * 启动0流量服务端，即被接收端
     * @param context context
     * @param fileRepository 文件仓库
     * @param shareUrl 分享地址
     * @param listener 监听器
     * @throws Exception 异常
     */
    public static void startZeroTraffic(final Context context, final File fileRepository, final String shareUrl, final ZeroTrafficListener listener) throws Exception {
        // Strips a fixed manufacturer prefix from the device model; the result is passed to the
        // NetworkManager below.
        String model = Build.MODEL.replace("Lenovo ", "");
        // An earlier session is switched back to default mode before its reference is replaced.
        if (zeroTrafficSession != null) {
            zeroTrafficSession.switchMode(NetworkState.Mode.DEFAULT);
        }
        zeroTrafficSession = new NetworkManager(context, new NetworkStatusListener() {
            // One HttpServer per session, created along with the listener and reused across start
            // and stop events.
            private HttpServer server = new HttpServer(context);

            private void startServer() {
                // Port 2999 must match the port reported in informServerInfo below.
                this.server.start(2999);
                InviteServlet servlet = new InviteServlet(context, fileRepository, shareUrl);
                this.server.addServlet(servlet);
                listener.serverStarted();
            }

            private void stopServer() {
                this.server.stop();
                listener.serverStopped();
            }

            @Override
            public void onNetworkStatusChanged(NetworkStatusType type, boolean state) {
                // Only SERVER status changes are handled; every other type is ignored.
                switch (type) {
                    case SERVER:
                        if (state) {
                            this.startServer();
                        } else {
                            this.stopServer();
                        }
                        break;
                }
            }
        }, null, null, model, 0, true);
        // Entering server mode is what later produces the SERVER status event that starts the HTTP
        // server.
        zeroTrafficSession.switchMode(NetworkState.Mode.SERVER);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread and reads the static field, so it sees whichever
                // session is current when it runs. For example, id "ab12-xyz" yields "ab12", the
                // part before the first hyphen.
                String fullId = zeroTrafficSession.getLocalDevice().getId();
                String id = fullId.substring(0, fullId.indexOf('-'));
                // Reported as "ip:2999", the port the listener's server listens on.
                String addr = NetworkUtils.getLocalIpAddress() + ":" + (2999);
                listener.informServerInfo(id, addr);
            }
        });

        StatsCollector.getInstance().onEvent(context, "InviteByZero");
    }

    /**
     * Requires a prior startZeroTraffic, since it uses the session that method creates. Switching
     * to default mode hands the server shutdown to the session's status listener.
     */
    public static void stopZeroTraffic() {
        zeroTrafficSession.switchMode(NetworkState.Mode.DEFAULT);
    }

    /**
     * 请求打开系统蓝牙
     * @param activity activity
     * @param requestCode 请求码
     */
    public static void turnOnBluetoothEnabled(Activity activity, int requestCode) {
        // Shows the system dialog asking the user to turn Bluetooth on; the outcome arrives in
        // onActivityResult with this requestCode.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    /**
     * Receives zero-traffic callbacks. informServerInfo gets the device id prefix and the
     * "ip:port" address from the background task. serverStarted fires after the servlet is
     * registered, and serverStopped fires after the server stops.
     */
    public interface ZeroTrafficListener {
        void informServerInfo(String client, String server);
        void serverStarted();
        void serverStopped();
    }
}
