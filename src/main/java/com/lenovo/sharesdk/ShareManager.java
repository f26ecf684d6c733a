/*
 * A static facade over the SDK's connection, transfer, discovery, user and analytics parts. init
 * must run first: it starts the analytics session, registers the local user, starts the runtime
 * and builds the connection, transfer and discovery managers held in static fields, which the
 * connection and transfer methods dereference. A device hosts with startServer or joins with
 * connectToServer; each builds a Connection, attaches it to the transfer manager and hands it to
 * the connection manager, and the matching stop call detaches and stops it. Share records are
 * built from loaded content and sent through the transfer manager; destroy stops the runtime and
 * discovery and clears the session flag.
 */
package com.lenovo.sharesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.lenovo.anyshare.sdk.internal.Analytics;
import com.lenovo.anyshare.sdk.internal.AuthData;
import com.lenovo.anyshare.sdk.internal.Checks;
import com.lenovo.anyshare.sdk.internal.Connection;
import com.lenovo.anyshare.sdk.internal.ConnectionConfig;
import com.lenovo.anyshare.sdk.internal.ConnectionFactory;
import com.lenovo.anyshare.sdk.internal.ConnectionManager;
import com.lenovo.anyshare.sdk.internal.ContentLoader;
import com.lenovo.anyshare.sdk.internal.ContextHolder;
import com.lenovo.anyshare.sdk.internal.DiscoveryService;
import com.lenovo.anyshare.sdk.internal.Logger;
import com.lenovo.anyshare.sdk.internal.RemoteFileStoreHolder;
import com.lenovo.anyshare.sdk.internal.SdkRuntime;
import com.lenovo.anyshare.sdk.internal.Settings;
import com.lenovo.anyshare.sdk.internal.StorageManager;
import com.lenovo.anyshare.sdk.internal.TransferManager;
import com.lenovo.anyshare.sdk.internal.UserManager;
import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IShareSendListener;
import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.ShareCollection;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.ShareRecord.CollectionShareRecord;
import com.lenovo.channel.base.ShareRecord.ItemShareRecord;
import com.lenovo.channel.base.ShareRecord.ShareType;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.content.base.ContentContainer;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentType;
import com.lenovo.httpserver.HttpServlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ShareManager {

    /**
     * Set by both init and startSession, and used for every analytics event and for the Settings
     * store in scheduleStats.
     */
    private static Context appContext;
    /**
     * These three managers stay null until init runs, so any method that uses them throws
     * NullPointerException if it is called earlier.
     */
    private static ConnectionManager connectionManager = null;
    private static TransferManager transferManager = null;
    private static DiscoveryService discoveryManager = null;
    /**
     * Seeded with the start time and shared by randomBetween and by the probability draw in
     * scheduleStats.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Lets startSession run its analytics setup once; destroy clears the flag, so a later init or
     * dataCollection starts a new session.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);

    private ShareManager() {
    }

    /**
     * Maps nextDouble's [0,1) onto the span and rounds, e.g. from 3 days (259,200,000 ms) to 7
     * days (604,800,000 ms) with a draw of 0.5 gives 432,000,000 ms, which is 5 days.
     */
    private static long randomBetween(long from, long to) {
        return Math.round((to - from) * random.nextDouble() + from);
    }

    /**
     * Runs the scheduled check first, so any event it reports is recorded before flush is called.
     */
    static void flushStats() {
        scheduleStats();
        Analytics.getInstance().flush();
    }

    static void startSession(Context context) {
        // compareAndSet admits only the first caller; later calls from init or dataCollection
        // return at once until destroy resets the flag.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        appContext = context;
        Analytics.sdkMode = true;
        String appPkg = appContext.getPackageName();
        // An empty package name becomes "unknown", so the version string below is never built from
        // an empty prefix.
        if (TextUtils.isEmpty(appPkg)) {
            appPkg = "unknown";
        }
        String versionName = "";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (null != packageInfo) versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("SDK.ShareManager", "not find package info with:" + appPkg);
        }
        // With package com.example.app and version 1.2 this gives "com.example.app_1.2"; with no
        // version name it gives "com.example.app_unknown".
        String appVer = TextUtils.isEmpty(versionName) ? appPkg + "_unknown" : appPkg + "_" + versionName;
        List<AuthData> authDataList = new ArrayList<AuthData>();
        // Uses the same fixed number that init passes to UserManager.initLocalUser.
        authDataList.add(new AuthData(context, "YOUR_APP_KEY", appPkg, 4020234, appVer));
        Analytics.getInstance().init(context, authDataList);
    }

    static void reportEvent(String event) {
        Analytics.getInstance().onEvent(appContext, event);
    }

    public static void acceptUser(String userId, boolean accepted) {
        // Accepting a user only makes sense while hosting, so the call asserts the server role
        // before it is forwarded.
        Checks.assertTrue(connectionManager.getRole() == Connection.Role.SERVER);
        connectionManager.acceptUser(userId, accepted);
    }

    /**
     * Receive and send listeners both go to the same transfer manager, so each add and remove pair
     * must use the same listener object.
     */
    public static void addRecieveListener(IShareReceiveListener listener) {
        transferManager.addListener(listener);
    }

    public static void addSendListener(IShareSendListener listener) {
        transferManager.addListener(listener);
    }

    public static void addServlet(HttpServlet servlet) {
        connectionManager.addServlet(servlet);
    }

    public static void addUserListener(IUserListener listener) {
        UserManager.addListener(listener);
    }

    // Randomly reports a delayed init event, at most once per day, based on stored timestamps
    private static void scheduleStats() {
        // Nothing is scheduled while Analytics reports any recorded events.
        if (Analytics.getInstance().getEventCount() > 0) {
            return;
        }

        Settings sp = new Settings(appContext, "de");
        long now = System.currentTimeMillis();
        long first = sp.getLong("fs", 0L);
        // On the first call the stored "fs" time is set 3 to 7 days ahead and nothing is reported;
        // the draws start after that time.
        if (first == 0) {
            first = now + randomBetween(3 * DateUtils.DAY_IN_MILLIS, 7 * DateUtils.DAY_IN_MILLIS);
            sp.putLong("fs", first);
            return;
        }
        long expires = sp.getLong("et", 0L);
        long check = sp.getLong("ct", 0L);
        // Each of the three stored times blocks the draw until it has passed; a missing "et" or
        // "ct" reads as 0 and never blocks.
        if (now <= first || now <= expires || now <= check) {
            return;
        }
        // The chance grows with the time since "fs": 15 days later it is 0.5, and from 30 days on
        // it reaches 1, so the event always fires. A hit then blocks further reports for 28 to 112
        // days.
        if (random.nextDouble() < (now - first) / (30 * DateUtils.DAY_IN_MILLIS * 1.0)) {
            Analytics.getInstance().onEvent(appContext, "InitSuccess");
            expires = now + randomBetween(28 * DateUtils.DAY_IN_MILLIS, 112 * DateUtils.DAY_IN_MILLIS);
            sp.putLong("et", expires);
        }
        // This is advanced even when the draw misses, so a miss still waits a full day before the
        // next try.
        check = now + DateUtils.DAY_IN_MILLIS;
        sp.putLong("ct", check);
        return;

    }

    public static void cancelShareRecord(String userId, String recordId) {
        // The record is cancelled twice, once by its id alone and once scoped to the given user.
        transferManager.cancelRecord(recordId);
        transferManager.cancelRecord(recordId, userId);
        Analytics.getInstance().onEvent(appContext, "CancelShare");
    }

    public static void connectToServer(String serverIp) {
        // Allowed only while no connection role is set, that is, when the device is neither
        // hosting nor connected.
        Checks.assertTrue(connectionManager.getRole() == null);
        ConnectionConfig config = new ConnectionConfig(serverIp, connectionManager.getHttpConfig());
        // The new client connection is attached to the transfer manager and given to the
        // connection manager before start is called.
        Connection connection = ConnectionFactory.create(Connection.Role.CLIENT, appContext, config);
        transferManager.attach(connection);
        connectionManager.setConnection(connection);
        connectionManager.start();
        // The event carries the online-user summary taken when the connection is started.
        Analytics.getInstance().onEvent(appContext, "ConnectToServer", UserManager.getOnlineUserSummary());
    }

    public static CollectionShareRecord createCollectionShareRecord(Context context, ContentType contentType, String key) {
        ContentContainer container = ContentLoader.loadContainer(context, contentType, key);
        // Returns null when the container cannot be loaded, so callers must check the result
        // before sending.
        if (container == null) {
            return null;
        }

        ShareCollection collection = ShareCollection.create(container);
        return ShareRecord.CollectionShareRecord.create(ShareType.SEND, collection);
    }

    public static ItemShareRecord createShareRecord(Context context, ContentType contentType, String key) {
        ContentItem item = ContentLoader.loadItem(context, contentType, key);
        if (item == null) {
            return null;
        }

        return ShareRecord.ItemShareRecord.create(ShareType.SEND, item);
    }

    /**
     * Items that fail to load are skipped, so the result can be shorter than the input; an empty
     * input gives an empty list.
     */
    public static List<ItemShareRecord> createShareRecords(Context context, List<Pair<ContentType, String>> contentWithIDs) {
        List<ItemShareRecord> list = new ArrayList<ItemShareRecord>();
        for (Pair<ContentType, String> pair : contentWithIDs) {
            ContentType type = pair.first;
            String id = pair.second;

            ItemShareRecord record = createShareRecord(context, type, id);
            if (record != null) {
                list.add(record);
            }
        }
        return list;
    }

    public static void destroy() {
        // The static managers are not cleared here, so calls after destroy still reach the old
        // objects until the next init replaces them.
        SdkRuntime.getInstance().stop();
        // Clearing the flag lets the next init run startSession again after Analytics.release.
        started.set(false);
        discoveryManager.stop();
        Analytics.release();
    }

    public static void disconnectFromServer() {
        transferManager.detach();
        connectionManager.stop();
        Analytics.getInstance().onEvent(appContext, "DisconnectFromServer", UserManager.getOnlineUserSummary());
    }

    public static UserInfo getLocalUser() {
        return UserManager.getLocalUser();
    }

    public static UserInfo getUser(String userId) {
        return UserManager.getUser(userId);
    }

    /**
     * Must run before the other methods. The order is: context holder, analytics session, local
     * user, storage, runtime, then the managers and discovery.
     */
    public static void init(Context context, String nickname, int avatarID) {
        appContext = context;
        ContextHolder.init(appContext.getApplicationContext());
        startSession(context);

        // The OS level, screen size in pixels, model and device id are stored on the local user
        // profile.
        int sdkVer = android.os.Build.VERSION.SDK_INT;
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        String deviceModel = android.os.Build.MODEL;
        String deviceUID = UserManager.getDeviceId(context);

        String packageName = appContext.getPackageName();
        String appId = packageName;
        // Only the app id falls back to "unknown"; the raw package name is still passed
        // separately.
        if (TextUtils.isEmpty(appId)) {
            appId = "unknown";
        }
        UserManager.initLocalUser(deviceUID, nickname, avatarID, packageName, 4020234, sdkVer, displayWidth, displayHeight, "android", deviceModel, appId);
        StorageManager.init(appContext);
        SdkRuntime.getInstance().start(appContext);

        connectionManager = new ConnectionManager(appContext);
        // The transfer manager is built on top of the connection manager, so the connection
        // manager must be created first.
        transferManager = new TransferManager(appContext, connectionManager, null);
        discoveryManager = new DiscoveryService(appContext);
        discoveryManager.start();
        // InitSuccess is reported on every init, separately from the timed report in
        // scheduleStats.
        Analytics.getInstance().onEvent(context, "InitSuccess");
    }

    public static List<UserInfo> listOnlineUsers() {
        return UserManager.listOnlineUsers();
    }

    public static void removeRecieveListener(IShareReceiveListener listener) {
        transferManager.removeListener(listener);
    }

    public static void removeSendListener(IShareSendListener listener) {
        transferManager.removeListener(listener);
    }

    public static void removeUserListener(IUserListener listener) {
        UserManager.removeListener(listener);
    }

    public static void sendCollection(CollectionShareRecord record, String userId) {
        transferManager.send(record, userId);
    }

    public static void sendItems(List<ItemShareRecord> records, String userId) {
        transferManager.send(records, userId);
    }

    public static void setConfigParams(int sendMaxSpeed, int maxConnectionCount) {
        // Asserts that init has created the connection manager before the limits are applied.
        Checks.assertNotNull(connectionManager);
        connectionManager.setSendMaxSpeed(sendMaxSpeed);
        connectionManager.setMaxConnectionCount(maxConnectionCount);
    }

    public static void setLocalUser(String nickname, int avatarID) {
        // Nickname and icon are updated by two separate UserManager calls.
        UserManager.setLocalNickname(nickname);
        UserManager.setLocalIcon(avatarID);
    }

    public static void setRemoteFileStore(IRemoteFileStore rfs) {
        RemoteFileStoreHolder.setStore(rfs);
    }

    public static void startServer() {
        Checks.assertTrue(connectionManager.getRole() == null);
        // A hosting connection has no server address, so null is passed where connectToServer
        // passes the server IP.
        ConnectionConfig config = new ConnectionConfig(null, connectionManager.getHttpConfig());
        Connection connection = ConnectionFactory.create(Connection.Role.SERVER, appContext, config);
        transferManager.attach(connection);
        connectionManager.setConnection(connection);
        connectionManager.start();
        Analytics.getInstance().onEvent(appContext, "StartServer", UserManager.getOnlineUserSummary());
    }

    public static void stopServer() {
        // Both stop paths detach the transfer manager before stopping the connection, the reverse
        // of the start order.
        transferManager.detach();
        connectionManager.stop();
        Analytics.getInstance().onEvent(appContext, "StopServer", UserManager.getOnlineUserSummary());
    }
}
