/*
 * Checks what the main screen's left-menu USB item (position 1) does with what is attached. A
 * mounted removable storage volume makes the file path row show that volume's folder and starts no
 * activity. A device with vendor 0x1234 and product 0x0001 starts IRUsbCamera_Activity for a
 * result, and a device with vendor 0x289d and product 0x10 starts nothing. attach and the storage
 * setup register hardware with the shadow services, so they must run before tapUsb builds the
 * screen and clicks the item.
 */
package com.norribex.ir.file.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ir.file.imagepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/** The left menu's USB item. */
@RunWith(RobolectricTestRunner.class)
public class UsbJobsTest {

	/**
	 * The application context whose USB and storage services the shadows replace.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a device at a fixed bus path with the given vendor and product ids; the serial reader
	 * answers "1" for any package.
	 */
	private void attach(int vendorId, int productId) {
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 14, 1, 0, "maker",
				"camera", "1.0", new UsbConfiguration[0], "1", false, false, false, true, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		// The second argument gives the app permission for the device up front, so the screen can
		// go on without a permission request.
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
	}

	/** Taps the USB item of the main screen's left menu. */
	private IRMainActivity tapUsb() {
		IRMainActivity main = Robolectric.buildActivity(IRMainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.irMain_Left_menu)).performItemClick(null, 1, 1);
		return main;
	}

	@Test
	public void usbStorageOpensItsFolder() throws Exception {
		// The volume's folder is a real directory in the cache dir with a DCIM subfolder, so the
		// path the screen shows can be compared against it.
		File usb = new File(context.getCacheDir(), "usbdisk");
		new File(usb, "DCIM").mkdirs();
		StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		// The volume is removable and MEDIA_MOUNTED, so it counts as attached USB storage.
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb1", usb, "USB drive",
				UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
		IRMainActivity main = tapUsb();
		assertEquals(usb.getPath(), ((TextView) main.findViewById(R.id.ir_main_file_path)).getText().toString());
		// Storage is opened in the main screen's own file view, so no other activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void matchingUsbCameraOpensTheCameraScreen() {
		attach(0x1234, 0x0001);
		IRMainActivity main = tapUsb();
		// The camera screen is started for a result, so it is read from the for-result queue
		// rather than from getNextStartedActivity.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(IRUsbCamera_Activity.class.getName(), camera.getComponent().getClassName());
		IRUsbCamera_Activity screen = Robolectric.buildActivity(IRUsbCamera_Activity.class, camera).setup().get();
		// The screen's text must include the ids as four hex digits each: vendor 0x1234 and
		// product 0x0001 give "1234:0001".
		assertTrue(screenText(screen).contains("1234:0001"));
	}

	@Test
	public void theMaskDeviceIsPassedOver() {
		attach(0x289d, 0x10);
		IRMainActivity main = tapUsb();
		// Neither a camera screen nor anything else is started for this device.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static String screenText(android.app.Activity activity) {
		// Reads the first child of the content view, which must be a TextView or the cast fails.
		android.view.ViewGroup content = activity.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}
}
