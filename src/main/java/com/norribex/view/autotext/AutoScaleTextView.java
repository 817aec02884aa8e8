/*
 * Shrinks the text to the largest size that fits inside the padded bounds, between a minimum and
 * the size the view was created with. The widest line and all lines stacked must fit. refitText
 * does the fitting, both on every text change and, once setTextStr has set text, on width changes.
 */
package com.norribex.view.autotext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.norribex.ir.file.imagepro.R;

public class AutoScaleTextView extends AppCompatTextView {

    private String lastStr;
    /**
     * Set by setTextStr and never cleared, so onSizeChanged refits only after text has been set
     * through that method.
     */
    private boolean Updata;
    private Paint textPaint = new Paint();

    private float preferredTextSize;// 最初始的字体大小
    private float minTextSize;// 最小的字体


    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, 10);// 默认字体最小为10
        a.recycle();

        // Read once, after the style is applied, so it stays the upper bound of every search even
        // after refitText changes the size.
        preferredTextSize = getTextSize();
    }

    /**
     * 设置最小的字体大小
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * 设置字体变化
     */
    private void refitText(String text, int textWidth, int maxHeight) {
        if (textWidth <= 0)
            return;
        if (text == null || text.length() == 0)
            return;
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        int targetHeight = maxHeight - this.getPaddingTop() - this.getPaddingBottom();

        // Trials run on a scratch copy of the paint. The widest line is chosen at the current
        // size, and only that line is remeasured during the search.
        textPaint.set(this.getPaint());

        // 找到最宽的那一行
        float maxLength = 0;
        String maxText = "";
        String[] texts = text.split("\n");
        for (String s : texts) {
            float l = textPaint.measureText(s);
            if (l > maxLength) {
                maxLength = l;
                maxText = s;
            }
        }

        // 二分查找能放下全部文字的字体大小, each call over the whole range
        float maxSize = preferredTextSize, minSize = minTextSize;
        // Example: preferred 40 and minimum 10 give a first trial of 25. The gap halves from 30 to
        // under 0.5 after six trials. If the minimum is not below the preferred size, the loop is
        // skipped and the minimum is applied.
        while (maxSize - minSize > 0.5f) {
            // 求出中间的字体大小
            float size = (maxSize + minSize) / 2;
            textPaint.setTextSize(size);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // split drops trailing empty strings, so "a\nb" counts 2 lines but "a\n" counts 1.
            double height = Math.ceil(metrics.descent - metrics.ascent) * texts.length;

            // A size that exactly reaches the target counts as too big.
            if (textPaint.measureText(maxText) >= targetWidth || height >= targetHeight) {
                maxSize = size;
            } else {
                minSize = size;
            }
        }

        // minSize ends as the largest tried size that fit, within 0.5 px. The px unit matches
        // both bounds.
        AutoScaleTextView.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        return;
    }


    public void setTextStr(String text) {
        // && binds before ||, so text is applied when nothing was set before and text is
        // non-empty, or when it differs from the last one.
        if (!text.equals("") && lastStr == null || lastStr != null && !lastStr.equals(text)) {
            Updata = true;
            this.setText(text);
            lastStr = text;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        refitText(text.toString(), this.getWidth(), this.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw && Updata) {
            refitText(getText().toString(), w, h);
        }
    }
}
