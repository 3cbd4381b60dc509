package app.protocol;

import app.loader.AppException;
import core.ui.adapter.ItemRow;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Cliente do servidor de transferência (TCP). Cada pedido é uma linha "COMANDO: conteúdo" (veja
 * {@link Message}) respondida por outra linha. Uma resposta TRANSFER traz no campo "length" o
 * tamanho dos bytes que vêm logo depois dela; um UPLOAD manda os bytes logo depois do pedido.
 */
public class TransferClient {

	/**
	 * Endereço, tempo limite e chave de acesso da conexão.
	 */
	public static class ClientOptions {
		private String host;
		private int port;
		private int timeout = 30 * 1000;
		private String token;

		public ClientOptions(String host, int port) {
			this.host = host;
			this.port = port;
		}

		/**
		 * Tempo limite em milissegundos para conectar e para cada leitura.
		 */
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		/**
		 * Chave apresentada ao servidor logo depois de conectar.
		 */
		public void setToken(String token) {
			this.token = token;
		}
	}

	private ClientOptions options;
	private Socket socket;
	private InputStream input;
	private OutputStream output;

	public TransferClient(ClientOptions options) {
		this.options = options;
	}

	public void connect() {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(options.host, options.port), options.timeout);
			socket.setSoTimeout(options.timeout);
			input = new BufferedInputStream(socket.getInputStream());
			output = socket.getOutputStream();
		} catch (IOException ex) {
			disconnect();
			throw new AppException(ex.getMessage(), ex.getStackTrace());
		}

		if (options.token != null && options.token.length() > 0) {
			ItemRow hello = new ItemRow();
			hello.putValue("token", options.token);
			check(request(new Message(Message.Command.HOWDY.toString(), hello)));
		}
	}

	/**
	 * Envia um comando e devolve a resposta do servidor, que pode ser FAILURE.
	 */
	public Message request(Message message) {
		try {
			output.write((message.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			output.flush();
			return new Message(readLine());
		} catch (IOException ex) {
			throw new AppException(ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Lê como texto o conteúdo anunciado por uma resposta TRANSFER.
	 */
	public String downloadText(Message reply) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		readContent(reply, text);
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Copia para o arquivo local o arquivo guardado no servidor com este caminho.
	 */
	public void downloadByName(String path, File file) {
		ItemRow record = new ItemRow();
		record.putValue("path", path);

		Message reply = check(request(new Message(Message.Command.DOWNLOAD.toString(), record)));

		try {
			OutputStream out = new FileOutputStream(file);
			try {
				readContent(reply, out);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			file.delete();
			throw new AppException(ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Guarda o arquivo no servidor com este caminho.
	 */
	public void upload(File file, String path) {
		ItemRow record = new ItemRow();
		record.putValue("path", path);
		record.putValue("length", file.length());

		Message request = new Message(Message.Command.UPLOAD.toString(), record);

		try {
			output.write((request.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, output, file.length());
			} finally {
				in.close();
			}
			output.flush();
			check(new Message(readLine()));
		} catch (IOException ex) {
			throw new AppException(ex.getMessage(), ex.getStackTrace());
		}
	}

	public void disconnect() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		socket = null;
	}

	private Message check(Message reply) {
		if (reply.getType().equalsIgnoreCase(Message.Command.FAILURE.toString())) {
			throw new AppException(reply.getInfo());
		}
		return reply;
	}

	private void readContent(Message reply, OutputStream out) {
		if (!reply.getType().equalsIgnoreCase(Message.Command.TRANSFER.toString())) {
			throw new AppException(reply.getInfo());
		}

		try {
			copy(input, out, Long.parseLong(reply.values.getValue("length")));
		} catch (IOException ex) {
			throw new AppException(ex.getMessage(), ex.getStackTrace());
		}
	}

	private static void copy(InputStream in, OutputStream out, long length) throws IOException {
		byte[] buffer = new byte[8192];
		long left = length;

		while (left > 0) {
			int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			if (count == -1) {
				throw new IOException("Connection closed before the end of the file");
			}
			out.write(buffer, 0, count);
			left -= count;
		}
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;

		while ((c = input.read()) != '\n') {
			if (c == -1) {
				throw new IOException("Connection closed by the server");
			}
			line.write(c);
		}

		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
