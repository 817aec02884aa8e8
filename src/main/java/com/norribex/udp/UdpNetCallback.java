package com.norribex.udp;

/**
 * Told by SeekIRUDP when a camera answered the discovery: its address and whether the SDK
 * connected to it.
 */
public interface UdpNetCallback {
	void onUdpDeviceConnect(String deviceName, boolean isConnect);
}
