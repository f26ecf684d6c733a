/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The radio part: as a host (SERVER mode) this device opens a hotspot, a beacon in the
 * air that DiscoveryService keeps, with this device's address; as a client (CLIENT mode) it scans
 * the air every second and joins a hotspot by its id (the SSID). The callback is told when a role
 * is up or down, so that the share layer starts its server or connects to the host's address.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.network.base.Device;
import com.lenovo.network.base.IApClientToneListener;
import com.lenovo.network.base.INetworkStatusListener;
import com.lenovo.tonesdk.IToneReceiver;
import com.lenovo.tonesdk.IToneSender;
import com.lenovo.tonesdk.ToneReceiverListener;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetworkService implements ModeSwitcher.Target {
    private static final String TAG = "NetworkService";
    private static final long SCAN_PERIOD_MS = 1000;

    private final NetworkStatusCallback callback;
    private final IToneSender toneSender;
    private final IToneReceiver toneReceiver;
    private final boolean disableTone;
    private final Device localDevice;
    private final ModeSwitcher switcher = new ModeSwitcher(this);
    private final List<INetworkStatusListener> listeners = new CopyOnWriteArrayList<INetworkStatusListener>();
    private final List<IApClientToneListener> toneListeners = new CopyOnWriteArrayList<IApClientToneListener>();
    private volatile NetworkRole role;
    private volatile Device serverDevice;
    private volatile boolean paused;
    private ScheduledExecutorService scanner;

    public NetworkService(Context context, NetworkStatusCallback callback, IToneSender toneSender,
            IToneReceiver toneReceiver, String nickname, int icon, boolean disableTone) {
        this.callback = callback;
        this.toneSender = toneSender;
        this.toneReceiver = toneReceiver;
        this.disableTone = disableTone;
        String ssid = Integer.toHexString(new Random().nextInt() | 0x10000000) + "-" + UserManager.getDeviceId(context);
        localDevice = new Device(ssid, nickname, icon);
        localDevice.setIp(NetworkUtils.getLocalIpAddress());
    }

    public void switchMode(ModeSwitcher.Mode mode) {
        switcher.switchMode(mode);
    }

    public boolean isSwitching() {
        return switcher.isSwitching();
    }

    @Override
    public void leave(ModeSwitcher.Mode mode) {
        if (mode == ModeSwitcher.Mode.SERVER) {
            enableToneSender(false);
            DiscoveryService.withdraw(localDevice.getId());
            role = null;
            callback.onNetworkStatusChanged(NetworkRole.SERVER, false);
            for (INetworkStatusListener l : listeners) {
                l.onServerStatusChanged(false);
            }
        } else if (mode == ModeSwitcher.Mode.CLIENT) {
            enableToneReceiver(false);
            stopScan();
            dropServer();
        }
    }

    @Override
    public void enter(ModeSwitcher.Mode mode) {
        if (mode == ModeSwitcher.Mode.SERVER) {
            role = NetworkRole.SERVER;
            callback.onNetworkStatusChanged(NetworkRole.SERVER, true);
            DiscoveryService.publish(localDevice);
            for (INetworkStatusListener l : listeners) {
                l.onServerStatusChanged(true);
            }
            enableToneSender(true);
        } else if (mode == ModeSwitcher.Mode.CLIENT) {
            startScan();
            enableToneReceiver(true);
        }
    }

    private synchronized void startScan() {
        if (scanner != null) {
            return;
        }
        scanner = Executors.newSingleThreadScheduledExecutor(BackgroundExecutor.DAEMON);
        scanner.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (paused || serverDevice != null) {
                    return;
                }
                List<Device> devices = DiscoveryService.scan();
                try {
                    for (INetworkStatusListener l : listeners) {
                        l.onScanResult(devices);
                    }
                } catch (RuntimeException e) {
                    // a round whose report failed ends there: the scan goes on with the next round
                    Logger.e(TAG, "scan result not delivered: " + e);
                }
            }
        }, 0, SCAN_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopScan() {
        if (scanner != null) {
            scanner.shutdownNow();
            scanner = null;
        }
    }

    /**
     * Joins the hotspot with this id, in turn with the mode switches; only while in CLIENT mode.
     */
    public void connect(final String ssid) {
        switcher.run(new Runnable() {
            @Override
            public void run() {
                if (switcher.getMode() != ModeSwitcher.Mode.CLIENT || serverDevice != null) {
                    Logger.warn(TAG, "connect " + ssid + ": not a free client");
                    return;
                }
                Device found = null;
                for (Device d : DiscoveryService.scan()) {
                    if (d.getId().equals(ssid)) {
                        found = d;
                    }
                }
                if (found == null) {
                    Logger.warn(TAG, "connect: no hotspot " + ssid);
                    for (INetworkStatusListener l : listeners) {
                        l.onClientStatusChanged(false);
                    }
                    return;
                }
                serverDevice = found;
                role = NetworkRole.CLIENT;
                callback.onNetworkStatusChanged(NetworkRole.CLIENT, true);
                for (INetworkStatusListener l : listeners) {
                    l.onClientStatusChanged(true);
                }
            }
        });
    }

    public void disconnect() {
        switcher.run(new Runnable() {
            @Override
            public void run() {
                dropServer();
            }
        });
    }

    private void dropServer() {
        if (serverDevice == null) {
            return;
        }
        serverDevice = null;
        role = null;
        callback.onNetworkStatusChanged(NetworkRole.CLIENT, false);
        for (INetworkStatusListener l : listeners) {
            l.onClientStatusChanged(false);
        }
    }

    public void enableToneSender(boolean enabled) {
        if (disableTone || toneSender == null) {
            return;
        }
        if (enabled && role == NetworkRole.SERVER) {
            toneSender.start(localDevice.getId());
        } else if (toneSender.isRunning()) {
            toneSender.stop();
        }
    }

    public void enableToneReceiver(boolean enabled) {
        if (disableTone || toneReceiver == null) {
            return;
        }
        if (enabled && switcher.getMode() == ModeSwitcher.Mode.CLIENT) {
            toneReceiver.start(new ToneReceiverListener() {
                @Override
                public void onResult(String ssid) {
                    for (IApClientToneListener l : toneListeners) {
                        l.onToneReceived(ssid);
                    }
                    connect(ssid);
                }
            });
        } else if (toneReceiver.isRunning()) {
            toneReceiver.stop();
        }
    }

    public NetworkRole getNetworkRole() {
        return role;
    }

    public Device getLocalDevice() {
        return localDevice;
    }

    public Device getServerDevice() {
        return serverDevice;
    }

    public boolean isHostEnabled() {
        return role == NetworkRole.SERVER;
    }

    /**
     * A paused client stops reporting scans until resumed.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Renames this device; an open hotspot shows the new name at once.
     */
    public void setLocalUser(String nickname, int icon) {
        localDevice.setUser(nickname, icon);
        if (role == NetworkRole.SERVER) {
            DiscoveryService.publish(localDevice);
        }
    }

    /**
     * Whether the app, not the SDK, turns the phone's Wi-Fi over; the loopback network of this
     * stand-in needs no turning over either way.
     */
    public void setSwitchBySelf(boolean bySelf) {
        Logger.d(TAG, "switch by self: " + bySelf);
    }

    public void addListener(INetworkStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(INetworkStatusListener listener) {
        listeners.remove(listener);
    }

    public void addListener(IApClientToneListener listener) {
        toneListeners.add(listener);
    }

    public void removeListener(IApClientToneListener listener) {
        toneListeners.remove(listener);
    }
}
