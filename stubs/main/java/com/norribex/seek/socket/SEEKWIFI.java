package com.norribex.seek.socket;

import android.content.Context;
import android.util.Log;

import com.norribex.udp.SeekIRUDP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the WiFi camera's SDK (stubs/: the real one cannot be had). It talks to the camera
 * (or to the camera stand-in of the tests, standin.camera.CameraStandIn) over this plain protocol:
 * <p>
 * Discovery (SeekIRUDP, not here): "CMD_DISCOVER" to UDP 18889, the camera answers to UDP 18888.
 * <p>
 * Link: TCP port 18890 of the address SeekIRUDP found, else of the system property device.ip
 * (default 192.168.100.1). UTF-8 text lines ending in '\n'; fields split by one space; a name is
 * the last field and may hold spaces; URLs have no spaces; numbers are decimal (floats with '.').
 * <pre>
 * camera -> app, first line:  HELLO &lt;device name&gt; &lt;http base, e.g. http://192.168.100.1:18891&gt;
 * app -> camera:
 *   LIST                              the file list; answer: FILE lines, then END
 *   POINT index x y show              show (1) or drop (0) measuring point index at IR pixel (x, y)
 *   RECT index x1 y1 x2 y2 show       the same for the rect x1..x2, y1..y2 (inclusive)
 *   LIVE 1|0                          start / stop the realtime stream
 *   UPGRADE                           install the firmware uploaded by FTP; answer UPGRADE OK|FAIL
 * camera -> app:
 *   FILE thumbUrl fileUrl name        one file of the camera
 *   END                               end of the list
 *   PHOTO fileUrl name                the camera took a photo
 *   RT mode color max min cx cy ct hx hy ht lx ly lt P n {id x y t}*n R n {id hx hy ht lx ly lt avg}*n
 *                                     realtime data (about 5 a second while LIVE 1): image mode,
 *                                     palette, colour scale top and bottom, centre / hottest /
 *                                     coldest pixel with its temperature, then the points and
 *                                     rects by index (slot i = index i + 1)
 * </pre>
 * HTTP (the http base): GET /file/NAME the file, GET /thumb/NAME its thumbnail (JPEG), GET /live
 * the current thermal frame as a PNG of the IR size (one pixel per IR pixel); the live player
 * fetches it again and again. FTP (port 21, anonymous, the firmware folder): Firmware.img and
 * update.inf before UPGRADE.
 * <p>
 * API: InitSDK, ConnectWifiDevice (blocking: off the main thread), isConnect, ReleaseRes,
 * setOnNetWorkCallback, setOnFileInfoCallback, getFCameFileType (the answer comes to
 * onWifiFileList), UpgradeDeviceRom, setPoint, setRect; for the live view getLiveUrl (null while
 * not connected) and setOnRealTimeCallback (non-null starts the realtime stream, null stops it).
 * Callbacks come on the SDK's reader thread; the commands go out on its sender thread, so they may
 * be called on the main thread.
 */
public class SEEKWIFI {
	public static final int PORT = 18890;
	private static final String TAG = "SEEKWIFI";
	private static SEEKWIFI instance;

	public interface RealTimeCallback {
		void onRealTime(IrRealtimeData data);
	}

	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private Socket socket;
	private PrintWriter out;
	private String httpBase;
	private List<DownLoadModel> files = new ArrayList<DownLoadModel>();
	private IRReadFileInfoCallback fileCallback;
	private NetWorkState netCallback;
	private RealTimeCallback realCallback;

	public static synchronized SEEKWIFI getInstance() {
		if (instance == null) {
			instance = new SEEKWIFI();
		}
		return instance;
	}

	/** The link needs no set-up before ConnectWifiDevice. */
	public void InitSDK(Context context) {
	}

	public void setOnFileInfoCallback(IRReadFileInfoCallback cb) {
		fileCallback = cb;
	}

	public void setOnNetWorkCallback(NetWorkState cb) {
		netCallback = cb;
	}

	public void setOnRealTimeCallback(RealTimeCallback cb) {
		realCallback = cb;
		send(cb != null ? "LIVE 1" : "LIVE 0");
	}

