// Stand-in for the USB camera library's USBMonitor (com.serenegiant.usb): lists the attached
// devices that a DeviceFilter matches, through UsbManager.
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {

	public interface OnDeviceConnectListener {
	}

	private UsbManager usbManager;

	public USBMonitor(Context context, OnDeviceConnectListener listener) {
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	public List<UsbDevice> getDeviceList(DeviceFilter filter) {
		List<UsbDevice> result = new ArrayList<UsbDevice>();
		if (usbManager != null) {
			for (UsbDevice device : usbManager.getDeviceList().values()) {
				if (filter == null || filter.matches(device)) {
					result.add(device);
				}
			}
		}
		return result;
	}

	public void destroy() {
		usbManager = null;
	}
}
