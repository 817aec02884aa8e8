package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in of the WiFi thermal camera (tests and the start driver only), on 127.0.0.1, speaking
 * the protocol written at the top of the SDK replacement (com.norribex.seek.socket.SEEKWIFI):
 * <ul>
 * <li>UDP 18889: answers "CMD_DISCOVER" with its name to the sender's port 18888.</li>
 * <li>TCP 18890: the SDK's link: HELLO, LIST (the files of the folder given to start), POINT /
 * RECT (kept per link), LIVE (realtime data of the thermal frame, 5 a second), UPGRADE (OK when
 * Firmware.img and update.inf came by FTP); pushes PHOTO.</li>
 * <li>HTTP 18891: /file/NAME, /thumb/NAME (the picture scaled to 160 px wide, or a play sign for
 * what is no picture, as JPEG), /live (the thermal frame as a PNG, one pixel per IR pixel).</li>
 * <li>FTP 21: anonymous uploads into firmwareDir().</li>
 * </ul>
 * API: start(folder), stop(), pushPhoto(name) (the camera takes a photo: the frame is saved as that
 * file in the folder unless it exists, and the links are told), setFrame(w, h, temps) (deg C,
 * temps[y * w + x]; the default is a 160x120 frame of 20..30 deg C with a 60 deg C spot around
 * (40, 30)), received() (the command lines the camera got), firmwareDir().
 */
public class CameraStandIn {
	public static final String HOST = "127.0.0.1";
	public static final int UDP_PORT = 18889, REPLY_PORT = 18888, TCP_PORT = 18890, HTTP_PORT = 18891, FTP_PORT = 21;
	private static final String NAME = "T-50F";
	private static File folder, ftpDir;
	private static DatagramSocket udp;
	private static ServerSocket tcp;
	private static HttpServer http;
	private static FtpServer ftp;
	private static ScheduledExecutorService ticker;
	private static final List<Link> links = new CopyOnWriteArrayList<Link>();
	private static final List<String> received = new CopyOnWriteArrayList<String>();
	private static int width, height;
	private static float[] frame;

	public static synchronized void start(File dir) throws Exception {
		stop();
		System.setProperty("java.awt.headless", "true");
		folder = dir;
		ftpDir = Files.createTempDirectory("camera-ftp").toFile();
		received.clear();
		if (frame == null) {
			setFrame(160, 120, defaultFrame(160, 120));
		}
		InetAddress host = InetAddress.getByName(HOST);
		udp = new DatagramSocket(new InetSocketAddress(host, UDP_PORT));
		tcp = new ServerSocket(TCP_PORT, 10, host);
		http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
		http.createContext("/", CameraStandIn::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		startFtp();
		final DatagramSocket u = udp;
		thread(() -> discovery(u));
		final ServerSocket t = tcp;
		thread(() -> accept(t));
		ticker = Executors.newSingleThreadScheduledExecutor();
		ticker.scheduleAtFixedRate(() -> {
			for (Link l : links) {
				if (l.live) {
					l.send(l.realtime());
				}
			}
		}, 200, 200, TimeUnit.MILLISECONDS);
	}

	public static synchronized void stop() {
		if (ticker != null) {
			ticker.shutdownNow();
			ticker = null;
		}
		if (udp != null) {
			udp.close();
			udp = null;
		}
		try {
			if (tcp != null) {
				tcp.close();
			}
		} catch (IOException e) {
		}
		tcp = null;
		for (Link l : links) {
			l.close();
		}
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (ftp != null) {
			ftp.stop();
			ftp = null;
		}
	}

	public static void pushPhoto(String name) throws IOException {
		File file = new File(folder, name);
		if (!file.exists()) {
			ImageIO.write(render(), name.endsWith(".png") ? "png" : "jpg", file);
		}
		for (Link l : links) {
			l.send("PHOTO " + url("file", name) + " " + name);
		}
	}

	public static synchronized void setFrame(int w, int h, float[] temps) {
		width = w;
		height = h;
		frame = temps;
	}

	public static List<String> received() {
		return Collections.unmodifiableList(received);
	}

	public static File firmwareDir() {
		return ftpDir;
	}

	private static float[] defaultFrame(int w, int h) {
		float[] t = new float[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double d = Math.hypot(x - 40, y - 30);
				t[y * w + x] = (float) (20 + 10.0 * x / (w - 1) + 40 * Math.max(0, 1 - d / 8));
			}
		}
		return t;
	}

	private static void startFtp() throws Exception {
		FtpServerFactory server = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(FTP_PORT);
		server.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(ftpDir.getPath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		server.getUserManager().save(user);
		ftp = server.createServer();
		ftp.start();
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "camera-standin");
		t.setDaemon(true);
		t.start();
	}

	private static void discovery(DatagramSocket socket) {
		byte[] buf = new byte[256];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				if (new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).equals("CMD_DISCOVER")) {
					byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(name, name.length, p.getAddress(), REPLY_PORT));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				final Link l = new Link(server.accept());
				links.add(l);
				thread(l::run);
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static String url(String kind, String name) throws IOException {
		return "http://" + HOST + ":" + HTTP_PORT + "/" + kind + "/"
				+ URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}

