/*
 * Builds and runs blocking HTTP requests through URLConnection, returning the body as a String or
 * writing it into a local file. Callers configure the client with chained setters (method, URI,
 * headers, POST parameters, timeout, gzip, retry) and then call downloadString or downloadFile.
 * Each of those opens a fresh RequestConnection that applies timeouts, headers and the body, then
 * reads the response headers into the client. A Location header replaces the URI and the method
 * calls itself again. One RetryPolicy is shared by those nested calls and counts attempts until it
 * is reset, and an optional DownloadListener gets start, progress and completion events on the
 * calling thread.
 */
package net.zendezo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.loader.AppConfig;
import app.loader.AppException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class WebClient {

	/**
	 * One POST parameter; encoded decides whether buildQuery URL-encodes the name and value or
	 * writes them exactly as given.
	 */
	private class Param {
		private String name;
		private Object value;
		private boolean encoded;

		private void setEncoded(boolean encoded) {
			this.encoded = encoded;
		}

		private void setName(String name) {
			this.name = name;
		}

		private void setValue(Object value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}

		public boolean isEncoded() {
			return encoded;
		}

		public Param(String name, Object value, boolean encoded) {
			super();
			setName(name);
			setValue(value);
			setEncoded(encoded);
		}

	}

	/**
	 * A request header pair; addHeader keeps at most one entry per name, compared ignoring case,
	 * so the array never holds two values for one header.
	 */
	private class RequestHeader {
		private String name;
		private String value;

		private void setName(String name) {
			this.name = name;
		}

		private void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public RequestHeader(String name, String value) {
			super();
			setName(name);
			setValue(value);
		}

	}

	/**
	 * Event passed to onComplete. For downloadFile, success means the body was fully written; for
	 * downloadString, it means the result text is non-empty.
	 */
	public class DownloadComplete {
		private Payload payload;
		private Object tag;
		private boolean success;

		private void setPayload(Payload payload) {
			this.payload = payload;
		}

		private void setTag(Object tag) {
			this.tag = tag;
		}

		private void setSuccess(boolean success) {
			this.success = success;
		}

		public Payload getPayload() {
			return payload;
		}

		public boolean isSuccess() {
			return success;
		}

		public DownloadComplete(long total, Payload payload, boolean success,
				Object tag) {
			super();
			setTotal(total);
			setPayload(payload);
			setSuccess(success);
			setTag(tag);
		}

		/**
		 * tamanho total dos dados a baixar
		 */
		@SuppressWarnings("unused")
		private void setTotal(long totalSize) {
		}

	}

	public class DownloadProgress {
		private Object tag;
		private int percent;

		private void setTag(Object tag) {
			this.tag = tag;
		}

		/**
		 * progresso atual do download em bytes
		 */
		@SuppressWarnings("unused")
		private void setCurrent(long currentSize) {
		}

		private void setPercent(int percent) {
			this.percent = percent;
		}

		public int getPercent() {
			return percent;
		}

		/**
		 * tamanho total do arquivo em bytes
		 */
		@SuppressWarnings("unused")
		private void setTotal(long totalSize) {
		}

		public DownloadProgress(long total, long current, Object tag) {
			super();
			setTotal(total);
			setCurrent(current);
			setTag(tag);
			// Percent stays 0 unless both sizes are positive, which avoids dividing by zero when
			// the length is unknown (getContentLength gives -1). Example: current 512 of total
			// 2048 gives 512*100/2048 = 25; the product is computed in long, so large files do not
			// overflow int.
			if (total > 0 && current > 0) {
				setPercent((int) ((current * 100) / total));
			}
		}

	}

	public class DownloadStart {
		private Object tag;

		private void setTag(Object tag) {
			this.tag = tag;
		}

		@SuppressWarnings("unused")
		private void setTotal(long totalSize) {
		}

		public DownloadStart(long total, Object tag) {
			super();
			setTotal(total);
			setTag(tag);
		}

	}

	/**
	 * Callbacks run synchronously on the downloading thread, in the order onStart, onProgress per
	 * chunk or line, then onComplete. onStart fires only once headers were read and no redirect
	 * was found, so a retry can produce another onStart, while onComplete fires once, from the
	 * innermost call.
	 */
	public interface DownloadListener {
		public void onComplete(WebClient source, DownloadComplete args);

		public void onProgress(WebClient source, DownloadProgress args);

		public void onStart(WebClient source, DownloadStart args);
	}

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Wraps a download result; getFile and toString check the client's current resultType when
	 * called, so they follow the latest download call on this client, not the call that built this
	 * payload.
	 */
	public class Payload {
		private Object data;

		private Object getData() {
			return data;
		}

		private void setData(Object data) {
			this.data = data;
		}

		public File getFile() {
			if (getResultType() == ResultType.FILE) {
				return (File) getData();
			} else {
				throw new AppException("You need call the method downloadFile()");
			}
		}

		@Override
		public String toString() {
			if (getResultType() == ResultType.STRING) {
				return getData().toString();
			} else {
				throw new AppException("You need call the method downloadString()");
			}
		}

		public Payload(Object data) {
			super();
			setData(data);
		}

	}

	/**
	 * The download methods only ever set STRING or FILE.
	 */
	public enum ResultType {
		STRING, FILE, BYTES, HEADER
	}

	public enum RequestMode {
		DOWNLOAD, UPLOAD
	}

	/**
	 * Opens a URLConnection for the client's current URI on construction. Callers must run
	 * applyTimeouts, enableGzip, sendHeaders and writeBody before readHeaders, because reading
	 * headers makes the connection send the request, after which request settings can no longer be
	 * changed.
	 */
	private class RequestConnection {
		private URLConnection connection;

		public RequestConnection() {
			super();
			if (isHttps()) {
				openSecure();
				openPlain();
			} else {
				openPlain();
			}
			log(String.format("Connecting: %s", getConnection().getURL()
					.toString()));
		}

		/**
		 * aplica os parâmetros post
		 */
		private String buildQuery() {

			List<String> params = new ArrayList<String>();

			// With charset null the query is encoded as UTF-8, the same fallback writeBody uses
			// for its writer, so the encoded bytes and the written text agree.
			String charSet = getCharset() == null ? "UTF-8" : getCharset();

			for (Param param : getPostParams()) {

				try {
					StringBuilder sb = new StringBuilder();

					// A null or empty name yields a bare value with no '=', which is how
					// addUnnamedParam puts raw text in the body. Example: addParam("a b", 1) then
					// addUnnamedParam("x y") gives "a+b=1&x y", since only named parameters are
					// encoded.
					if (param.getName() != null && param.getName().length() > 0) {
						sb.append(param.isEncoded() ? URLEncoder.encode(
								param.getName(), charSet) : param.getName());
						sb.append("=");
					}

					sb.append(param.isEncoded() ? URLEncoder.encode(param
							.getValue().toString(), charSet) : param
							.getValue());

					params.add(sb.toString());

				} catch (UnsupportedEncodingException e) {
					throw new AppException(e.getMessage(), e.getStackTrace());
				}
			}

			return TextUtils.join("&", params);
		}

		/**
		 * parser padronizado para os headers http
		 */
		private ResponseHeader[] parseHeaders() {

			Map<String, List<String>> rawHeaders = getConnection()
					.getHeaderFields();

			List<ResponseHeader> parsed = new ArrayList<ResponseHeader>();

			if (rawHeaders == null) {
				// An empty array rather than null, so handleRedirect can loop over the stored
				// headers without a check.
				return parsed.toArray(new ResponseHeader[] {});
			}

			for (Map.Entry<String, List<String>> raw : rawHeaders.entrySet()) {
				if (raw.getKey() == null) {
					onStatusLine(TextUtils.join(";", raw.getValue()));
					continue;
				}
				parsed.add(new ResponseHeader(raw.getKey(), TextUtils.join(";", raw
						.getValue())));
			}

			return parsed.toArray(new ResponseHeader[] {});
		}

		/**
		 * Constrói a uri para a conexão
		 */
		private URL buildUrl() {
			if (getUri() == null)
				throw new AppException("Campo uri não definido");

			try {
				// A malformed URI surfaces as an AppException carrying the original stack trace.
				return new URL(getUri());
			} catch (MalformedURLException e) {
				throw new AppException(e.getMessage(), e.getStackTrace());
			}
		}

		private boolean isHttps() {
			// A prefix test that matches only a lowercase "https" at position 0.
			return getUri().indexOf("https") == 0;
		}

		/**
		 * conexão sem segurança
		 */
		private void openPlain() {
			URLConnection connection = null;
			try {
				connection = buildUrl().openConnection();
			} catch (IOException e) {
				throw new AppException(e.getMessage());
			}

			setConnection(connection);
		}

		/**
		 * conexão segura
		 */
		private void openSecure() {
			URLConnection connection = null;
			try {
				connection = buildUrl().openConnection();

			} catch (Exception e) {
				throw new AppException(e.getMessage());
			}

			setConnection(connection);
		}

		private void setConnection(URLConnection connection) {
			this.connection = connection;
		}

		public URLConnection getConnection() {
			return connection;
		}

		/**
		 * Habilita o uso de compressão gzip
		 */
		public RequestConnection enableGzip() {
			// This only asks for gzip; downloadString still checks the response Content-Encoding
			// before unzipping. downloadFile never calls this method.
			if (isGzipEnabled()) {
				getConnection().addRequestProperty("Accept-Encoding", "gzip");
			}
			return this;
		}

		/**
		 * envia os headers
		 */
		public RequestConnection sendHeaders() {
			log("==Sending Headers==");
			// addRequestProperty appends rather than replaces, so this relies on getHeaders
			// already holding a single entry per name.
			for (RequestHeader header : getHeaders()) {
				getConnection().addRequestProperty(header.getName(),
						header.getValue());
				if (isDebug()) {
					log(String.format("%s:%s", header.getName(),
							header.getValue()));
				}
			}
			return this;
		}

		/**
		 * envia os parâmetros post, envia erro se o método não for post e
		 * houver parâmetros
		 */
		public RequestConnection writeBody() {
			// A GET with parameters fails before anything is sent, and a GET without them returns
			// here, leaving the connection to be opened by readHeaders.
			if (getMethod() != HttpMethod.POST) {
				if (getPostParams().size() > 0) {
					throw new AppException(
							"Método não é post, mas passou parâmetros post");
				}
				return this;
			} else {
				if (getPostParams().size() > 0 && isDebug()) {
					log("==Post params==");
					for (Param param : getPostParams()) {
						log(String.format("%s:%s", param.getName(),
								param.getValue()));
					}
				}
			}

			try {
				// setDoOutput must come before getOutputStream, which sends the request line and
				// headers; since nothing sets the request method, HttpURLConnection sends POST
				// once output is enabled. A POST with no parameters still writes an empty body.
				getConnection().setDoOutput(true);
				OutputStream os = getConnection().getOutputStream();
				BufferedWriter writer;
				writer = new BufferedWriter(new OutputStreamWriter(os,
						getCharset() == null ? "UTF-8" : getCharset()));
				writer.write(buildQuery());

				writer.flush();
				writer.close();
				os.close();

				return this;
			} catch (Exception e) {
				throw new AppException(e.getMessage());
			}

		}

		/**
		 * recebe e processa os headers de resposta
		 */
		public RequestConnection readHeaders() {
			// The parsed headers are stored on the client so that handleRedirect and
			// getResponseHeaders can read them after the connection object is gone.
			setResponseHeaders(parseHeaders());
			log("==Receiving headers==");
			for (ResponseHeader header : parseHeaders()) {
				log(String.format("%s:%s", header.getName(), header.getValue()));
			}
			return this;
		}

		public RequestConnection applyTimeouts() {
			// One value, in milliseconds, serves both as connect and read timeout; 0 or a negative
			// value keeps the connection's defaults.
			if (getTimeout() > 0) {
				getConnection().setConnectTimeout(getTimeout());
				getConnection().setReadTimeout(getTimeout());
			}
			return this;
		}
	}

	/**
	 * One response header name with all its values joined by ';'.
	 */
	public class ResponseHeader {
		private String name;
		private String value;

		private void setName(String name) {
			this.name = name;
		}

		private void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public ResponseHeader(String name, String value) {
			super();
			setName(name);
			setValue(value);
		}

	}

	/**
	 * Shared by every nested call of one top-level download: attempts counts the retries already
	 * granted, and the download methods set it back to 0 once they stop retrying.
	 */
	private class RetryPolicy {
		private int maxAttempts;
		private int delay;
		private int attempts;
		private boolean resumable;

		private RetryPolicy setAttempts(int attempts) {
			this.attempts = attempts;
			return this;
		}

		private void setDelay(int delay) {
			this.delay = delay;
		}

		private void setMaxAttempts(int maxAttempts) {
			this.maxAttempts = maxAttempts;
		}

		public boolean shouldRetry() {
			// The check comes before the increment, so with maxAttempts 3 it answers true at
			// attempts 0, 1 and 2 and false on the fourth call; withRetry(3, ...) therefore allows
			// up to four runs, the first try plus three retries.
			boolean result = getAttempts() < getMaxAttempts();
			setAttempts(getAttempts() + 1);
			return result;
		}

		public int getAttempts() {
			return attempts;
		}

		public int getDelay() {
			return delay;
		}

		public int getMaxAttempts() {
			return maxAttempts;
		}

		public boolean isResumable() {
			return resumable;
		}

		public void setResumable(boolean resumable) {
			this.resumable = resumable;
		}

		/**
		 * Blocks the calling thread; SystemClock.sleep keeps sleeping through interrupts.
		 */
		public void waitBeforeRetry() {
			if (getDelay() > 0) {
				SystemClock.sleep(getDelay());
			}
		}

		/**
		 * The attempts argument is the retry limit and is stored as maxAttempts; the counter
		 * itself starts at 0.
		 */
		public RetryPolicy(int attempts, int delay, boolean resumable) {
			super();
			setMaxAttempts(attempts);
			setDelay(delay);
			setResumable(resumable);
			setAttempts(0);
		}

	}

	private boolean debug;

	private HttpMethod method;

	private String uri;

	/**
	 * No method of this class clears these, so they are written again by every later request,
	 * retry or redirect on this client.
	 */
	private ArrayList<Param> postParams;

	/**
	 * Replaced as a whole array by addHeader and downloadFile rather than changed in place.
	 */
	private RequestHeader[] headers;

	private int timeout;

	private boolean gzipEnabled;

	private RetryPolicy retryPolicy;

	private boolean throwOnError;

	private String charset;

	/**
	 * When non-null, it overrides any charset named in the response Content-Type.
	 */
	private String forcedCharset;

	/**
	 * Null until the first readHeaders; after a redirect or retry it holds the headers of the
	 * latest response.
	 */
	private ResponseHeader[] responseHeaders;

	private ResultType resultType;

	private DownloadListener listener;

	/**
	 * The total last given to onStart; in downloadFile it includes the bytes already on disk.
	 */
	private long totalLength;

	private RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	/**
	 * verifica se o usuário tem permissão para a ação em execução
	 * 
	 * @param manifestPermission
	 *            exemplo: Manifest.permission.INTERNET
	 */
	private boolean hasPermission(String manifestPermission) {
		// checkCallingOrSelfPermission also succeeds when the app itself holds the permission, so
		// outside an IPC call this checks the app's own grant.
		return AppConfig.context.checkCallingOrSelfPermission(manifestPermission) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isDebug() {
		return debug;
	}

	private boolean isGzipEncoded(String contentEncoding) {
		// Null is treated as no encoding, and the substring match also accepts values such as
		// "x-gzip".
		String check = contentEncoding == null ? "" : contentEncoding;

		return check.toLowerCase(Locale.getDefault()).indexOf("gzip") > -1;
	}

	private boolean isGzipEnabled() {
		return gzipEnabled;
	}

	private boolean isThrowOnError() {
		return throwOnError;
	}

	private void log(String msg) {
		// Callers build their message strings even when debug is off; only the logging call is
		// skipped.
		if (!isDebug()) return;
		Log.d("core.net.WebClient", msg);
	}

	/**
	 * tratamento de redirecionamento pelo header location
	 * 
	 * @return True = houve redirecionamento; False = não houve redirecionamento
	 */
	private boolean handleRedirect() {
		// Any response that carries a Location header counts as a redirect, whatever its status
		// code. The first match, compared ignoring case, becomes the client's URI and stays there
		// after the call; the caller then repeats the whole request.
		ResponseHeader[] headers = getResponseHeaders();

		String location = null;

		for (ResponseHeader header : headers) {
			if (header.getName().equalsIgnoreCase("location")) {
				location = header.getValue();
				break;
			}
		}

		if (location == null) {
			return false;
		}

		setUri(location);

		return true;
	}

	private void onStatusLine(String statusLine) {
		// a linha de status não é tratada
	}

	private void setMode(RequestMode mode) {
		// o modo não é armazenado
	}

	private void setProgress(long progress) {
		// o progresso não é armazenado
	}

	private void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	private void setHeaders(RequestHeader[] headers) {
		this.headers = headers;
	}

	private WebClient setPostParams(ArrayList<Param> postParams) {
		this.postParams = postParams;
		return this;
	}

	private void setResponseHeaders(ResponseHeader[] responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	private void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	private void setRetryPolicy(RetryPolicy value) {
		retryPolicy = value;
	}

	/**
	 * adiciona um parametro post a lista de parametros
	 * 
	 * @param encoded
	 *            define se os valores de name e value devem ser codificados
	 */
	private WebClient addParamEncoding(String name, Object value,
			boolean encoded) {
		// The value is stored as its toString() when added, so later changes to a mutable object
		// are not sent.
		getPostParams().add(new Param(name, value.toString(), encoded));
		return this;
	}

	/**
	 * verifica se o campo uri foi definido
	 */
	private void validateUri() {
		// Rejects null and strings shorter than two characters; anything longer is left for
		// buildUrl to parse.
		if (getUri() == null || getUri().length() < 2) {
			throw new AppException("Uri not setted");
		}
	}

	/**
	 * Example: for "text/html; Charset=ISO-8859-1; x=y" the lowercased search finds "charset=" at
	 * 11, start becomes 19, and the next ';' is at 29, giving "ISO-8859-1". The position is
	 * applied to the original string, so the value keeps its case, and null means the reader uses
	 * the platform default.
	 */
	private String parseCharset(String contentType) {
		if (getForcedCharset() != null) {
			return getForcedCharset();
		}

		if (contentType == null) {
			return null;
		}

		String search = "charset=";

		int start = contentType.toLowerCase(Locale.getDefault())
				.indexOf(search);

		if (start == -1) {
			return null;
		}

		start += search.length();
		int end = contentType.indexOf(";", start);

		String charset = end == -1 ? contentType.substring(start)
				: contentType.substring(start, end);

		return charset.trim();
	}

	public WebClient() {
		super();

		// Fails at once without the INTERNET permission. The defaults that follow are GET, gzip
		// requested, errors thrown, no headers or parameters, timeout 0 and no retry policy.
		if (!hasPermission(Manifest.permission.INTERNET)) {
			throw new AppException(
					"Necessária permissão android.permission.INTERNET");
		}

		setMode(RequestMode.DOWNLOAD);
		setGzipEnabled(true);
		setThrowOnError(true);
		setMethod(HttpMethod.GET);
		setPostParams(new ArrayList<Param>());
		setHeaders(new RequestHeader[] {});
	}

	private String getForcedCharset() {
		return forcedCharset;
	}

	private String getCharset() {
		return charset;
	}

	private DownloadListener getListener() {
		return listener;
	}

	private ArrayList<Param> getPostParams() {
		return postParams;
	}

	private int getTimeout() {
		return timeout;
	}

	private long getTotalLength() {
		return totalLength;
	}

	/**
	 * define a exibição de mensagens de depuração
	 */
	public WebClient setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/**
	 * habilita o gzip
	 * 
	 * @param gzipEnabled
	 *            true: habilita o gzip
	 */
	public WebClient setGzipEnabled(boolean gzipEnabled) {
		this.gzipEnabled = gzipEnabled;
		return this;
	}

	public WebClient setListener(DownloadListener listener) {
		this.listener = listener;
		return this;
	}

	public WebClient setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	/**
	 * When off, downloadFile returns normally after a failed final attempt, and downloadString
	 * returns an empty string instead of throwing.
	 */
	public WebClient setThrowOnError(boolean throwOnError) {
		this.throwOnError = throwOnError;
		return this;
	}

	public WebClient setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * configura a politica de tentativas de reconexão
	 * 
	 * @param limit
	 *            número de tentativas
	 * @param delayMilis
	 *            intervalo entre as tentativas
	 * @param resumable
	 *            mantém o arquivo e o resume quando uma nova tentativa for
	 *            executada
	 */
	public WebClient withRetry(int limit, int delayMilis, boolean resumable) {
		// limit counts retries after the first try, so the request runs at most limit + 1 times;
		// delayMilis is a pause in milliseconds. A new policy also starts with its counter at 0.
		if (limit < 1) {
			throw new AppException("Parâmetro limit deve ser maior que zero");
		}

		setRetryPolicy(new RetryPolicy(limit, delayMilis, resumable));

		return this;
	}

	public WebClient setUri(String uri) {
		this.uri = uri;
		log(String.format("Uri: %s", uri));
		return this;
	}

	public String getUri() {
		return uri;
	}

	public WebClient addHeader(String name, String value) {
		// Rebuilds the array without any header of the same name, compared ignoring case, and
		// appends the new one, so the latest value wins and moves to the end. Example: [Accept,
		// Range] plus addHeader("range", "bytes=10-") gives [Accept, range].
		List<RequestHeader> newHeaders = new ArrayList<RequestHeader>();

		for (RequestHeader header : getHeaders()) {
			if (!header.getName().equalsIgnoreCase(name)) {
				newHeaders.add(header);
			}
		}

		newHeaders.add(new RequestHeader(name, value));

		setHeaders(newHeaders.toArray(new RequestHeader[] {}));

		return this;
	}

	public WebClient addUnnamedParam(Object value) {
		// The value goes into the body as it stands, with no name and no URL encoding.
		return addParam(null, value);
	}

	public WebClient addParam(String name, Object value) {
		// The name decides the encoding: a non-empty name encodes both name and value, while a
		// null or empty name adds an unencoded bare value.
		return addParamEncoding(name, value,
				name != null && name.length() > 0);
	}

	public WebClient downloadFile(File localFile) {
		validateUri();

		setResultType(ResultType.FILE);

		log("Method downloadFile");

		// Precondition: localFile needs a parent path, since getParentFile returns null for a bare
		// file name.
		localFile.getParentFile().mkdirs();

		// Together with the next check, a first attempt always starts from an empty file, and
		// later attempts keep the partial file only under a resumable policy.
		if (getRetryPolicy() == null || getRetryPolicy().getAttempts() == 0) {
			// caso seja a primeira tentativa, irá deletar o arquivo anterior
			localFile.delete();
		}

		if (getRetryPolicy() != null && !getRetryPolicy().isResumable()) {
			// não mantem um download incompleto
			// delete o arquivo para fazer o download novamente
			localFile.delete();
		}

		// A Range left by an earlier resumed call is dropped, so a new file gets the whole body.
		List<RequestHeader> kept = new ArrayList<RequestHeader>();
		for (RequestHeader header : getHeaders()) {
			if (!header.getName().equalsIgnoreCase("Range")) {
				kept.add(header);
			}
		}
		setHeaders(kept.toArray(new RequestHeader[] {}));

		// Example: 4096 bytes kept on disk send "Range: bytes=4096-", which asks the server only
		// for the rest of the resource.
		if (localFile.exists()) {
			// resume enabled
			addHeader("Range", "bytes=" + localFile.length() + "-");
		}

		boolean useListener = getListener() != null;
		long progressTotal = 0;

		boolean success = false;
		Exception error = null;

		try {
			RequestConnection connection = new RequestConnection();
			connection.applyTimeouts();

			connection.sendHeaders();

			connection.writeBody();

			connection.readHeaders();

			URLConnection connector = connection.getConnection();

			// segue o redirecionamento
			if (handleRedirect()) {
				// The nested call's result is returned directly, so this call never reaches the
				// listener or retry steps below.
				return downloadFile(localFile);
			}

			// Bytes already on disk plus what this response announces, so progress continues from
			// the resumed size. Example: 4096 on disk and a Content-Length of 6000 give 10096,
			// while an unknown length (-1) gives 4095.
			progressTotal = connector.getContentLength() + localFile.length();

			setTotalLength(progressTotal);

			if (useListener) {

				getListener().onStart(
						this,
						new DownloadStart(progressTotal,
								localFile));

			}

			// Append mode is chosen whenever the file already has bytes, which after the deletions
			// above happens only when a resumable retry kept a partial file.
			try (InputStream input = new BufferedInputStream(
					connector.getInputStream());
				OutputStream output = new FileOutputStream(localFile,
					localFile.length() > 0)) {

			byte data[] = new byte[1024];
			// Counting starts from the bytes already on disk so that it matches progressTotal.
			long total = localFile.length();
			int count;

			while ((count = input.read(data)) != -1) {
				total += count;
				output.write(data, 0, count);

				if (useListener) {
					getListener().onProgress(
							this,
							new DownloadProgress(progressTotal,
									total, localFile));
				}

			}

			output.flush();
			}

			// Reached only after the whole body was copied and both streams were closed without an
			// exception.
			success = true;

		} catch (Exception e) {
			// Errors are kept here so that a failure reaches the retry and onComplete steps
			// below.
			e.printStackTrace();
			error = e;
		}

		// Houve erros de HTTP
		if (getRetryPolicy() != null && !success
				&& getRetryPolicy().shouldRetry()) {

			log("Será realizada uma nova tentativa em "
					+ getRetryPolicy().getDelay() + " milissegundos");

			getRetryPolicy().waitBeforeRetry();

			log("Realizando tentativa #" + getRetryPolicy().getAttempts()
					+ " de " + getRetryPolicy().getMaxAttempts());

			// The retry is a nested call that shares the same policy and returns its result
			// directly.
			return downloadFile(localFile);
		}

		// The next call on this client starts with the whole retry budget.
		if (getRetryPolicy() != null) {
			getRetryPolicy().setAttempts(0);
		}

		if (useListener) {
			getListener()
					.onComplete(
							this,
							new DownloadComplete(progressTotal,
									new Payload(localFile), success,
									localFile));
		}

		// A failed final attempt removes the partial file even under a resumable policy, after the
		// listener has been told, and with throwOnError on the failure reaches the caller.
		if (!success) {
			localFile.delete();
			if (isThrowOnError()) {
				// error is never null here, because only the catch above leaves success false.
				throw new AppException(error.getMessage(), error.getStackTrace());
			}
		}

		return this;
	}

	public String downloadString() {
		setResultType(ResultType.STRING);

		log("Method downloadString");

		boolean useListener = getListener() != null;
		long progressTotal = 0;
		long progressCurrent = 0;

		InputStream input = null;
		BufferedReader reader = null;
		String result;

		try {
			RequestConnection requestHandler = new RequestConnection();
			requestHandler.applyTimeouts();

			requestHandler.enableGzip();

			requestHandler.sendHeaders();

			requestHandler.writeBody();

			requestHandler.readHeaders();

			URLConnection connection = requestHandler.getConnection();

			// segue o redirecionamento
			if (handleRedirect()) {
				return downloadString();
			}

			// -1 when the server sends no Content-Length; with gzip it is the compressed size.
			progressTotal = connection.getContentLength();
			setTotalLength(progressTotal);

			log(String.format("Total de bytes a receber: %d", progressTotal));

			boolean gzipResponse = isGzipEncoded(connection.getContentEncoding());

			if (useListener) {
				getListener().onStart(
						this,
						new DownloadStart(getTotalLength(),
								null));
			}

			// The body is unzipped only when this client asked for gzip and the response
			// Content-Encoding names it.
			if (gzipResponse && isGzipEnabled()) {
				input = new GZIPInputStream(connection.getInputStream());
				log("Servidor aceitou Gzip");
			} else {
				input = connection.getInputStream();
				log("Servidor rejeitou Gzip");
			}

			String charset = parseCharset(connection.getContentType());

			// Reads in 8192-character buffers; a null charset makes InputStreamReader fall back to
			// the platform default.
			reader = charset == null ? new BufferedReader(new InputStreamReader(
					input), 8192) : new BufferedReader(new InputStreamReader(
					input, charset), 8192);

			StringBuilder sb = new StringBuilder();
			String line;
			boolean firstLine = true;
			// readLine strips line terminators and lines are joined again with "\n", so "\r\n"
			// becomes "\n" and a trailing newline is lost. Example: the body "a\r\nb\n" yields
			// "a\nb".
			while ((line = reader.readLine()) != null) {
				if (firstLine) {
					firstLine = false;
					sb.append(line);
				} else {
					sb.append("\n");
					sb.append(line);
				}

				// notifica apenas quando o tamanho lido mudou
				long current = sb.length();
				if (useListener && current != progressCurrent) {

					setProgress(current);

					getListener().onProgress(
							this,
							new DownloadProgress(getTotalLength(),
									current, null));

					progressCurrent = current;
				}
			}

			result = sb.toString();

		} catch (Exception e) {
			// com throwOnError, a falha é repassada ao chamador
			if (isThrowOnError()) {
				// This throw comes before the retry check, so with throwOnError on, a failed
				// request is never retried and the listener gets no onComplete; the policy then
				// repeats only requests that returned an empty body.
				throw new AppException(e.getMessage(), e.getStackTrace());
			}
			// With throwOnError off, the error is only logged and an empty result stands, which the
			// retry check below treats as a failure.
			e.printStackTrace();
			result = "";
		} finally {
			// Each close has its own try, so a failure in one, including a stream still null after
			// an early failure, does not skip the other; closing the reader also closes the input
			// beneath it.
			try {
				reader.close();
			} catch (Exception e1) {
			}

			try {
				input.close();
			} catch (Exception e1) {
			}
		}

		// resposta vazia ou falha na conexão
		if (getRetryPolicy() != null && result.length() == 0
				&& getRetryPolicy().shouldRetry()) {

			log("Será realizada uma nova tentativa em "
					+ getRetryPolicy().getDelay() + " milissegundos");

			getRetryPolicy().waitBeforeRetry();

			log("Realizando tentativa #" + getRetryPolicy().getAttempts()
					+ " de " + getRetryPolicy().getMaxAttempts());

			return downloadString();
		}

		// The next call on this client starts with the whole retry budget.
		if (getRetryPolicy() != null) {
			getRetryPolicy().setAttempts(0);
		}

		// Here success means a non-empty result, and the payload's toString works only while
		// resultType is still STRING.
		if (useListener) {
			getListener().onComplete(
					this,
					new DownloadComplete(progressTotal,
							new Payload(result),
							result.length() > 0, null));
		}

		return result;

	}

	/**
	 * Set at the start of each download call and read by every Payload when it is accessed.
	 */
	public ResultType getResultType() {
		return resultType;
	}

	protected RequestHeader[] getHeaders() {
		return headers;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public ResponseHeader[] getResponseHeaders() {
		return responseHeaders;
	}

}
