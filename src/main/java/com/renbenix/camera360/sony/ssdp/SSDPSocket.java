package com.renbenix.camera360.sony.ssdp;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

public class SSDPSocket {
    private static final String TAG = "RenbeNixWifiSettings";

    private static final int DEFAULT_PORT = 9876;
    /**
     * In milliseconds: receive throws SocketTimeoutException after 10 s with no datagram.
     */
    private static final int SO_TIMEOUT = 10 * 1000;

    MulticastSocket mSSDPSocket;

    InetAddress broadcastAddress;
    InetSocketAddress mInetSocetAddress;

    NetworkInterface mInterface;

    @SuppressLint("NewApi")
    public SSDPSocket(NetworkInterface iface) throws IOException {
        mSSDPSocket = new MulticastSocket(DEFAULT_PORT);
        try {
            mSSDPSocket.setSoTimeout(SO_TIMEOUT);
            broadcastAddress = InetAddress.getByName("239.255.255.250");
            mInetSocetAddress = new InetSocketAddress(broadcastAddress, 1900);
            this.mInterface = iface;
            if (this.mInterface == null) {
                this.mInterface = NetworkInterface.getByName("eth0");
            }

            if (this.mInterface != null) {
                // The search goes out on this interface too, not on the default route.
                mSSDPSocket.setNetworkInterface(this.mInterface);
                mSSDPSocket.joinGroup(mInetSocetAddress, this.mInterface);
            } else {
                mSSDPSocket.joinGroup(broadcastAddress);
            }
        } catch (IOException | RuntimeException e) {
            mSSDPSocket.close();
            throw e;
        }
    }

    public void close() {
        if (mSSDPSocket != null) {
            try {
                // This mirrors the constructor's branch, since mInterface is only set there.
                if (mInterface != null) {
                    mSSDPSocket.leaveGroup(mInetSocetAddress, mInterface);
                } else {
                    mSSDPSocket.leaveGroup(broadcastAddress);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSSDPSocket.close();
        }
    }

    public DatagramPacket receive() throws IOException {
        // Datagrams longer than 9126 bytes are cut to fit, and the returned packet's length gives
        // the bytes actually read.
        byte[] buf = new byte[9126];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        mSSDPSocket.receive(packet);
        return packet;
    }

    // The same datagram is sent three times, 100 ms apart.
    public void send(String message) throws IOException, InterruptedException {
        DatagramPacket dgram = new DatagramPacket(message.getBytes(), message.length(),
                broadcastAddress, 1900);
        mSSDPSocket.send(dgram);
        Thread.sleep(100);
        mSSDPSocket.send(dgram);
        Thread.sleep(100);
        mSSDPSocket.send(dgram);
    }
}
