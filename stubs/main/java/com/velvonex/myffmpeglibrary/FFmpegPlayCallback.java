// Stand-in for the FFmpeg player library's callback (com.velvonex.myffmpeglibrary): told the size
// of the picture when it starts and the rect of the view where the picture is shown.
package com.velvonex.myffmpeglibrary;

import android.graphics.RectF;

public interface FFmpegPlayCallback {

	void onPrepare(int width, int height);

	void showRect(RectF rect);
}
