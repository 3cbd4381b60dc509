package app.protocol;

import core.ui.adapter.ItemRow;
import db.Column;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Mensagem trocada com o servidor de transferência. Na conexão cada mensagem é uma linha de texto
 * "COMANDO: conteúdo", em que o conteúdo é um objeto JSON com os campos do registro ou um texto
 * simples (o motivo de uma falha, por exemplo "FAILURE: Program 9 not found").
 */
public class Message {

	/**
	 * Comandos conhecidos pelo servidor e suas respostas.
	 */
	public enum Command {
		OK, FAILURE, HOWDY, DOWNLOAD, UPLOAD, TRANSFER,
		REGISTER_PUSH_DEVICE, ADD_PUSH_QUEUE, REMOVE_PUSH_QUEUE, GET_PROGRAM_DATA
	}

	private String type;
	private ItemRow record;
	private String info;

	public Message(String command, ItemRow record) {
		this.type = command;
		this.record = record;
		this.info = toJson(record);
	}

	private Message(String command, ItemRow record, String info) {
		this.type = command;
		this.record = record;
		this.info = info;
	}

	/**
	 * Lê uma linha recebida. Um conteúdo que não é objeto JSON fica só como texto, com o registro
	 * vazio.
	 */
	static Message parse(String line) {
		int separator = line.indexOf(':');
		if (separator < 1) {
			return new Message(Command.FAILURE.toString(), new ItemRow(), line.trim());
		}

		String command = line.substring(0, separator).trim();
		String payload = line.substring(separator + 1).trim();
		ItemRow row = new ItemRow();

		try {
			JSONObject json = new JSONObject(payload);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				row.putValue(key, json.get(key));
			}
		} catch (Exception ex) {
			// conteúdo em texto simples
		}

		return new Message(command, row, payload);
	}

	private static String toJson(ItemRow record) {
		JSONObject json = new JSONObject();

		try {
			for (Column field : record.getFields()) {
				json.put(field.getName(), field.getValue() == null ? JSONObject.NULL : field.getValue());
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}

		return json.toString();
	}

	ItemRow getRecord() {
		return record;
	}

	/**
	 * Comando da mensagem, como "OK" ou "FAILURE".
	 */
	public String getType() {
		return type;
	}

	/**
	 * Conteúdo da mensagem como foi enviado: o texto de uma falha ou o JSON dos campos.
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * A linha enviada pela conexão, sem a quebra de linha.
	 */
	@Override
	public String toString() {
		return type + ": " + info.replace("\n", " ");
	}
}
