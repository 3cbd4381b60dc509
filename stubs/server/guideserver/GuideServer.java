package guideserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the app's guide server, which can't be had here. One program on 127.0.0.1 that does
 * the server's jobs from the small data files next to it (guide.txt, movies.txt):
 * <ul>
 * <li>HTTP /guide/database.db.gz: gzip of an SQLite file with the tables channel, grid, channelgender
 * and searchsuggestion, airings laid out from yesterday 00:00 to three days ahead (so something is
 * on now whenever it runs). Range requests get 206, as the app's resuming download expects.</li>
 * <li>HTTP /guide/program/&lt;id/1000&gt;/&lt;id&gt;.zip: program zips (data.xml, optional image.jpg)
 * from the program store, a temporary folder shared with the transfer port.</li>
 * <li>Transfer port (TCP, app.protocol's "COMMAND: payload" lines): REGISTER_PUSH_DEVICE,
 * ADD_PUSH_QUEUE, REMOVE_PUSH_QUEUE, GET_PROGRAM_DATA, DOWNLOAD, UPLOAD, HOWDY. Pushes are not sent
 * (no Firebase here): the queue is kept and listed at HTTP /queue, devices at /devices.</li>
 * <li>HTTP /movies/...: movie-site pages (find, title, episodes, mediaindex, mediaviewer, media
 * images) of the shape the app's ProgramDataBuilder reads, from movies.txt.</li>
 * </ul>
 * Start: {@code java -cp <test classpath> guideserver.GuideServer [--http-port 8080]
 * [--transfer-port 4444] [--data stubs/server] [--parent pid]}; port 0 takes a free port; with
 * --parent it ends when that process ends. It prints
 * "GUIDE SERVER READY http=&lt;port&gt; transfer=&lt;port&gt;" once both ports listen.
 */
public class GuideServer {

	public static final String READY = "GUIDE SERVER READY";

	private final Map<String, JSONObject> queue = new LinkedHashMap<>();
	private final Map<String, JSONObject> devices = new LinkedHashMap<>();
	private final List<String[]> genders = new ArrayList<>(), channels = new ArrayList<>(), titles = new ArrayList<>();
	private final Map<Integer, String[]> programs = new LinkedHashMap<>();
	private final Path store;
	private byte[] database;
	private HttpServer http;
	private ServerSocket transfer;

	public static void main(String[] args) throws Exception {
		int httpPort = Integer.getInteger("guide.httpPort", 8080), transferPort = Integer.getInteger("guide.transferPort", 4444);
		String data = System.getProperty("guide.data", "stubs/server");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--http-port")) httpPort = Integer.parseInt(args[i + 1]);
			if (args[i].equals("--transfer-port")) transferPort = Integer.parseInt(args[i + 1]);
			if (args[i].equals("--data")) data = args[i + 1];
			if (args[i].equals("--parent")) ProcessHandle.of(Long.parseLong(args[i + 1])).get().onExit().thenRun(() -> System.exit(0));
		}
		GuideServer server = new GuideServer(new File(data));
		server.start(httpPort, transferPort);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop()));
		System.out.println(READY + " http=" + server.getHttpPort() + " transfer=" + server.getTransferPort());
		System.out.println("database  http://127.0.0.1:" + server.getHttpPort() + "/guide/database.db.gz");
		System.out.println("programs  http://127.0.0.1:" + server.getHttpPort() + "/guide/program/<id/1000>/<id>.zip");
		System.out.println("movies    http://127.0.0.1:" + server.getHttpPort() + "/movies");
		System.out.flush();
	}

	public GuideServer(File dataDir) throws Exception {
		for (String line : Files.readAllLines(new File(dataDir, "guide.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("gender")) genders.add(f);
			if (f[0].equals("channel")) channels.add(f);
			if (f[0].equals("program")) programs.put(Integer.parseInt(f[1]), f);
		}
		for (String line : Files.readAllLines(new File(dataDir, "movies.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("title|")) titles.add(line.split("\\|", -1));
		}
		store = Files.createTempDirectory("guide-store");
		for (String[] p : programs.values()) {
			if (p[13].startsWith("zip")) writeZip(Integer.parseInt(p[1]), p[13].endsWith("image"));
		}
		database = buildDatabase();
	}

	public void start(int httpPort, int transferPort) throws IOException {
		InetAddress local = InetAddress.getLoopbackAddress();
		transfer = new ServerSocket(transferPort, 50, local);
		http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handleHttp);
		http.start();
		Thread accept = new Thread(() -> {
			while (!transfer.isClosed()) {
				try {
					Socket socket = transfer.accept();
					new Thread(() -> serveTransfer(socket)).start();
				} catch (IOException ex) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Stops both ports and deletes the program store. */
	public void stop() {
		http.stop(0);
		try {
			transfer.close();
			try (java.util.stream.Stream<Path> files = Files.walk(store)) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getTransferPort() {
		return transfer.getLocalPort();
	}

	/** The queued reminder pushes (ADD_PUSH_QUEUE fields plus "tag"), oldest first. */
	public synchronized List<JSONObject> getQueue() {
		return new ArrayList<>(queue.values());
	}

	public synchronized List<JSONObject> getDevices() {
		return new ArrayList<>(devices.values());
	}

	// ---- guide database ----

	private byte[] buildDatabase() throws Exception {
		File file = File.createTempFile("guide", ".db");
		file.delete();
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long first = day.getTimeInMillis() / 1000 - 86400, last = first + 4 * 86400, now = System.currentTimeMillis() / 1000;
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
			db.setAutoCommit(false);
			try (Statement st = db.createStatement()) {
				st.executeUpdate("CREATE TABLE android_metadata (locale TEXT)");
				st.executeUpdate("INSERT INTO android_metadata VALUES ('en_US')");
				st.executeUpdate("CREATE TABLE channelgender (id INTEGER PRIMARY KEY, title TEXT)");
				st.executeUpdate("CREATE TABLE channel (id INTEGER PRIMARY KEY, title TEXT, acronym TEXT, number TEXT DEFAULT '',"
						+ " numberInteger INTEGER DEFAULT 0, isHidden INTEGER DEFAULT 0, isFavorite INTEGER DEFAULT 0,"
						+ " genderId INTEGER, operatorChannel TEXT)");
				st.executeUpdate("CREATE TABLE grid (id INTEGER PRIMARY KEY, channelId INTEGER, programId INTEGER,"
						+ " timeBegin INTEGER, timeEnd INTEGER, title TEXT, episode TEXT, gender TEXT, length INTEGER,"
						+ " reminder INTEGER DEFAULT 0, beforeReminder INTEGER DEFAULT 0)");
				st.executeUpdate("CREATE TABLE searchsuggestion (id INTEGER PRIMARY KEY, query TEXT, expirationTime INTEGER,"
						+ " areaId INTEGER, filter TEXT, title TEXT, description TEXT, itemId INTEGER)");
			}
			for (String[] g : genders) {
				insert(db, "INSERT INTO channelgender (id, title) VALUES (?, ?)", Integer.parseInt(g[1]), g[2]);
			}
			int gridId = 0;
			for (String[] c : channels) {
				int channelId = Integer.parseInt(c[1]);
				JSONObject numbers = new JSONObject();
				for (String pair : c[5].split(",")) {
					if (pair.contains("=")) numbers.put(pair.split("=")[0], pair.split("=")[1]);
				}
				insert(db, "INSERT INTO channel (id, title, acronym, genderId, operatorChannel) VALUES (?, ?, ?, ?, ?)",
						channelId, c[3], c[2], Integer.parseInt(c[4]), numbers.toString());
				insert(db, "INSERT INTO searchsuggestion (query, expirationTime, areaId, filter, title, description, itemId)"
						+ " VALUES (?, ?, 1, ?, ?, ?, ?)", normalize(c[3] + " " + c[2]), last, "[" + channelId + "]", c[3],
						genderTitle(c[4]), channelId);
				String[] ids = c[6].split(",");
				Map<Integer, Integer> nextAiring = new LinkedHashMap<>();
				for (long time = first, i = 0; time < last; i++) {
					String[] p = programs.get(Integer.parseInt(ids[(int) (i % ids.length)]));
					long end = time + Integer.parseInt(p[2]) * 60L;
					insert(db, "INSERT INTO grid (id, channelId, programId, timeBegin, timeEnd, title, episode, gender, length)"
							+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", ++gridId, channelId, Integer.parseInt(p[1]), time, end,
							p[6], p[8], p[3], Integer.parseInt(p[2]));
					if (end > now && !nextAiring.containsKey(Integer.parseInt(p[1]))) nextAiring.put(Integer.parseInt(p[1]), gridId);
					time = end;
				}
				for (Map.Entry<Integer, Integer> airing : nextAiring.entrySet()) {
					String[] p = programs.get(airing.getKey());
					insert(db, "INSERT INTO searchsuggestion (query, expirationTime, areaId, filter, title, description, itemId)"
							+ " VALUES (?, ?, 2, ?, ?, ?, ?)", normalize(p[6] + " " + p[7]), last, "[" + channelId + "]", p[6],
							c[3], airing.getValue());
				}
			}
			db.commit();
		}
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			Files.copy(file.toPath(), out);
		}
		file.delete();
		return gz.toByteArray();
	}

	private static void insert(Connection db, String sql, Object... values) throws Exception {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
			st.executeUpdate();
		}
	}

	private String genderTitle(String id) {
		for (String[] g : genders) if (g[1].equals(id)) return g[2];
		return "";
	}

	static String normalize(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
				.replaceAll("\\s+", " ").trim();
	}

	// ---- program store ----

	/** data.xml as ProgramDownloader reads it: every element with open and close tags. */
	private String dataXml(String[] p) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<program>\n"
				+ "<id>" + p[1] + "</id>\n<titleNational>" + esc(p[6]) + "</titleNational>\n"
				+ "<titleOriginal>" + esc(p[7]) + "</titleOriginal>\n<length>" + p[2] + "</length>\n"
				+ "<year>" + p[4] + "</year>\n<country>" + esc(p[5]) + "</country>\n<gender>" + esc(p[3]) + "</gender>\n"
				+ "<description>" + esc(p[14]) + "</description>\n<direction>" + esc(p[11]) + "</direction>\n"
				+ "<cast>" + esc(p[12]) + "</cast>\n<url></url>\n"
				+ "<imageUrl used=\"" + p[13].endsWith("image") + "\"></imageUrl>\n"
				+ "<rating used=\"" + !p[9].isEmpty() + "\">" + p[9] + "</rating>\n"
				+ "<contentRating used=\"" + !p[10].isEmpty() + "\">" + esc(p[10]) + "</contentRating>\n"
				+ "<episode used=\"" + !p[8].isEmpty() + "\">" + p[8] + "</episode>\n</program>\n";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String zipPath(int id) {
		return "program/" + (id / 1000) + "/" + id + ".zip";
	}

	private void writeZip(int id, boolean image) throws IOException {
		Path zip = store.resolve(zipPath(id));
		Files.createDirectories(zip.getParent());
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("data.xml"));
			out.write(dataXml(programs.get(id)).getBytes(StandardCharsets.UTF_8));
			if (image) {
				out.putNextEntry(new ZipEntry("image.jpg"));
				out.write(jpeg("program " + id));
			}
		}
	}

	/** A file of the store by its relative path, or null when it is not there. */
	private Path storeFile(String path) {
		Path file = store.resolve(path);
		return Files.isRegularFile(file) ? file : null;
	}

	/** The program's data.xml: from its zip in the store (as last uploaded), else from guide.txt. */
	private byte[] programData(int id) throws IOException {
		Path zip = storeFile(zipPath(id));
		if (zip != null) {
			try (ZipFile file = new ZipFile(zip.toFile())) {
				ZipEntry entry = file.getEntry("data.xml");
				if (entry != null) return file.getInputStream(entry).readAllBytes();
			}
		}
		return programs.containsKey(id) ? dataXml(programs.get(id)).getBytes(StandardCharsets.UTF_8) : null;
	}

	/** A landscape JPEG of one solid colour with a lighter band, the colour taken from the name. */
	private static byte[] jpeg(String name) throws IOException {
		BufferedImage image = new BufferedImage(800, 450, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
		g.setColor(color);
		g.fillRect(0, 0, 800, 450);
		g.setColor(color.brighter());
		g.fillRect(0, 300, 800, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	// ---- transfer port ----

	private void serveTransfer(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = readLine(in)) != null) {
				int colon = line.indexOf(':');
				String command = colon < 0 ? line.trim() : line.substring(0, colon).trim();
				String payload = colon < 0 ? "" : line.substring(colon + 1).trim();
				JSONObject fields = payload.startsWith("{") ? new JSONObject(payload) : new JSONObject();
				try {
					answer(command, fields, in, out);
				} catch (IllegalArgumentException ex) {
					send(out, "FAILURE: " + ex.getMessage(), null);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void answer(String command, JSONObject f, InputStream in, OutputStream out) throws Exception {
		switch (command) {
			case "HOWDY":
				send(out, "OK: " + new JSONObject().put("token", f.optString("token")), null);
				break;
			case "REGISTER_PUSH_DEVICE":
				synchronized (this) {
					devices.put(required(f, "deviceId"), f.put("token", required(f, "token")));
				}
				send(out, "OK: " + new JSONObject().put("deviceId", f.getString("deviceId")), null);
				break;
			case "ADD_PUSH_QUEUE": {
				required(f, "deviceId");
				required(f, "token");
				String tag = required(new JSONObject(required(f, "data")), "tag");
				synchronized (this) {
					queue.put(tag, f.put("tag", tag));
				}
				send(out, "OK: " + new JSONObject().put("tag", tag), null);
				break;
			}
			case "REMOVE_PUSH_QUEUE": {
				String tag = required(f, "tag");
				synchronized (this) {
					if (queue.remove(tag) == null) throw new IllegalArgumentException("No queued push with tag " + tag);
				}
				send(out, "OK: " + new JSONObject().put("tag", tag), null);
				break;
			}
			case "GET_PROGRAM_DATA": {
				int id = f.optInt("programId");
				byte[] xml = programData(id);
				if (xml == null) throw new IllegalArgumentException("Program " + id + " not found");
				send(out, "TRANSFER: " + new JSONObject().put("name", "data.xml").put("length", xml.length), xml);
				break;
			}
			case "DOWNLOAD": {
				Path file = storeFile(required(f, "path"));
				if (file == null) throw new IllegalArgumentException("File not found: " + f.getString("path"));
				byte[] bytes = Files.readAllBytes(file);
				send(out, "TRANSFER: " + new JSONObject().put("path", f.getString("path")).put("length", bytes.length), bytes);
				break;
			}
			case "UPLOAD": {
				byte[] bytes = in.readNBytes((int) f.getLong("length"));
				Path file = store.resolve(required(f, "path"));
				Files.createDirectories(file.getParent());
				Files.write(file, bytes);
				send(out, "OK: " + new JSONObject().put("path", f.getString("path")).put("length", bytes.length), null);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown command " + command);
		}
	}

	private static String required(JSONObject f, String name) {
		String value = f.optString(name, "");
		if (value.isEmpty()) throw new IllegalArgumentException("Missing " + name);
		return value;
	}

	private static void send(OutputStream out, String line, byte[] content) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		if (content != null) out.write(content);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1) return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
			line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	// ---- HTTP ----

	private void handleHttp(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/guide/database.db.gz")) {
				sendHttp(ex, 200, "application/gzip", database);
			} else if (path.startsWith("/guide/program/") && storeFile(path.substring(7)) != null) {
				sendHttp(ex, 200, "application/zip", Files.readAllBytes(storeFile(path.substring(7))));
			} else if (path.equals("/queue")) {
				sendHttp(ex, 200, "application/json", new JSONArray(getQueue()).toString(1).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/devices")) {
				sendHttp(ex, 200, "application/json", new JSONArray(getDevices()).toString(1).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/movies/")) {
				byte[] page = MovieSite.page(titles, path.substring(7), ex.getRequestURI().getRawQuery(),
						"http://" + ex.getRequestHeaders().getFirst("Host") + "/movies");
				if (page == null) {
					sendHttp(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					sendHttp(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=utf-8", page);
				}
			} else {
				sendHttp(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendHttp(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Sends the body, or from a "Range: bytes=n-" the part from n on with 206 (416 past the end). */
	private static void sendHttp(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int start = 0;
		if (status == 200 && range != null && range.matches("bytes=\\d+-")) {
			start = Integer.parseInt(range.substring(6, range.length() - 1));
			if (start >= body.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
			status = 206;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, body.length - start == 0 ? -1 : body.length - start);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body, start, body.length - start);
		}
	}

	static String decode(String text) {
		return text == null ? "" : URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	static byte[] image(String name) throws IOException {
		return jpeg(name);
	}
}
