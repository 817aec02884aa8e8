// Stand-in for the FFmpeg player library's view (com.velvonex.myffmpeglibrary): instead of
// decoding a video stream, PlayURL fetches the camera's current frame from the URL over HTTP (an
// image, as the camera serves it) every 200 ms and draws it scaled to fit, centred in the view.
package com.velvonex.myffmpeglibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyPlayView extends View {

	private FFmpegPlayCallback callback;
	private final RectF showRect = new RectF();
	private Bitmap frame;
	private volatile Thread player;

	public MyPlayView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public void setfFmpegPlayCallback(FFmpegPlayCallback cb) {
		callback = cb;
	}

	/** Where the picture lands in the view (empty before the first frame). */
	public RectF getVideoShowRect() {
		return new RectF(showRect);
	}

	public void PlayURL(final String url) {
		Close();
		if (url == null) {
			return;
		}
		player = new Thread() {
			@Override
			public void run() {
				while (player == this) {
					final Bitmap bmp = fetch(url);
					if (bmp != null && player == this) {
						post(new Runnable() {
							@Override
							public void run() {
								showFrame(bmp);
							}
						});
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		player.start();
	}

	public void Close() {
		Thread t = player;
		player = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private Bitmap fetch(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(2000);
			con.setReadTimeout(2000);
			try {
				InputStream in = con.getInputStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private void showFrame(Bitmap bmp) {
		boolean newSize = frame == null || frame.getWidth() != bmp.getWidth() || frame.getHeight() != bmp.getHeight();
		frame = bmp;
		if (newSize && callback != null) {
			callback.onPrepare(bmp.getWidth(), bmp.getHeight());
		}
		updateRect();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateRect();
	}

	private void updateRect() {
		if (frame == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
		float w = frame.getWidth() * scale, h = frame.getHeight() * scale;
		float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
		if (showRect.left != left || showRect.top != top || showRect.width() != w || showRect.height() != h) {
			showRect.set(left, top, left + w, top + h);
			if (callback != null) {
				callback.showRect(new RectF(showRect));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame != null) {
			canvas.drawBitmap(frame, null, showRect, null);
		}
	}
}
