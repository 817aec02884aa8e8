/*
 * Shows the attached USB devices that match the first filter in the device_filter resource as
 * plain text, one line per device, giving its name and its vendor and product IDs.
 */
package com.norribex.ir.file.image;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.widget.TextView;

import com.norribex.ir.file.imagepro.R;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;

import java.util.List;

/**
 * USB camera screen. Its picture needs the camera itself; this plain stand-in shows which
 * matched USB camera it opened.
 */
public class IRUsbCamera_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView info = new TextView(this);
		setContentView(info);
		// The monitor serves only this one query, with no listener, and is destroyed right after
		// it.
		USBMonitor monitor = new USBMonitor(this, null);
		List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(this, R.xml.device_filter);
		// Only the first filter is used; get(0) throws if the resource defines none.
		List<UsbDevice> devices = monitor.getDeviceList(filter.get(0));
		monitor.destroy();
		StringBuilder text = new StringBuilder();
		for (UsbDevice device : devices) {
			// %04x prints each ID as four hex digits, so 255 becomes 00ff.
			text.append(String.format("USB camera %s  %04x:%04x\n", device.getDeviceName(),
					device.getVendorId(), device.getProductId()));
		}
		info.setText(text);
	}
}
