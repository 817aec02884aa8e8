/*
 * Drives the settings screens through Robolectric the way a user reaches them. open builds the
 * main screen and clicks the left menu's settings row to start IRSettingActivity. For a sub-screen
 * it then clicks a row view and builds the activity that click started. Each test then works
 * dialogs and checkboxes and reads the IRPrefsClass instance, so it checks the stored value as
 * well as what the views show. Tests that depend on a starting value, such as the sync switches,
 * set it themselves first.
 */
package com.norribex.ir.file.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.imagepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;

/** The settings screens, reached from the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * The instance from getInstance is read after each click to check what the screens stored,
	 * rather than trusting the view state alone.
	 */
	private final IRPrefsClass prefs = IRPrefsClass.getInstance();

	/** Opens the left menu's settings item on the main screen, then a row's screen. */
	private <T extends Activity> T open(Class<T> screen, int row) {
		// setup() runs the activity through create, start and resume, so its views and the menu's
		// adapter exist before the click.
		IRMainActivity main = Robolectric.buildActivity(IRMainActivity.class).setup().get();
		ListView menu = main.findViewById(R.id.irMain_Left_menu);
		// Position 3 with id 3 is the settings item, as the class assert below requires; a null
		// view still reaches the list's item-click listener.
		menu.performItemClick(null, 3, 3);
		// The shadow only records the started intent without launching it, so the test builds the
		// next activity from that same intent, extras included.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(IRSettingActivity.class.getName(), intent.getComponent().getClassName());
		IRSettingActivity settings = Robolectric.buildActivity(IRSettingActivity.class, intent).setup().get();
		// A row of 0 means the settings screen itself is wanted and is cast to T; any other value
		// is used as the id of a view to click, and the activity that click starts must be of
		// class screen or the assert fails.
		if (row == 0) {
			return screen.cast(settings);
		}
		settings.findViewById(row).performClick();
		intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs whatever the new screen posted to the main looper during setup, so callers find its
		// views already settled.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void settingsUnitAndVideoSize() {
		IRSettingActivity settings = open(IRSettingActivity.class, 0);
		TextView unit = settings.findViewById(R.id.IR_Temp_Unit);
		// The unit row starts at °C; picking list position 1 must store 1 and relabel the same row
		// °F, so the row text follows the stored choice.
		assertEquals("°C", unit.getText().toString());
		unit.performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		list.getListView().performItemClick(null, 1, 1);
		assertEquals(1, prefs.getTempUnit());
		assertEquals("°F", unit.getText().toString());

		settings.findViewById(R.id.IR_Video_set).performClick();
		// As with the unit, the stored video size is the list index picked: position 1 gives 1.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals(1, prefs.getVideoSize());

		// from API 29 the picture folder is the app's own: the row is disabled
		assertFalse(settings.findViewById(R.id.SetPicturePath).isEnabled());
	}

	@Test
	public void analysisColoursAndSwitches() {
		IRSettingDrawView draw = open(IRSettingDrawView.class, R.id.TempAnalysis);
		ListView rows = draw.findViewById(R.id.AnalysisListview);
		int before = prefs.getMaxTempColor();
		// Row 2 sets the maximum-temperature colour, as the prefs read before and after shows;
		// idling lets the colour dialog be shown before it is fetched.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		ShadowLooper.idleMainLooper();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		View field = picker.findViewById(R.id.mycolor);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN a third of the way across the colour field at y = 10 is the only
		// touch, yet it must change the stored colour once OK is pressed.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, field.getWidth() / 3f, 10, 0));
		picker.findViewById(R.id.color_ok).performClick();
		int picked = prefs.getMaxTempColor();
		assertNotEquals(before, picked);
		// Shifting right by 24 keeps only the alpha byte, so 0xff (255) means the picked colour
		// was stored fully opaque, e.g. 0xFF123456 >>> 24 = 255.
		assertEquals(0xff, picked >>> 24);
		// the next row, opened and confirmed without a touch, keeps its own colour
		int min = prefs.getMinTempColor();
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.color_ok).performClick();
		assertEquals(min, prefs.getMinTempColor());

		// Child 6 holds the show-temperature checkbox; one click must flip the stored flag
		// whatever value it started with.
		CheckBox showTemp = rows.getChildAt(6).findViewById(R.id.ir_settings_draw_CheckBox);
		boolean was = prefs.getShowTemp();
		showTemp.performClick();
		assertEquals(!was, prefs.getShowTemp());
		// the list drawn again after a colour change keeps the switch as set
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.color_ok).performClick();
		ShadowLooper.idleMainLooper();
		// Redrawing the rows after the colour dialog must not reset the stored switch to an older
		// value.
		assertEquals(!was, prefs.getShowTemp());
	}

	@Test
	public void syncAutoOnlyWhileEnabled() {
		// Both switches start off, so the test does not depend on what earlier tests left in
		// prefs.
		prefs.setEnableSync(false);
		prefs.setAutoSync(false);
		Activity sync = open(SyncSettingActivity.class, R.id.netSync);
		ListView rows = sync.findViewById(R.id.ASyncListview);
		CheckBox auto = rows.getChildAt(1).findViewById(R.id.ir_settings_draw_CheckBox);
		// With sync disabled, clicking auto sync on row 1 is refused: the stored flag stays false
		// and, after the list redraws, so does the checkbox.
		auto.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.isAutoSync());
		assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.ir_settings_draw_CheckBox)).isChecked());

		((CheckBox) rows.getChildAt(0).findViewById(R.id.ir_settings_draw_CheckBox)).performClick();
		// Once row 0 has enabled sync and the list has redrawn, the same click on row 1 turns auto
		// sync on.
		ShadowLooper.idleMainLooper();
		((CheckBox) rows.getChildAt(1).findViewById(R.id.ir_settings_draw_CheckBox)).performClick();
		assertTrue(prefs.isEnableSync());
		assertTrue(prefs.isAutoSync());
	}

	@Test
	public void reportHeaderFooterAndIcon() {
		IRSettingReport report = open(IRSettingReport.class, R.id.setReport);
		// The header and footer rows each open an edit dialog; text typed into EditText_info is
		// stored when editText_ok is pressed.
		report.findViewById(R.id.Repprt_head_item).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.EditText_info)).setText("Plant 7 survey");
		edit.findViewById(R.id.editText_ok).performClick();
		assertEquals("Plant 7 survey", prefs.getHeadStr());
		report.findViewById(R.id.Repprt_footer_item).performClick();
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.EditText_info)).setText("Checked by A.");
		edit.findViewById(R.id.editText_ok).performClick();
		assertEquals("Checked by A.", prefs.getFooterStr());

		((CheckBox) report.findViewById(R.id.Report_enableico)).performClick();
		// Ticking the icon box stores true and also starts an image chooser for a result.
		assertTrue(prefs.getEnableico());
		Intent chooser = shadowOf(report).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://media/external/images/7");
		// The shadow content resolver serves two bytes for the picked URI, so the screen has data
		// to read when the result arrives.
		shadowOf(report.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 1, 2 }));
		// receiveResult delivers RESULT_OK with the picked URI back to the report screen, after
		// which getIcoPath must name a file that exists.
		shadowOf(report).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(new java.io.File(prefs.getIcoPath()).exists());
	}
}
