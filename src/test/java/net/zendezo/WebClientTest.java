/*
 * Runs a local HttpServer on a free loopback port that setUp starts and tearDown stops, with one
 * handler per path. One test checks that a 404 reaches the caller as an AppException from
 * downloadString and downloadFile, until setThrowOnError(false) turns it into an empty string. The
 * other uses one WebClient for two downloads in a row, and compares each file with the full body.
 */
package net.zendezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.Manifest;

import app.loader.AppConfig;
import app.loader.AppException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The downloads of the guide database and the program pages, against a small HTTP server on this
 * machine: /missing answers 404; /body is 1000 bytes, of which a request without a Range gets
 * 400 before the server stalls, and a request with "bytes=N-" gets the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each byte holds its index cut to 8 bits, so the pattern repeats every 256 bytes (byte 300 is
	 * 44), and a misplaced chunk changes the file.
	 */
	private final byte[] body = new byte[1000];
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		AppConfig.context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Port 0 lets the system choose a free port; base reads the actual port back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A pooled executor lets the resumed request be served while the first handler is still
		// sleeping in its stall.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/missing", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.createContext("/body", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				OutputStream out = exchange.getResponseBody();
				if (range != null) {
					// Only the open-ended form is parsed: "bytes=400-" gives 400, which is
					// answered with 206 and the last 600 bytes.
					int from = Integer.parseInt(range.replace("bytes=", "").replace("-", ""));
					exchange.sendResponseHeaders(206, body.length - from);
					out.write(body, from, body.length - from);
					exchange.close();
					return;
				}
				// The header promises 1000 bytes, but only 400 are sent before a 2 s stall, longer
				// than the client's 500 ms timeout.
				exchange.sendResponseHeaders(200, body.length);
				out.write(body, 0, 400);
				out.flush();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ignored) {
				}
				exchange.close();
			}
		});
		server.start();
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Stops the server without waiting, so the stalled handler does not delay the next test.
		server.stop(0);
	}

	@Test
	public void aFailedDownloadReachesTheCallerUnlessThrowOnErrorIsOff() throws Exception {
		WebClient client = new WebClient();
		client.setUri(base + "/missing");
		try {
			client.downloadString();
			fail("no error for the text");
		} catch (AppException expected) {
		}
		try {
			client.downloadFile(folder.newFile());
			fail("no error for the file");
		} catch (AppException expected) {
		}
		assertEquals("", client.setThrowOnError(false).downloadString());
	}

	@Test
	public void aSecondDownloadOnTheSameClientAfterAResumeGetsTheWholeBody() throws Exception {
		WebClient client = new WebClient();
		client.setUri(base + "/body");
		// The timeout is shorter than the stall, so every request without a Range times out after
		// 400 bytes; the retry settings let the client follow with a ranged request.
		client.setTimeout(500);
		client.withRetry(1, 0, true);
		for (String name : new String[] { "first", "second" }) {
			File file = new File(folder.getRoot(), name);
			client.downloadFile(file);
			// Each file must hold all 1000 bytes, which takes the stalled first 400 plus the 600
			// from the ranged request. A second download that started from an offset left over
			// from the first would not match.
			assertArrayEquals(name, body, Files.readAllBytes(file.toPath()));
		}
	}
}
