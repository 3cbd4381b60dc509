package guideserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * For tests: runs the guide-server STAND-IN (GuideServer) as a child JVM on the test class path,
 * on the given ports, waits until it listens, and gives its address and its push queue. A child
 * process keeps sqlite-jdbc's native library out of Robolectric's sandbox class loader.
 * <pre>
 * try (GuideServerProcess server = GuideServerProcess.start(8080, 4444)) {
 *     server.getQueue();
 * }
 * </pre>
 */
public class GuideServerProcess implements AutoCloseable {

	public static final String HOST = "127.0.0.1";

	private final Process process;
	private final int httpPort;

	private GuideServerProcess(Process process, int httpPort) {
		this.process = process;
		this.httpPort = httpPort;
	}

	public static GuideServerProcess start(int httpPort, int transferPort) throws IOException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), GuideServer.class.getName(),
				"--http-port", String.valueOf(httpPort), "--transfer-port", String.valueOf(transferPort),
				"--data", new File("stubs/server").getAbsolutePath(), "--parent", String.valueOf(ProcessHandle.current().pid()));
		builder.redirectErrorStream(true);
		final Process process = builder.start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

		String line;
		while ((line = reader.readLine()) != null && !line.startsWith(GuideServer.READY)) {
			System.out.println("[guide server] " + line);
		}
		if (line == null) {
			process.destroy();
			throw new IOException("The guide server stopped before it was ready");
		}

		// keeps reading what the server prints, so it never blocks on a full pipe
		Thread pump = new Thread(() -> {
			try {
				String next;
				while ((next = reader.readLine()) != null) {
					System.out.println("[guide server] " + next);
				}
			} catch (IOException ex) {
				// process ended
			}
		});
		pump.setDaemon(true);
		pump.start();

		String[] words = line.split("[ =]");
		return new GuideServerProcess(process, Integer.parseInt(words[4]));
	}

	/** "http://127.0.0.1:&lt;port&gt;/" */
	public String getHttpUrl() {
		return "http://" + HOST + ":" + httpPort + "/";
	}

	/** Base of the program zips: base + "program/&lt;id/1000&gt;/&lt;id&gt;.zip". */
	public String getProgramBaseUrl() {
		return getHttpUrl() + "guide/";
	}

	/** The queued reminder pushes: the ADD_PUSH_QUEUE fields plus "tag". */
	public List<JSONObject> getQueue() throws Exception {
		return list("queue");
	}

	/** The registered devices: the REGISTER_PUSH_DEVICE fields. */
	public List<JSONObject> getDevices() throws Exception {
		return list("devices");
	}

	private List<JSONObject> list(String path) throws Exception {
		try (InputStream in = new URL(getHttpUrl() + path).openStream()) {
			JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<JSONObject> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
			return list;
		}
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}
}
