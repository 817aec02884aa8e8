/*
 * A Dialog base that applies the DefaultDialog style unless a caller supplies its own theme
 * resource.
 */
package com.norribex.ir.file.image.ui;

import android.app.Dialog;
import android.content.Context;

import com.norribex.ir.file.imagepro.R;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.DefaultDialog);
	}
	
	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

}
