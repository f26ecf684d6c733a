/*
 * A singleton that drives the share SDK through a NetworkService. createInstance initialises
 * ShareManager and then builds the wrapper, whose constructor registers a user listener and gives
 * the service a callback that turns network role changes into ShareManager server start and stop
 * or client connect and disconnect calls. startHost, startClient and their stop methods only
 * switch the service's mode; the connection work happens later in that callback. Transfer, user
 * and analytics calls go straight to ShareManager and UserManager. destroyInstance returns the
 * service to its default mode, waits for the switch to finish, then destroys ShareManager.
 */
package com.lenovo.sharesdk;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.lenovo.anyshare.sdk.internal.Analytics;
import com.lenovo.anyshare.sdk.internal.ApSupport;
import com.lenovo.anyshare.sdk.internal.Checks;
import com.lenovo.anyshare.sdk.internal.Logger;
import com.lenovo.anyshare.sdk.internal.ModeSwitcher;
import com.lenovo.anyshare.sdk.internal.NetworkRole;
import com.lenovo.anyshare.sdk.internal.NetworkService;
import com.lenovo.anyshare.sdk.internal.NetworkStatusCallback;
import com.lenovo.anyshare.sdk.internal.UserManager;
import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IShareSendListener;
import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.ShareRecord.CollectionShareRecord;
import com.lenovo.channel.base.ShareRecord.ItemShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.content.base.ContentType;
import com.lenovo.network.base.IApClientToneListener;
import com.lenovo.network.base.INetworkStatusListener;
import com.lenovo.tonesdk.ToneReceiver;
import com.lenovo.tonesdk.ToneSender;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareWrapper {

    /**
     * Read and written only while holding the class lock in createInstance, destroyInstance and
     * getInstance.
     */
    private static ShareWrapper instance;
    private final Context context;
    private final NetworkService service;
    /**
     * Tracks the pairing of startClient and stopClient; the host methods do not touch it.
     */
    private final AtomicBoolean clientStarted = new AtomicBoolean(false);
    /**
     * Once a remote user comes online, tone sending and receiving are both turned off and the
     * current role is logged with the device model; every other user event is ignored.
     */
    IUserListener userListener = new IUserListener() {

        @Override
        public void onLocalUserChanged(UserEventType event, UserInfo user) {
        }

        @Override
        public void onRemoteUserChanged(UserEventType event, UserInfo user) {
            if (event != UserEventType.ONLINE) {
                return;
            }
            service.enableToneReceiver(false);
            service.enableToneSender(false);

            NetworkRole state = service.getNetworkRole();
            String event2 = "";
            // The role maps to an event name; with neither role set, no event is sent.
            if (state == NetworkRole.SERVER) {
                event2 = "EnabledApServerModel";
            } else if (state == NetworkRole.CLIENT) {
                event2 = "EnabledApClientModel";
            } else {
                return;
            }
            Analytics.getInstance().onEventWithLabel(context, event2, Build.MODEL);
        }

    };

    private ShareWrapper(Context context, String nickname, int avatarID, boolean disableTone) {
        this.context = context;
        // The user listener is registered before the service exists and is removed again first
        // thing in release.
        ShareManager.addUserListener(userListener);
        service = new NetworkService(context, new NetworkStatusCallback() {

            @Override
            public void onNetworkStatusChanged(NetworkRole state, boolean enabled) {
                // The service reports role changes here, and each one is mapped to the matching
                // ShareManager start or stop call.
                switch (state) {
                    case SERVER:
                        if (enabled) {
                            ShareManager.startServer();
                        } else {
                            ShareManager.stopServer();
                        }
                        return;

                    case CLIENT:
                        if (enabled) {
                            // The server IP is read from the service's server device when the
                            // client role becomes enabled.
                            ShareManager.connectToServer(service.getServerDevice().getIp());
                        } else {
                            ShareManager.disconnectFromServer();
                        }
                        return;

                    default:
                        return;
                }
            }

        }, new ToneSender(context), new ToneReceiver(), nickname, avatarID, disableTone);
        // The service starts in IDLE, so there is no server or connection until startHost or
        // startClient is called.
        service.switchMode(ModeSwitcher.Mode.IDLE);
        Logger.info("SDK.ShareWrapper", "ShareService Created");
    }

    /**
     * The network returns to DEFAULT, and this call blocks, polling every 50 ms, until the switch
     * ends; interrupts are ignored and polling continues. ShareManager is torn down after that, as
     * the switch's callbacks stop its server or connection.
     */
    private void release() {
        // Removed first, so users coming online during teardown no longer turn off tones or send
        // role events.
        ShareManager.removeUserListener(userListener);

        service.switchMode(ModeSwitcher.Mode.DEFAULT);

        while (service.isSwitching()) {
            Logger.info("SDK.ShareWrapper", "destroy: is in switching mode.");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        ShareManager.destroy();
        Logger.info("SDK.ShareWrapper", "destroyed");
    }

    public static void createInstance(Context context, String nickname, int avatarID, boolean disableTone) {
        synchronized (ShareWrapper.class) {
            // ShareManager is initialised before the service is built, so its managers exist
            // before any role callback can reach them.
            ShareManager.init(context, nickname, avatarID);
            instance = new ShareWrapper(context, nickname, avatarID, disableTone);
        }
    }

    /**
     * Needs no instance: startSession does nothing if a session is already running, then
     * flushStats runs the timed check and flushes.
     */
    public static void dataCollection(Context context) {
        Logger.info("SDK.ShareWrapper", "dispatch data collection!");
        ShareManager.startSession(context);
        ShareManager.flushStats();
    }

    public static void destroyInstance() {
        synchronized (ShareWrapper.class) {
            // Fails if there is no instance; release blocks until the mode switch ends before the
            // reference is cleared.
            Checks.assertNotNull(instance);
            instance.release();
            instance = null;
        }
    }

    public static ShareWrapper getInstance() {
        synchronized (ShareWrapper.class) {
            // Returns null before createInstance and after destroyInstance.
            return instance;
        }
    }

    public void acceptUser(String userId, boolean accepted) {
        ShareManager.acceptUser(userId, accepted);
    }

    public void addClientToneListener(IApClientToneListener listener) {
        service.addListener(listener);
    }

    public void addNetworkStatusListener(INetworkStatusListener listener) {
        service.addListener(listener);
    }

    public void addReceiveListener(IShareReceiveListener listener) {
        ShareManager.addRecieveListener(listener);
    }

    public void addSendListener(IShareSendListener listener) {
        ShareManager.addSendListener(listener);
    }

    public void addUserListener(IUserListener listener) {
        UserManager.addListener(listener);
    }

    public void cancelShareRecord(String userId, String recordId) {
        ShareManager.cancelShareRecord(userId, recordId);
    }

    public void connect(String ip) {
        service.connect(ip);
    }

    public CollectionShareRecord createCollectionShareRecord(ContentType contentType, String key) {
        return ShareManager.createCollectionShareRecord(context, contentType, key);
    }

    public List<ItemShareRecord> createShareRecords(List<Pair<ContentType, String>> contentWithIDs) {
        return ShareManager.createShareRecords(context, contentWithIDs);
    }

    public void disconnect() {
        service.disconnect();
    }

    public void enableToneReceiver(boolean enabled) {
        service.enableToneReceiver(enabled);
    }

    public void enableToneSender(boolean enabled) {
        service.enableToneSender(enabled);
    }

    public UserInfo getLocalUser() {
        return UserManager.getLocalUser();
    }

    public String getSelfSsid() {
        // Returns the id field of the service's local device; getServerSsid does the same for the
        // server device.
        return service.getLocalDevice().getId();
    }

    public String getServerSsid() {
        return service.getServerDevice().getId();
    }

    public String getServerUserId() {
        List<UserInfo> users = UserManager.listOnlineUsers();
        // Asserts that at least one user is online and returns the id of the first user listed.
        Checks.assertTrue(users.size() > 0);
        return users.get(0).id;
    }

    public String getServerUserName() {
        return service.getServerDevice().getNickname();
    }

    public UserInfo getUser(String userId) {
        return UserManager.getUser(userId);
    }

    public boolean isConnected() {
        // Counts as connected whenever UserManager lists any online user, without asking the
        // service for its state.
        return UserManager.listOnlineUsers().size() > 0;
    }

    public boolean isHostEnabled() {
        return service.isHostEnabled();
    }

    public boolean isSupportAP() {
        return ApSupport.isSupported();
    }

    public List<UserInfo> listOnlineUsers() {
        return UserManager.listOnlineUsers();
    }

    public void onPause() {
        // onPause and onResume only report analytics events, while pause and resume act on the
        // network service.
        ShareManager.reportEvent("Pause");
    }

    public void onResume() {
        ShareManager.reportEvent("Resume");
    }

    public void pause() {
        service.pause();
    }

    public void removeClientToneListener(IApClientToneListener listener) {
        service.removeListener(listener);
    }

    public void removeNetworkStatusListener(INetworkStatusListener listener) {
        service.removeListener(listener);
    }

    public void removeReceiveListener(IShareReceiveListener listener) {
        ShareManager.removeRecieveListener(listener);
    }

    public void removeSendListener(IShareSendListener listener) {
        ShareManager.removeSendListener(listener);
    }

    public void removeUserListener(IUserListener listener) {
        UserManager.removeListener(listener);
    }
	
	public void resume() {
		service.resume();
	}

    public void sendCollection(CollectionShareRecord record, String receiver) {
        ShareManager.sendCollection(record, receiver);
    }

    public void sendItems(List<ItemShareRecord> records, String receiver) {
        ShareManager.sendItems(records, receiver);
    }

    public void setConfigParams(int sendMaxSpeed, int maxConnectionCount) {
        ShareManager.setConfigParams(sendMaxSpeed, maxConnectionCount);
    }

    public void setLocalUser(String nickname, int avatarID) {
        // The service's copy and the UserManager copy of the local user are both updated.
        service.setLocalUser(nickname, avatarID);
        ShareManager.setLocalUser(nickname, avatarID);
    }

    public void setRemoteFileStore(IRemoteFileStore rfs) {
        ShareManager.setRemoteFileStore(rfs);
    }

    public void startClient(boolean switchBySelf) {
        // A second startClient without stopClient fails this assertion.
        Checks.assertFalse(clientStarted.get());
        clientStarted.set(true);
        service.setSwitchBySelf(switchBySelf);
        // Only the mode changes here; connectToServer runs later, when the service reports the
        // client role as enabled.
        service.switchMode(ModeSwitcher.Mode.CLIENT);
    }

    public void startHost(boolean switchBySelf) {
        // Unlike startClient, hosting has no started-flag guard.
        service.setSwitchBySelf(switchBySelf);
        service.switchMode(ModeSwitcher.Mode.SERVER);
    }

    public void stopClient() {
        Checks.assertTrue(clientStarted.get());
        clientStarted.set(false);
        // Returning to IDLE makes the callback disconnect from the server once the service reports
        // the client role as disabled.
        service.switchMode(ModeSwitcher.Mode.IDLE);
    }

    public void stopHost() {
        service.switchMode(ModeSwitcher.Mode.IDLE);
    }

}
