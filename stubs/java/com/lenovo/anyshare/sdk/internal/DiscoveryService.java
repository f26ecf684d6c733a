/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. How devices on this machine find each other. A host's hotspot is a beacon
 * file in "the air", a folder every instance shares (the system property anyshare.air, else
 * anyshare-air in the temp folder); its owner holds a lock on it while the hotspot is up, so a
 * beacon left by an instance that died is found stale and dropped by the next scan.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.network.base.Device;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryService {
    private static final String TAG = "DiscoveryService";
    /** The beacons this process holds up, by device id. */
    private static final Map<String, RandomAccessFile> OWN = new HashMap<String, RandomAccessFile>();

    public DiscoveryService(Context context) {
    }

    public static File airDir() {
        String dir = System.getProperty("anyshare.air");
        File air = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "anyshare-air");
        air.mkdirs();
        return air;
    }

    /**
     * Drops the beacons of hosts that are gone.
     */
    public void start() {
        scan();
    }

    /**
     * Takes down every hotspot beacon of this process.
     */
    public void stop() {
        synchronized (OWN) {
            for (String id : new ArrayList<String>(OWN.keySet())) {
                withdraw(id);
            }
        }
    }

    static void publish(Device device) {
        synchronized (OWN) {
            withdraw(device.getId());
            try {
                JSONObject beacon = new JSONObject();
                beacon.put("id", device.getId());
                beacon.put("name", device.getNickname());
                beacon.put("icon", device.getIcon());
                beacon.put("ip", device.getIp());
                // written and locked under another name first, so no scan finds it unlocked
                File file = new File(airDir(), device.getId() + ".new");
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                raf.getChannel().lock();
                raf.setLength(0);
                raf.write(beacon.toString().getBytes(StandardCharsets.UTF_8));
                if (!file.renameTo(new File(airDir(), device.getId() + ".beacon"))) {
                    raf.close();
                    throw new java.io.IOException("can not put up " + file);
                }
                OWN.put(device.getId(), raf);
            } catch (Exception e) {
                Logger.e(TAG, "publish " + device + ": " + e);
            }
        }
    }

    static void withdraw(String deviceId) {
        synchronized (OWN) {
            RandomAccessFile raf = OWN.remove(deviceId);
            if (raf != null) {
                new File(airDir(), deviceId + ".beacon").delete();
                try {
                    raf.close();
                } catch (Exception e) {
                    Logger.d(TAG, "close: " + e);
                }
            }
        }
    }

    /**
     * The hotspots up now, other than this process's own.
     */
    static List<Device> scan() {
        List<Device> devices = new ArrayList<Device>();
        File[] files = airDir().listFiles();
        if (files == null) {
            return devices;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".beacon")) {
                continue;
            }
            synchronized (OWN) {
                if (OWN.containsKey(name.substring(0, name.length() - ".beacon".length()))) {
                    continue;
                }
            }
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    FileChannel channel = raf.getChannel();
                    FileLock lock = null;
                    try {
                        lock = channel.tryLock();
                    } catch (OverlappingFileLockException e) {
                        lock = null;
                    }
                    if (lock != null) {
                        // nobody holds it up any more
                        lock.release();
                        file.delete();
                        continue;
                    }
                    byte[] data = new byte[(int) raf.length()];
                    raf.readFully(data);
                    JSONObject beacon = new JSONObject(new String(data, StandardCharsets.UTF_8));
                    Device device = new Device(beacon.getString("id"), beacon.optString("name"), beacon.optInt("icon"));
                    device.setIp(beacon.getString("ip"));
                    devices.add(device);
                } finally {
                    raf.close();
                }
            } catch (Exception e) {
                Logger.d(TAG, "beacon " + name + ": " + e);
            }
        }
        return devices;
    }
}
