/*
 * Robolectric tests for shared helpers. An AsyncLoader that is run twice must report the first
 * run's exception only in the first result. Resizing an image or zipping into a path below a plain
 * file must raise AppException. Gzip text decoding must keep multi-byte characters whole. Loader
 * results arrive on the main looper, so waitForResults idles that looper while it polls.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import app.image.ImageResizer;
import app.loader.AppException;
import app.loader.AsyncLoader;
import app.zip.GzipStrings;
import app.zip.ZipArchive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The loader the screens run their work on, and the file helpers behind the logo cache and the
 * program zips.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aLoaderRunAgainReportsOnlyItsOwnException() throws Exception {
		// A one-element array lets the anonymous listener read a flag that the test changes
		// between runs.
		final boolean[] failing = { true };
		final List<AsyncLoader.LoaderResult> results = new ArrayList<>();
		AsyncLoader loader = new AsyncLoader().setProgressListener(new AsyncLoader.ProgressListener() {
			@Override
			public void onProgress(Object sender, AsyncLoader.ProgressEvent event) {
				if (failing[0]) {
					throw new AppException("first run");
				}
			}
		}).setResultListener(new AsyncLoader.ResultListener() {
			@Override
			public void onResult(Object sender, AsyncLoader.LoaderResult result) {
				results.add(result);
			}
		});

		loader.execute();
		waitForResults(results, 1);
		// The flag is cleared only after the first result is in, so the second execute runs
		// without throwing and its result must not carry the earlier exception.
		failing[0] = false;
		loader.execute();
		waitForResults(results, 2);

		assertTrue(results.get(0).hasException());
		assertFalse(results.get(1).hasException());
	}

	/**
	 * Polls for up to ten seconds, idling the main looper every 20 ms so that results posted to it
	 * reach the listener; the assert fails the test on timeout.
	 */
	private static void waitForResults(List<?> results, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (results.size() < count) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** A folder that is a file: nothing can be written below it. */
	private File unwritable(String name) throws Exception {
		// newFile creates a plain file, so the returned path names a child of a file, and opening
		// it for writing fails.
		return new File(folder.newFile(), name);
	}

	@Test
	public void anImageThatCannotBeWrittenIsAnError() throws Exception {
		File source = folder.newFile("logo.png");
		try (FileOutputStream out = new FileOutputStream(source)) {
			// An 8 by 4 PNG gives the resizer a real image to shrink to 4 by 2 before the save
			// that must fail.
			Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageResizer resizer = new ImageResizer();
		resizer.load(source);
		try {
			resizer.resize(4, 2).save(unwritable("logo.webp"));
			fail("saved nowhere");
		} catch (AppException expected) {
		}
	}

	@Test(expected = AppException.class)
	public void aZipThatCannotBeWrittenIsAnError() throws Exception {
		File dir = folder.newFolder("program");
		new File(dir, "data.xml").createNewFile();
		ZipArchive archive = new ZipArchive();
		archive.open(unwritable("program.zip"));
		// The expected AppException may come from open or from zipDirectory, since both touch the
		// unwritable path.
		archive.zipDirectory(dir);
	}

	@Test
	public void gzippedTextKeepsCharactersThatCrossTheReadBuffer() throws Exception {
		StringBuilder text = new StringBuilder();
		// 5000 euro signs at three UTF-8 bytes each make 15000 bytes, so with any read buffer
		// whose size is not a multiple of three, some character straddles two reads.
		for (int i = 0; i < 5000; i++) {
			text.append("€");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(text.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(text.toString(), GzipStrings.decompressWithCharset(bytes.toByteArray(), "UTF-8"));
	}
}
