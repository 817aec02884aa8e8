package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for androidx.appcompat.widget.AppCompatTextView (no registry here serves androidx AARs):
 * a plain TextView, which is all the app's AutoScaleTextView needs.
 */
public class AppCompatTextView extends TextView {

	public AppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
