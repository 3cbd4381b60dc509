package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.loader.AppException;
import core.ui.adapter.ItemRow;
import guideserver.GuideServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * app.protocol against the guide-server stand-in, run as a child process.
 */
public class TransferClientTest {

	private static GuideServerProcess server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GuideServerProcess.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	private static TransferClient connect() {
		TransferClient.ClientOptions options = new TransferClient.ClientOptions(GuideServerProcess.HOST, server.getTransferPort());
		options.setTimeout(15 * 1000);
		TransferClient client = new TransferClient(options);
		client.connect();
		return client;
	}

	@Test
	public void pushQueueKeepsAndDropsReminderByTag() throws Exception {
		ItemRow push = new ItemRow();
		push.putValue("deviceId", "device-1");
		push.putValue("token", "instance-1");
		push.putValue("data", "{\"isCoreNotification\":\"true\",\"tag\":\"device-1/3/3001/1700000000\"}");
		push.putValue("secondsToFireAfter", 600);

		TransferClient client = connect();
		assertEquals("OK", client.request(new Message("ADD_PUSH_QUEUE", push)).getType());
		client.disconnect();
		assertEquals("device-1/3/3001/1700000000", server.getQueue().get(0).getString("tag"));

		TransferClient.ClientOptions options = new TransferClient.ClientOptions(GuideServerProcess.HOST, server.getTransferPort());
		options.setToken("server-token");
		ItemRow remove = new ItemRow();
		remove.putValue("tag", "device-1/3/3001/1700000000");
		assertEquals("OK", new MessageRelay(options).relay(new Message("REMOVE_PUSH_QUEUE", remove)).getType());
		assertTrue(server.getQueue().isEmpty());

		Message again = new MessageRelay(options).relay(new Message("REMOVE_PUSH_QUEUE", remove));
		assertEquals(Message.Command.FAILURE.toString(), again.getType());
		assertEquals("No queued push with tag device-1/3/3001/1700000000", again.getInfo());
	}

	@Test
	public void uploadedZipIsDownloadedAndItsDataServed() throws Exception {
		File zip = File.createTempFile("upload", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			out.putNextEntry(new ZipEntry("data.xml"));
			out.write("<program><id>1002</id><rating used=\"true\">7.4</rating></program>".getBytes("UTF-8"));
		}

		TransferClient client = connect();
		client.upload(zip, "program/1/1002.zip");
		File copy = File.createTempFile("download", ".zip");
		client.downloadByName("program/1/1002.zip", copy);
		ItemRow request = new ItemRow();
		request.putValue("acronym", "CINE");
		request.putValue("programId", 1002);
		Message reply = client.request(new Message("GET_PROGRAM_DATA", request));
		String xml = client.downloadText(reply);
		client.disconnect();

		assertTrue(java.util.Arrays.equals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(copy.toPath())));
		assertEquals("<program><id>1002</id><rating used=\"true\">7.4</rating></program>", xml);
	}

	@Test
	public void unknownProgramIsFailure() {
		TransferClient client = connect();
		ItemRow request = new ItemRow();
		request.putValue("programId", 999999);
		Message reply = client.request(new Message("GET_PROGRAM_DATA", request));
		assertEquals("FAILURE", reply.getType());
		assertEquals("Program 999999 not found", reply.getInfo());

		try {
			client.downloadByName("program/999/999999.zip", new File("never"));
			fail();
		} catch (AppException ex) {
			assertEquals("File not found: program/999/999999.zip", ex.getMessage());
		} finally {
			client.disconnect();
		}
	}
}