	private static String t(float v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** One link of the SDK, with its measuring points and rects by index. */
	private static class Link {
		final Socket socket;
		final PrintWriter out;
		final TreeMap<Integer, int[]> points = new TreeMap<Integer, int[]>();
		final TreeMap<Integer, int[]> rects = new TreeMap<Integer, int[]>();
		volatile boolean live;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			send("HELLO " + NAME + " http://" + HOST + ":" + HTTP_PORT);
		}

		synchronized void send(String line) {
			out.println(line);
		}

		void close() {
			links.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					received.add(line);
					command(line.split(" "));
				}
			} catch (IOException e) {
				// the link ended
			}
			close();
		}

		void command(String[] c) throws IOException {
			switch (c[0]) {
			case "LIST":
				File[] files = folder.listFiles();
				Arrays.sort(files);
				for (File f : files) {
					if (f.isFile()) {
						send("FILE " + url("thumb", f.getName()) + " " + url("file", f.getName()) + " " + f.getName());
					}
				}
				send("END");
				break;
			case "POINT":
				keep(points, Integer.parseInt(c[1]), c[4], c[2], c[3]);
				break;
			case "RECT":
				keep(rects, Integer.parseInt(c[1]), c[6], c[2], c[3], c[4], c[5]);
				break;
			case "LIVE":
				live = c[1].equals("1");
				break;
			case "UPGRADE":
				boolean ok = new File(ftpDir, "Firmware.img").isFile() && new File(ftpDir, "update.inf").isFile();
				send(ok ? "UPGRADE OK" : "UPGRADE FAIL");
				break;
			default:
				break;
			}
		}

		synchronized void keep(Map<Integer, int[]> map, int index, String show, String... xy) {
			if (show.equals("1")) {
				int[] v = new int[xy.length];
				for (int i = 0; i < v.length; i++) {
					v[i] = Integer.parseInt(xy[i]);
				}
				map.put(index, v);
			} else {
				map.remove(index);
			}
		}

		/** The RT line of the current frame. */
		synchronized String realtime() {
			float[] f;
			int w, h;
			synchronized (CameraStandIn.class) {
				f = frame;
				w = width;
				h = height;
			}
			int[] s = stats(f, w, 0, 0, w - 1, h - 1);
			StringBuilder b = new StringBuilder("RT 1 0 ").append(t(f[s[0]])).append(' ').append(t(f[s[1]]));
			pixel(b, f, w, w / 2 + h / 2 * w);
			pixel(b, f, w, s[0]);
			pixel(b, f, w, s[1]);
			int n = points.isEmpty() ? 0 : points.lastKey();
			b.append(" P ").append(n);
			for (int i = 1; i <= n; i++) {
				int[] p = points.get(i);
				b.append(' ').append(i);
				if (p == null) {
					b.append(" 0 0 0");
				} else {
					pixel(b, f, w, clamp(p[1], h) * w + clamp(p[0], w));
				}
			}
			n = rects.isEmpty() ? 0 : rects.lastKey();
			b.append(" R ").append(n);
			for (int i = 1; i <= n; i++) {
				int[] r = rects.get(i);
				b.append(' ').append(i);
				if (r == null) {
					b.append(" 0 0 0 0 0 0 0");
				} else {
					int[] st = stats(f, w, clamp(r[0], w), clamp(r[1], h), clamp(r[2], w), clamp(r[3], h));
					pixel(b, f, w, st[0]);
					pixel(b, f, w, st[1]);
					b.append(' ').append(t(Float.intBitsToFloat(st[2])));
				}
			}
			return b.toString();
		}
	}

	private static int clamp(int v, int size) {
		return Math.max(0, Math.min(size - 1, v));
	}

	/** Offsets of the hottest and coldest pixel of x1..x2, y1..y2, and the average (float bits). */
	private static int[] stats(float[] f, int w, int x1, int y1, int x2, int y2) {
		int max = y1 * w + x1, min = max;
		double sum = 0;
		for (int y = y1; y <= y2; y++) {
			for (int x = x1; x <= x2; x++) {
				int i = y * w + x;
				sum += f[i];
				if (f[i] > f[max]) {
					max = i;
				}
				if (f[i] < f[min]) {
					min = i;
				}
			}
		}
		float avg = (float) (sum / ((x2 - x1 + 1) * (y2 - y1 + 1)));
		return new int[] { max, min, Float.floatToIntBits(avg) };
	}

	private static void pixel(StringBuilder b, float[] f, int w, int i) {
		b.append(' ').append(i % w).append(' ').append(i / w).append(' ').append(t(f[i]));
	}

	/** The frame coloured from black through red and yellow to white over its own range. */
	private static synchronized BufferedImage render() {
		float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
		for (float v : frame) {
			lo = Math.min(lo, v);
			hi = Math.max(hi, v);
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < frame.length; i++) {
			float v = hi > lo ? (frame[i] - lo) / (hi - lo) * 3 : 0;
			int r = (int) (255 * Math.min(1, v)), g = (int) (255 * Math.max(0, Math.min(1, v - 1))),
					bl = (int) (255 * Math.max(0, Math.min(1, v - 2)));
			img.setRGB(i % width, i / width, (r << 16) | (g << 8) | bl);
		}
		return img;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (path.equals("/live")) {
			ImageIO.write(render(), "png", buf);
			body = buf.toByteArray();
		} else if (path.startsWith("/file/") || path.startsWith("/thumb/")) {
			File file = new File(folder, new File(path.substring(path.indexOf('/', 1) + 1)).getName());
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				if (path.startsWith("/thumb/")) {
					ImageIO.write(thumbnail(body), "jpg", buf);
					body = buf.toByteArray();
				}
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static BufferedImage thumbnail(byte[] file) throws IOException {
		BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(file));
		BufferedImage img = new BufferedImage(160, src == null ? 120 : Math.max(1, src.getHeight() * 160 / src.getWidth()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		if (src != null) {
			g.drawImage(src, 0, 0, img.getWidth(), img.getHeight(), null);
		} else {
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, 160, 120);
			g.setColor(Color.WHITE);
			g.fillPolygon(new int[] { 60, 60, 110 }, new int[] { 30, 90, 60 }, 3);
		}
		g.dispose();
		return img;
	}
}
