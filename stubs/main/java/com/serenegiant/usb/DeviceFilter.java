// Stand-in for the USB camera library's DeviceFilter (com.serenegiant.usb): reads <usb-device>
// entries of an xml resource and matches UsbDevices against them.
package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {

	public final int mVendorId, mProductId, mClass, mSubclass, mProtocol;

	public DeviceFilter(int vendorId, int productId, int clasz, int subclass, int protocol) {
		mVendorId = vendorId;
		mProductId = productId;
		mClass = clasz;
		mSubclass = subclass;
		mProtocol = protocol;
	}

	public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
		List<DeviceFilter> filters = new ArrayList<DeviceFilter>();
		try {
			XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
					// Each entry is read only for its vendor, product, class, subclass and
					// protocol ids. The library's filter also reads manufacturer-name,
					// product-name, serial-number and an exclude flag, and matches on them, but
					// this stub ignores those attributes.
					filters.add(new DeviceFilter(attr(parser, "vendor-id"), attr(parser, "product-id"),
							attr(parser, "class"), attr(parser, "subclass"), attr(parser, "protocol")));
				}
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filters;
	}

	private static int attr(XmlResourceParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? -1 : Integer.decode(value);
	}

	private boolean matches(int clasz, int subclass, int protocol) {
		return (mClass == -1 || clasz == mClass) && (mSubclass == -1 || subclass == mSubclass)
				&& (mProtocol == -1 || protocol == mProtocol);
	}

	/** True when the ids fit and the device or one of its interfaces has the class. */
	public boolean matches(UsbDevice device) {
		if ((mVendorId != -1 && device.getVendorId() != mVendorId)
				|| (mProductId != -1 && device.getProductId() != mProductId)) {
			return false;
		}
		if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
			return true;
		}
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			android.hardware.usb.UsbInterface intf = device.getInterface(i);
			if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
				return true;
			}
		}
		return false;
	}
}
