/*
 * Lets the user set a report's header text, footer text and an optional icon image, storing each
 * in IRPrefsClass. The header and footer rows open one shared text dialog keyed by the clicked
 * view's id, and its callback saves the text under that id. Checking the icon box reveals the icon
 * row and opens a system image picker. The picked image's file path is then saved and shown.
 * readConfig runs last in onCreate to restore the saved state, and a flag keeps that restore from
 * launching the picker.
 */
package com.norribex.ir.file.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.image.tools.SD_tools;
import com.norribex.ir.file.imagepro.R;
import com.velvonex.edittext.dialog.My_EditText_Dialog;

public class IRSettingReport extends IRSettingBaseActivity {

	private View Repprt_head_item;
	private View Repprt_footer_item, Repprt_ico_item;
	private ImageView Report_icoimage;
	private CheckBox Report_enableico;
	private My_EditText_Dialog mydialog;
	/**
	 * Request code that links the picker launch to its result in onActivityResult.
	 */
	private final int SELECTIMAGE = 2;
	/**
	 * True only from readConfig's setChecked until the first listener call after it.
	 */
	private boolean iconselectInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irsetting_report);
		Repprt_head_item = findViewById(R.id.Repprt_head_item);
		Repprt_footer_item = findViewById(R.id.Repprt_footer_item);
		Repprt_ico_item = findViewById(R.id.Repprt_ico_item);
		Repprt_head_item.setOnClickListener(new viewCheck());
		Repprt_footer_item.setOnClickListener(new viewCheck());
		Repprt_ico_item.setOnClickListener(new viewCheck());
		Report_icoimage = (ImageView) findViewById(R.id.Report_icoimage);
		Report_enableico = (CheckBox) findViewById(R.id.Report_enableico);
		mydialog = new My_EditText_Dialog(this);
		Report_enableico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is saved before any image is picked, so cancelling the picker keeps the
				// box checked with the previous path.
				IRPrefsClass.getInstance().SaveEnableico(isChecked);
				if (isChecked) {
					Repprt_ico_item.setVisibility(View.VISIBLE);
					// Skip the image picker when the box is checked while restoring the saved state
					if (!iconselectInit) {
						iconIntent();
					} else {
						// Cleared so that later checks by the user open the picker.
						iconselectInit = false;
					}
				} else {
					Repprt_ico_item.setVisibility(View.GONE);
				}
			}
		});
		mydialog.setEditDlalogCallback(new My_EditText_Dialog.EditDlalogCallback() {
			@Override
			public void onChangeText(String text, int id) {
				switch (id) {
				case R.id.Repprt_footer_item:
					IRPrefsClass.getInstance().SaveFooterStr(text);
					break;
				case R.id.Repprt_head_item:
					IRPrefsClass.getInstance().SaveHeadStr(text);
					break;
				default:
					break;
				}
			}
		});
		// Runs after the listeners are attached, so restoring a checked box updates the icon row
		// through the listener.
		readConfig();
	}

	private void readConfig() {
		// Set before setChecked so the listener, fired if the box changes to checked, sees the
		// flag and skips the picker.
		iconselectInit = IRPrefsClass.getInstance().getEnableico();
		Report_enableico.setChecked(iconselectInit);
		loadico(IRPrefsClass.getInstance().getIcoPath());
	}

	class viewCheck implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Repprt_footer_item:
				// The view id goes to the dialog and comes back in onChangeText, which uses it to
				// pick the string to save.
				mydialog.setTitle(getString(R.string.export_input) + " " + getString(R.string.export_footer), v.getId());
				mydialog.setMsg(IRPrefsClass.getInstance().getFooterStr());
				mydialog.show();
				break;
			case R.id.Repprt_head_item:
				mydialog.setTitle(getString(R.string.export_input) + " " + getString(R.string.export_head), v.getId());
				mydialog.setMsg(IRPrefsClass.getInstance().getHeadStr());
				mydialog.show();
				break;
			case R.id.Repprt_ico_item:
				iconIntent();
				break;
			default:
				break;
			}
		}
	}

	private void iconIntent() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
		openAlbumIntent.setType("image/*");
		startActivityForResult(Intent.createChooser(openAlbumIntent, getString(R.string.export_selimage)), SELECTIMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the saved path and the shown image unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECTIMAGE:
				Uri uri = data.getData();
				// The content Uri is turned into a file path because the stored path is later
				// loaded with displayFromSDCard.
				String imagepath = getRealPathFromURI(uri);
				IRPrefsClass.getInstance().SaveIcoPath(imagepath);
				loadico(imagepath);
				break;
			default:
				break;
			}
		}
	}

	private void loadico(String imagepath) {
		// A null or empty path, as before any icon is picked, leaves the image view as it is.
		if (imagepath != null && imagepath.length() > 0) {
			LoadLocalImageUtil.getInstance().displayFromSDCard(imagepath, Report_icoimage);
		}
	}

	private String getRealPathFromURI(Uri contentUri) {
		return SD_tools.getFilePathByUri(this, contentUri);
	}
}
