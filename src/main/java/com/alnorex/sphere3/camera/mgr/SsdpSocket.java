/*
 * Sends SSDP search datagrams to the multicast group and reads replies through one
 * MulticastSocket. open must come before send or receive, since they use the socket and group
 * address it sets up; close shuts the socket. The Wi-Fi multicast lock is handled separately,
 * because Android may drop incoming multicast packets unless one is held.
 */
package com.alnorex.sphere3.camera.mgr;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class SsdpSocket
{
    /**
     * This is the read timeout in milliseconds: receive throws SocketTimeoutException if nothing
     * arrives within 10 s.
     */
    public static final int TIME_OUT = 10000;

    private Context mContext;

    private InetAddress mBroadcastAddress;
    private MulticastSocket mMulticastSocket;
    private WifiManager.MulticastLock mMulticastLock;

    public SsdpSocket(Context context)
    {
        mContext = context;
    }

    public void open() throws IOException
    {
        // Rejects a second open while a socket is held, so the earlier socket is not lost.
        if (mMulticastSocket != null)
            throw new IOException("You forgot to close this socket.");

        mBroadcastAddress = InetAddress.getByName(SsdpConstant.DEFAULT_ADDRESS);
        mMulticastSocket = new MulticastSocket();
        mMulticastSocket.setReuseAddress(true);
        mMulticastSocket.setBroadcast(true);
        mMulticastSocket.setSoTimeout(TIME_OUT);
        mMulticastSocket.joinGroup(mBroadcastAddress);
    }

    public void acquireMulticastLock()
    {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifi.createMulticastLock("multicast_lock");
        // The lock is reference counted, so each acquire must be matched by a release before the
        // lock is actually freed.
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();
    }

    public void releaseMulticastLock()
    {
        if (mMulticastLock == null)
            return;

        mMulticastLock.release();
    }

    public void send(SsdpSearchMessage searchMsg) throws IOException
    {
        String message = searchMsg.toString();
        byte[] messageBytes = message.getBytes();

        // The packet goes to the group on port 1900, and SSDP replies come back unicast to this
        // socket's own port.
        DatagramPacket packet = new DatagramPacket(messageBytes, message.length(),
                mBroadcastAddress, SsdpConstant.DEFAULT_PORT);

        mMulticastSocket.send(packet);
    }

    public DatagramPacket receive() throws IOException
    {
        // Datagrams longer than 1024 bytes are truncated; the returned packet's length gives the
        // number of bytes actually read.
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        mMulticastSocket.receive(packet);

        return packet;
    }

    public void close()
    {
        if (mMulticastSocket == null)
            return;

        mMulticastSocket.close();
    }
}
