/*
 * Drives the live WiFi view against CameraStandIn, which serves a 160x120 temperature frame and
 * records each command it receives. Each test opens the main screen, waits for the connection, and
 * opens the live view from the left menu. It then draws objects by dispatching touches mapped from
 * IR pixels to window coordinates, and polls both the camera's received commands and the data
 * list's texts. waitFor idles the main looper between sleeps because the connection and the data
 * arrive on other threads. releaseLink runs before and after each test, and the camera is stopped
 * after, so no link carries over between tests.
 */
package com.norribex.ir.file.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.edit.view.IRRectObj;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.ui.HorizontalListView;
import com.norribex.ir.file.imagepro.R;
import com.norribex.seek.socket.SEEKWIFI;
import com.norribex.wifi.view.CEMIRView;
import com.norribex.wifi.view.CEMWifiDrawView;
import com.velvonex.myffmpeglibrary.MyPlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;

/** The live view, opened from the left menu's WiFi item with the camera stand-in connected. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveJobsTest {

	/**
	 * The frame size; touch also divides by it to map pixels onto the video rect.
	 */
	private static final int W = 160, H = 120;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The live controller, the draw view and the play view are set in openLive; touch, dataList
	 * and the lifecycle calls at the end of a test depend on them.
	 */
	private ActivityController<IRWIFIActivitySeek> live;
	private CEMWifiDrawView drawView;
	private MyPlayView playView;

	@Before
	public void camera() throws Exception {
		// 20 deg C rising 0.1 per column, an 80 deg C pixel at (40, 30), a 5 deg C pixel at (110, 70)
		float[] frame = new float[W * H];
		// Each pixel's value depends only on its column: (10, 10) is 21.0, (100, 60) is 30.0 and
		// (120, 80) is 32.0.
		for (int i = 0; i < frame.length; i++) {
			frame[i] = 20 + 0.1f * (i % W);
		}
		frame[30 * W + 40] = 80;
		frame[70 * W + 110] = 5;
		// The frame is set before the camera starts, so the first data already carries it.
		CameraStandIn.setFrame(W, H, frame);
		CameraStandIn.start(tmp.newFolder("camera"));
		CameraJobsTest.releaseLink();
	}

	@After
	public void stop() throws Exception {
		CameraJobsTest.releaseLink();
		CameraStandIn.stop();
	}

	/** The main screen finds the camera; its left menu's WiFi item opens the live view. */
	private IRWIFIActivitySeek openLive() throws Exception {
		final Activity main = Robolectric.buildActivity(IRMainActivity.class).setup().get();
		waitFor("the camera connects and the main screen hears it", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the socket being connected, and the main screen
				// having marked the device as WiFi.
				return SEEKWIFI.getInstance().isConnect() && IRPrefsClass.getInstance().isWifiDevice();
			}
		});
		// The left button opens the menu; item 0 must start IRWIFIActivitySeek, as the assert
		// below checks.
		main.findViewById(R.id.actionbar_LeftButton).performClick();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) main.findViewById(R.id.irMain_Left_menu);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IRWIFIActivitySeek.class.getName(), next.getComponent().getClassName());
		live = Robolectric.buildActivity(IRWIFIActivitySeek.class, next).setup();
		CEMIRView irView = (CEMIRView) live.get().findViewById(R.id.ir_wifi_live_view);
		drawView = irView.getDrawView();
		// The play view, the first child of CEMIRView, gives the video rect that touch maps
		// through.
		playView = (MyPlayView) irView.getChildAt(0);
		final CEMIRView view = irView;
		waitFor("the picture and the realtime data come", new Callable<Boolean>() {
			public Boolean call() {
				// Touches are meaningless until the video rect is laid out, and temperatures are
				// meaningless until realtime data has come.
				return !playView.getVideoShowRect().isEmpty() && view.getLastRealData() != null;
			}
		});
		return live.get();
	}

	/** The data list's texts. */
	private List<String> dataList() {
		// Idling first applies pending list updates; only the list's current child views are read.
		ShadowLooper.idleMainLooper();
		HorizontalListView list = (HorizontalListView) live.get().findViewById(R.id.ir_edit_DataView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private void waitForList(final String... texts) throws Exception {
		final List<String> want = Arrays.asList(texts);
		waitFor("the data list shows " + want, new Callable<Boolean>() {
			public Boolean call() {
				// The texts must match exactly and in order, so an extra or missing object fails
				// the wait.
				return dataList().equals(want);
			}
		});
	}

	private void waitForCamera(final String command) throws Exception {
		waitFor("the camera gets " + command, new Callable<Boolean>() {
			public Boolean call() {
				return CameraStandIn.received().contains(command);
			}
		});
	}

	/**
	 * Up to 100 rounds of idle, check, then a 100 ms sleep, about 10 s in all; on timeout the
	 * error lists what the camera got, to help explain the failure.
	 */
	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out: " + what + "; camera got " + CameraStandIn.received());
	}

	/** A drawing tool from the tool row: 0 point, 1 rect. */
	private void tool(int position) {
		// Tool 1 opens the second menu row, whose item picks the drawing tool.
		live.get().findViewById(R.id.edit_image_tool1).performClick();
		ShadowLooper.idleMainLooper();
		HorizontalListView row = (HorizontalListView) live.get().findViewById(R.id.ir_edit_second_menu);
		row.performItemClick(row.getChildAt(position), position, 0);
	}

	/** A finger drag through IR pixels (x, y pairs), sent to the screen's window. */
	private void touch(int... xy) {
		RectF r = playView.getVideoShowRect();
		int[] at = new int[2];
		drawView.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Maps an IR pixel's centre into window coordinates: view offset plus rect offset plus
			// (pixel + 0.5) * rect size / frame size. With a 320-wide rect, pixel 40 lands 81
			// right of the rect's left.
			float x = at[0] + r.left + (xy[i] + 0.5f) * r.width() / W, y = at[1] + r.top + (xy[i + 1] + 0.5f) * r.height() / H;
			// All events share one down time and are spaced 50 ms apart.
			live.get().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, x, y, 0));
			// ACTION_UP follows the last pair, so a single pair is a tap and several pairs make a
			// drag.
			if (i == xy.length - 2) {
				live.get().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50 + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pointAndRectReadTheCamerasTemperaturesAndLeavingDropsThem() throws Exception {
		IRWIFIActivitySeek screen = openLive();
		tool(0);
		touch(40, 30);
		tool(1);
		// A drag from (100, 60) through (110, 70) to (120, 80). The rect holds 21 * 21 = 441
		// pixels with mean 31.0, and the 5 pixel replaces a 31.0 one: 31 - 26 / 441 gives Avg
		// 30.9.
		touch(100, 60, 110, 70, 120, 80);
		// The commands end in 1 while an object is in use; the waits after leaving expect the same
		// commands ending in 0.
		waitForCamera("POINT 1 40 30 1");
		waitForCamera("RECT 1 100 60 120 80 1");
		waitForList("P1\n80.0°C", "R1\nMax:32.0°C\nMin:5.0°C\nAvg:30.9°C");
		// the whole frame's max and min are marked on the picture
		IRRectObj global = drawView.getAllRectObj().get(0);
		assertEquals(IRObjType.Global, global.getType());
		assertEquals(80f, global.getTempobj().getMaxTemp(), 0.01f);
		assertEquals(40f, global.getTempobj().getMaxTempPoint().x, 0);
		assertEquals(5f, global.getTempobj().getMinTemp(), 0.01f);
		assertEquals(70f, global.getTempobj().getMinTempPoint().y, 0);
		save(screen.getWindow().getDecorView());

		// A back key down and up finish the screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		// Only after destroy does the camera get the 0 commands for both objects and LIVE 0.
		live.pause().stop().destroy();
		waitForCamera("POINT 1 40 30 0");
		waitForCamera("RECT 1 100 60 120 80 0");
		waitForCamera("LIVE 0");
	}

	@Test
	public void aMovedPointIsSentAgainAndADeletedOneIsDropped() throws Exception {
		// the analysis settings' lock is off, so objects may be dragged
		IRPrefsClass.getInstance().SaveDoubleLock(false);
		openLive();
		tool(0);
		touch(10, 10);
		tool(1);
		touch(100, 60, 120, 80);
		waitForList("P1\n21.0°C", "R1\nMax:32.0°C\nMin:5.0°C\nAvg:30.9°C");
		// dragged onto the hot pixel: the camera gets the new place and measures there
		touch(10, 10, 25, 20, 40, 30);
		waitForCamera("POINT 1 40 30 1");
		waitForList("P1\n80.0°C", "R1\nMax:32.0°C\nMin:5.0°C\nAvg:30.9°C");
		// a tap on the point opens its dialog; delete drops it here and at the camera
		touch(40, 30);
		ShadowDialog.getLatestDialog().findViewById(R.id.ir_edit_obj_show_DEl).performClick();
		waitForCamera("POINT 1 40 30 0");
		waitForList("R1\nMax:32.0°C\nMin:5.0°C\nAvg:30.9°C");
		assertEquals(0, drawView.getAllPointObj().size());
	}

	private static void save(View root) throws Exception {
		// Draws the whole window into a PNG under target, kept only for looking at.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/live-view.png");
		try (FileOutputStream o = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
