/*
 * Finds the IR device on the local network by UDP broadcast, then connects to it through the
 * SEEKWIFI singleton. On its own thread, sendUdp opens one shared socket on the receive port,
 * broadcasts a discovery command to the send port and starts recUdp. recUdp waits for one reply,
 * takes the sender's address as the device IP and retries the connection. The result reaches the
 * registered UdpNetCallback. Close releases the socket and the singleton, so the next getInstance
 * starts afresh.
 */
package com.norribex.udp;

import com.norribex.seek.socket.SEEKWIFI;
import com.velvonex.Tools.log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SeekIRUDP {
    private static SeekIRUDP udpinfo;
    private DatagramSocket udpSendSocket = null;
    private int UDP_PORT_SEND = 18889;
    private int UDP_PORT_RECEIVE = 18888;
    /**
     * Written only when a reply arrives and never cleared, so an address from an earlier discovery
     * stays until Close drops this instance.
     */
    private String mGetIp = "";
    private UdpNetCallback udpNetCallback;

    private SeekIRUDP() {
    }

    public static SeekIRUDP getInstance() {
        if (udpinfo == null) {
            udpinfo = new SeekIRUDP();
        }
        return udpinfo;
    }

    public void Close() {
        if (udpSendSocket != null)
            udpSendSocket.close();
        udpinfo = null;
    }

    public void sendUdp() {
        log.e( "-----sendUdp");
        new Thread() {
            @Override
            public void run() {
                try {
                    String mBroadcast = getBroadcast();
                    log.e("getBroadcast:" + mBroadcast);
                    InetAddress broadcastAddr = InetAddress.getByName(mBroadcast);
                    // The socket is created once and shared by both threads. Reuse is set before
                    // bind so the port can be bound again.
                    if(udpSendSocket==null) {
                        udpSendSocket = new DatagramSocket(null);
                        udpSendSocket.setReuseAddress(true);
                        udpSendSocket.bind(new InetSocketAddress(UDP_PORT_RECEIVE));
                        // A wait for an answer ends, so no waiting thread outlives its discovery.
                        udpSendSocket.setSoTimeout(5000);
                    }
                    DatagramPacket pkg = new DatagramPacket("CMD_DISCOVER".getBytes(), "CMD_DISCOVER".getBytes().length, broadcastAddr, UDP_PORT_SEND);
                    log.e("udpSendSocket.send");
                    udpSendSocket.send(pkg);
                    recUdp();
                    Thread.sleep(1000);
                    // If no reply has set an address within about a second, a direct connection is
                    // tried anyway. An address left over from an earlier round prevents this.
                    if (mGetIp == null || mGetIp.equals(""))
                        SEEKWIFI.getInstance().ConnectWifiDevice();
                } catch (Exception e) {
                    log.e("UDP 发送失败：" + e.getMessage());
                }
            }
        }.start();
    }

    public void recUdp() {
        log.e("recUdp");
        new Thread() {
            @Override
            public void run() {
                byte[] message = new byte[1024];
                DatagramPacket p = new DatagramPacket(message, message.length);
                log.e("接收UDP广播");
                boolean bRet = false;
                // A timeout or other receive failure skips the connection loop. The callback still
                // fires, with bRet false and whatever mGetIp already holds.
                try {
                    udpSendSocket.receive(p);
                    log.e("收到UDP广播");
                    InetAddress getFrom = p.getAddress();
                    mGetIp = getFrom.getHostAddress();
                    log.e("GETIP:" + mGetIp);
                    int icount = 0;
                    // Makes up to six attempts with 300 ms pauses. Each failure while icount is
                    // below 5 increments it, so the sixth failure, with icount at 5, breaks out
                    // with bRet false.
                    do {
                        if (!SEEKWIFI.getInstance().isConnect()) {
                            log.e("连接设备。。。");
                            bRet = SEEKWIFI.getInstance().ConnectWifiDevice();
                            log.e("连接设备状态：" + bRet);
                        } else {
                            bRet = true;
                        }
                        if (!bRet) {
                            if (icount < 5) {
                                icount++;
                                log.e(icount + "连接失败，重新连接");
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                log.e("连接失败，退出");
                                break;
                            }
                        }
                    } while (!bRet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (udpNetCallback != null)
                    udpNetCallback.onUdpDeviceConnect(mGetIp, bRet);
            }
        }.start();
    }

    public void setUdpNetCallback(UdpNetCallback cb) {
        this.udpNetCallback = cb;
    }

    /**
     * Returns the first broadcast address found on a non-loopback interface, or null when none has
     * one. It strips the leading slash that InetAddress.toString puts before the address.
     */
    public static String getBroadcast() throws SocketException {
        System.setProperty("java.net.preferIPv4Stack", "true");
        Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
        while (niEnum.hasMoreElements()) {
            NetworkInterface ni = niEnum.nextElement();
            if (!ni.isLoopback()) {
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    if (interfaceAddress.getBroadcast() != null) {
                        return interfaceAddress.getBroadcast().toString().substring(1);
                    }
                }
            }
        }
        return null;
    }

    public String getDeviceIP() {
        return mGetIp;
    }
}
