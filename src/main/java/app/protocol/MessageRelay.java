package app.protocol;

/**
 * Envia uma mensagem avulsa ao servidor de transferência: abre a conexão com as opções dadas
 * (apresentando a chave de acesso, quando houver), envia, lê a resposta e fecha.
 */
public class MessageRelay {

	private TransferClient.ClientOptions options;

	public MessageRelay(TransferClient.ClientOptions options) {
		this.options = options;
	}

	public Message relay(Message message) {
		TransferClient client = new TransferClient(options);
		client.connect();

		try {
			return client.request(message);
		} finally {
			client.disconnect();
		}
	}
}
