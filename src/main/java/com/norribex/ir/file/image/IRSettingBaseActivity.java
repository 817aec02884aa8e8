/*
 * Base for the settings screens that shows the action bar's up arrow and closes the screen when it
 * is pressed.
 */
package com.norribex.ir.file.image;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the settings screens: the action bar's home button goes back.
 */
public class IRSettingBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// finish closes this screen, so the user lands on whatever screen is below it in the
			// task.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