	public boolean isConnect() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	public synchronized boolean ConnectWifiDevice() {
		if (isConnect()) {
			return true;
		}
		String ip = SeekIRUDP.getInstance().getDeviceIP();
		if (ip == null || ip.equals("")) {
			ip = System.getProperty("device.ip", "192.168.100.1");
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, PORT), 3000);
			s.setSoTimeout(3000);
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String hello = in.readLine();
			if (hello == null || !hello.startsWith("HELLO ")) {
				s.close();
				return false;
			}
			s.setSoTimeout(0);
			httpBase = hello.substring(hello.lastIndexOf(' ') + 1);
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
			socket = s;
			final Socket link = s;
			new Thread("SEEKWIFI-reader") {
				public void run() {
					read(link, in);
				}
			}.start();
		} catch (IOException e) {
			Log.e(TAG, "connect " + ip + ": " + e.getMessage());
			try {
				s.close();
			} catch (IOException e1) {
			}
			return false;
		}
		if (realCallback != null) {
			send("LIVE 1");
		}
		NetWorkState cb = netCallback;
		if (cb != null) {
			cb.NetState(NetState.Connect);
		}
		return true;
	}

	public void getFCameFileType() {
		send("LIST");
	}

	public void UpgradeDeviceRom() {
		send("UPGRADE");
	}

	public void setPoint(int index, int x, int y, boolean show) {
		send("POINT " + index + " " + x + " " + y + " " + (show ? 1 : 0));
	}

	public void setRect(int index, int x1, int y1, int x2, int y2, boolean show) {
		send("RECT " + index + " " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + (show ? 1 : 0));
	}

	public String getLiveUrl() {
		return isConnect() ? httpBase + "/live" : null;
	}

	/** Drops the callbacks and closes the link. */
	public void ReleaseRes() {
		fileCallback = null;
		netCallback = null;
		realCallback = null;
		Socket s = socket;
		if (s != null) {
			close(s);
		}
	}

	private void send(final String line) {
		final PrintWriter w = out;
		if (w != null && isConnect()) {
			sender.execute(new Runnable() {
				public void run() {
					w.println(line);
				}
			});
		}
	}

	private void read(Socket s, BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				onLine(line);
			}
		} catch (IOException e) {
			Log.e(TAG, "link: " + e.getMessage());
		}
		close(s);
	}

	private void close(Socket s) {
		boolean current;
		synchronized (this) {
			current = socket == s;
			if (current) {
				socket = null;
				out = null;
			}
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		NetWorkState cb = netCallback;
		if (current && cb != null) {
			cb.NetState(NetState.DisConnect);
		}
	}

	private void onLine(String line) {
		String[] f = line.split(" ");
		IRReadFileInfoCallback fcb = fileCallback;
		if (f[0].equals("FILE") && f.length > 3) {
			files.add(new DownLoadModel(rest(line, 3), f[1], f[2]));
		} else if (f[0].equals("END")) {
			List<DownLoadModel> list = files;
			files = new ArrayList<DownLoadModel>();
			if (fcb != null) {
				fcb.onWifiFileList(list);
			}
		} else if (f[0].equals("PHOTO") && f.length > 2) {
			IRFileInfo info = new IRFileInfo();
			info.FileUrl = f[1];
			info.FileName = rest(line, 2);
			if (fcb != null) {
				fcb.IRTakePhoto(info);
			}
		} else if (f[0].equals("RT")) {
			RealTimeCallback rcb = realCallback;
			if (rcb != null) {
				rcb.onRealTime(parseRealtime(line.substring(3)));
			}
		} else {
			Log.i(TAG, line);
		}
	}

	/** The text after the first n fields. */
	private static String rest(String line, int n) {
		int at = 0;
		for (int i = 0; i < n; i++) {
			at = line.indexOf(' ', at) + 1;
		}
		return line.substring(at);
	}

	private static IrRealtimeData parseRealtime(String text) {
		Scanner s = new Scanner(text).useLocale(Locale.US);
		IrRealtimeData d = new IrRealtimeData();
		d.ImageMode = s.nextInt();
		d.ColorIndex = s.nextInt();
		d.Max = s.nextFloat();
		d.Min = s.nextFloat();
		readPoint(s, d.CenterTemp);
		readPoint(s, d.MaxTemp);
		readPoint(s, d.MinTemp);
		s.next();
		for (int n = s.nextInt(); n > 0; n--) {
			IrRealtimeData.IRPoint p = new IrRealtimeData.IRPoint();
			p.ID = s.nextInt();
			readPoint(s, p);
			d.IrPoint.add(p);
		}
		s.next();
		for (int n = s.nextInt(); n > 0; n--) {
			IrRealtimeData.IRRect r = new IrRealtimeData.IRRect();
			r.ID = s.nextInt();
			r.MaxTempX = s.nextInt();
			r.MaxTempY = s.nextInt();
			r.MaxTemp = s.nextFloat();
			r.MinTempX = s.nextInt();
			r.MinTempY = s.nextInt();
			r.MinTemp = s.nextFloat();
			r.AvgTemp = s.nextFloat();
			d.IrRect.add(r);
		}
		return d;
	}

	private static void readPoint(Scanner s, IrRealtimeData.IRPoint p) {
		p.X = s.nextInt();
		p.Y = s.nextInt();
		p.Temp = s.nextFloat();
	}
}
