package com.midenex.commlib.web;

import com.midenex.commlib.coders.Decoder;
import com.midenex.commlib.coders.Encoder;
import com.midenex.commlib.coders.binary.BinaryDecoder;
import com.midenex.commlib.coders.binary.BinaryEncoder;
import com.midenex.commlib.coders.json.JSONDecoder;
import com.midenex.commlib.coders.json.JSONEncoder;
import com.midenex.commlib.coders.json.JSONPDecoder;
import com.midenex.commlib.coders.json.JSONPEncoder;
import com.midenex.commlib.coders.plist.PLISTDecoder;
import com.midenex.commlib.coders.plist.PLISTEncoder;
import com.midenex.commlib.coders.xml.XMLDecoder;
import com.midenex.commlib.coders.xml.XMLEncoder;
import com.midenex.commlib.annotations.WebMethod;
import com.midenex.commlib.annotations.WebService;
import com.midenex.commlib.example.ExampleService;
import com.midenex.commlib.util.BundleProvider;
import com.midenex.encrypt.AESEncrypter;
import com.midenex.encrypt.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls the real BaseGateway, with the example business class, in an embedded Jetty.
 */
public class GatewayTest {

	static Server server;
	static ServletContextHandler context;
	static String base;

	/**
	 * JUnit makes a new instance per test, so each test gets its own cookie store and thus its own
	 * session, while calls inside one test share it.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		// The port is read only after start, once the connector is bound.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		// SESSIONS is needed for the session object that visits and the trace filters use.
		context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = context.addServlet(BaseGateway.class, "/gateway/*");
		// The init parameter name is the service key, its value the business class to load.
		holder.setInitParameter("example", ExampleService.class.getName());
		holder.setInitParameter("quiet", Quiet.class.getName());
		// Loads the servlet at server start instead of on the first request.
		holder.setInitOrder(1);
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + connector.getLocalPort() + "/gateway/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * headers takes name/value pairs and is called only when some are given.
	 */
	HttpResponse<String> get(HttpClient client, String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(uri(path));
		if (headers.length > 0)
			request.headers(headers);
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	static URI uri(String path) {
		// Encrypted calls come as full URLs and pass through; other paths are taken relative to
		// base.
		return URI.create(path.startsWith("http") ? path : base + path);
	}

	HttpResponse<String> get(String path, String... headers) throws Exception {
		return get(client, path, headers);
	}

	HttpResponse<String> post(String path, String contentType, byte[] body) throws Exception {
		return client.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	JSONObject json(String path, String... headers) throws Exception {
		return new JSONObject(get(path, headers).body());
	}

	@Test
	public void queryParamsAreTypedAsTheMethodSaysAndAnsweredUnderTheResultKey() throws Exception {
		JSONObject greeting = json("hello.json?name=Ann&count=3&big=3432400000&ratio=1.5&flag=true&color=RED").getJSONObject("greeting");
		Assert.assertEquals("Hello Ann", greeting.get("text"));
		// JSONObject reads a small number as Integer and 3432400000, past the int range, as Long.
		Assert.assertEquals(3, greeting.get("count"));
		Assert.assertEquals(3432400000L, greeting.get("big"));
		Assert.assertEquals(1.5, greeting.get("ratio"));
		Assert.assertEquals(true, greeting.get("flag"));
		Assert.assertEquals("RED", greeting.get("color"));
	}

	@Test
	public void everyFormatDecodesThePostBodyAndEncodesTheAnswer() throws Exception {
		String[] formats = { "json", "jsonp", "xml", "plist", "bin" };
		Encoder[] encoders = { new JSONEncoder(), new JSONPEncoder(), new XMLEncoder(), new PLISTEncoder(), new BinaryEncoder() };
		Decoder[] decoders = { new JSONDecoder(), new JSONPDecoder(), new XMLDecoder(), new PLISTDecoder(), new BinaryDecoder() };
		// The content type each format is answered with; bin answers as text/html.
		String[] contentTypes = { "application/json", "text/javascript", "application/xml", "text/plist", "text/html" };
		Map<String, Object> params = new HashMap<String, Object>();
		// A non-ASCII letter checks that the body is read and the answer written as UTF-8.
		params.put("name", "Zoë");
		params.put("big", 3432400000L);
		for (int i = 0; i < formats.length; i++) {
			byte[] body = encoders[i].encode(params).getBytes(StandardCharsets.UTF_8);
			// The content type says text/plain, so the body's format can come only from the path.
			JSONObject greeting = new JSONObject(post("hello." + formats[i] + "-json", "text/plain; charset=UTF-8", body).body()).getJSONObject("greeting");
			Assert.assertEquals(formats[i], "Hello Zoë", greeting.get("text"));
			Assert.assertEquals(formats[i], 3432400000L, greeting.get("big"));

			// The other direction: a plain call answered in each format and read back with that
			// format's decoder.
			HttpResponse<String> answer = get("open.json-" + formats[i]);
			Assert.assertTrue(formats[i], answer.headers().firstValue("Content-Type").get().startsWith(contentTypes[i]));
			Assert.assertEquals(formats[i], "open", ((Map<?, ?>) decoders[i].decode(answer.body())).get("result"));
		}
		// A body of about 300 KB checks that a large body is read whole.
		String name = "y".repeat(300000);
		byte[] big = ("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
		Assert.assertEquals("Hello " + name, new JSONObject(post("hello.json", "application/json", big).body()).getJSONObject("greeting").get("text"));
		// A form field whose value is a plist string, "<string>Ann</string>" once URL-decoded, is
		// read with the plist decoder the path names.
		byte[] form = "name=%3Cstring%3EAnn%3C%2Fstring%3E".getBytes(StandardCharsets.UTF_8);
		Assert.assertEquals("Hello Ann", new JSONObject(post("hello.plist-json", "application/x-www-form-urlencoded", form).body()).getJSONObject("greeting").get("text"));
	}

	/**
	 * Registered under "quiet"; its void method answers {"result": null}.
	 */
	@WebService
	public static class Quiet {
		@WebMethod
		public void quiet() {
		}
	}

	@Test
	public void aVoidMethodAnswersANullResult() throws Exception {
		Assert.assertTrue(json("quiet.json").isNull("result"));
	}

	@Test
	public void jsonpWrapsTheAnswerInAValidCallbackOnly() throws Exception {
		// A dotted name is taken as a callback, while "alert(1)" is refused and the error comes
		// back as plain JSON.
		Assert.assertEquals("app.cb({\"result\":\"open\"})", get("open.jsonp?callback=app.cb").body());
		Assert.assertEquals("Invalid callback name: alert(1)", json("open.jsonp?callback=alert(1)").get("error"));
	}

	@Test
	public void errorsAnswerAnErrorObject() throws Exception {
		// Error text comes back under "error" for an unknown method, a missing required param and
		// an exception thrown by the method.
		Assert.assertEquals("No business object define method public Object nothing()", json("nothing.json").get("error"));
		Assert.assertEquals("Missing param: name", json("hello.json?count=1").get("error"));
		Assert.assertEquals("Example failure", json("fail.json").get("error"));
	}

	@Test
	public void filtersRunInOrderForTheirMethodsAndMayAnswer() throws Exception {
		Assert.assertEquals("first,second,method", json("trace.json").get("result"));
		// guard, at loadOnRequest 0, runs before first and second and answers in place of both
		// filters and the method.
		Assert.assertEquals("denied by filter", json("trace.json", "Cookie", "denied=1").get("result"));
		Assert.assertEquals("denied by filter", json("client.json", "Cookie", "denied=1").get("result"));
		// open excludes guard, so the denied cookie has no effect.
		Assert.assertEquals("open", json("open.json", "Cookie", "denied=1").get("result"));
	}

	@Test
	public void sessionKeepsValuesPerClientAndApplicationForAll() throws Exception {
		JSONObject first = json("visits.json");
		// Same client, so same session: the session count reaches 2.
		JSONObject second = json("visits.json");
		Assert.assertEquals(2, second.getInt("session"));
		Assert.assertEquals(first.getInt("application") + 1, second.getInt("application"));
		// A new client sends no session cookie, so its session count starts again at 1 while the
		// application count goes on. The application values are compared with the first call, not
		// fixed.
		JSONObject other = new JSONObject(get(HttpClient.newHttpClient(), "visits.json").body());
		Assert.assertEquals(1, other.getInt("session"));
		Assert.assertEquals(first.getInt("application") + 2, other.getInt("application"));
	}

	@Test
	public void requestAndResponseObjectsAreInjected() throws Exception {
		JSONObject request = json("client.json", "User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 14_0) Gecko/20100101 Firefox/120.0", "Cookie", "a=1; b=2");
		Assert.assertEquals("Mac OS", request.get("os"));
		Assert.assertEquals("Firefox", request.get("browser"));
		// The test calls localhost, so the remote address is 127.0.0.1.
		Assert.assertEquals("127.0.0.1", request.get("ip"));
		Assert.assertEquals(2, request.get("cookies"));
		// The context sits at the root path, so the context path is empty.
		Assert.assertEquals("", request.get("contextPath"));

		HttpResponse<String> cookie = get("addCookie.json?value=abc");
		Assert.assertTrue(cookie.headers().firstValue("Set-Cookie").get().startsWith("example=abc"));
	}

	@Test
	public void multipartFilesArriveAsBytesAndAreDeletedAfterwards() throws Exception {
		byte[] file = new byte[300];
		for (int i = 0; i < file.length; i++)
			file[i] = (byte) i;
		String boundary = "commlibBoundary";
		// In the second call the note is a plist string because the path names plist; the file
		// part still arrives as raw bytes either way.
		for (String[] call : new String[][] { { "upload.json", "my note" }, { "upload.plist-json", "<string>my note</string>" } }) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\n" + call[1] + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"data.bin\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(file);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpResponse<String> upload = post(call[0], "multipart/form-data; boundary=" + boundary, body.toByteArray());
			Assert.assertEquals(call[0], "my note: 300 bytes", new JSONObject(upload.body()).get("result"));
		}
		// The upload folder named in the settings must hold no regular file once the calls are
		// done.
		try (Stream<Path> files = Files.walk(Paths.get(setting(BundleProvider.ContextProperties.PROJECT_FILE_UPLOAD)))) {
			Assert.assertFalse(files.anyMatch(Files::isRegularFile));
		}
	}

	@Test
	public void filesAreSentAsAttachments() throws Exception {
		HttpResponse<String> download = get("download.json?text=file%20body");
		Assert.assertEquals("file body", download.body());
		Assert.assertEquals("text/plain", download.headers().firstValue("Content-Type").get());
		// The filename is the temporary file's name, "example" plus digits plus ".txt".
		Assert.assertTrue(download.headers().firstValue("Content-Disposition").get().matches("attachment; filename=example\\d+\\.txt"));

		HttpResponse<String> sent = get("sendFile.json?text=a,b&type=text/csv");
		Assert.assertEquals("a,b", sent.body());
		Assert.assertEquals("text/csv", sent.headers().firstValue("Content-Type").get());
		Assert.assertTrue(sent.headers().firstValue("Content-Disposition").get().matches("attachment; filename=example\\d+\\.txt"));
	}

	@Test
	public void responseObjectRedirects() throws Exception {
		HttpResponse<String> redirect = get("redirect.json?url=http://localhost/elsewhere");
		Assert.assertEquals(302, redirect.statusCode());
		Assert.assertEquals("http://localhost/elsewhere", redirect.headers().firstValue("Location").get());
	}

	@Test
	public void encryptedUrlsAndBodiesCallTheMethodTheyCarry() throws Exception {
		// The carried method name, hello, decides what runs, not the "any" in the path.
		URI url = URLFuncs.generateEncriptedUrl(base + "any.json", "hello", "name=Ann&count=5");
		JSONObject greeting = new JSONObject(get(url.toString()).body()).getJSONObject("greeting");
		Assert.assertEquals("Hello Ann", greeting.get("text"));
		Assert.assertEquals(5, greeting.get("count"));
		// "name=A=B" keeps everything after the first "=" as the value, and "count=" with an empty
		// value still lets the call succeed.
		url = URLFuncs.generateEncriptedUrl(base + "any.json", "hello", "name=A=B&count=");
		Assert.assertEquals("Hello A=B", new JSONObject(get(url.toString()).body()).getJSONObject("greeting").get("text"));

		// With null params the URL carries only the method; the parameters come in the encrypted
		// body.
		String call = URLFuncs.generateEncriptedUrl(base + "any.json", "hello", null).toString();
		byte[] body = encrypt("{\"name\":\"Eve\"}").getBytes(StandardCharsets.UTF_8);
		Assert.assertEquals("Hello Eve", new JSONObject(post(call, "text/plain", body).body()).getJSONObject("greeting").get("text"));
	}

	@Test
	public void anEncryptedParamWithoutAMethodNameIsRefused() throws Exception {
		// An encrypted param with no method name gives status 500 with "Wrong encryption format"
		// in the body.
		HttpResponse<String> refused = get("any.json?" + URLFuncs.SYSTEM_ENCRYPTED_PARAM_NAME + "=" + encrypt("a=1"));
		Assert.assertEquals(500, refused.statusCode());
		Assert.assertTrue(refused.body(), refused.body().contains("Wrong encryption format"));
	}

	private static String setting(BundleProvider.ContextProperties key) {
		return BundleProvider.getContextProperty(key);
	}

	/**
	 * The first 32 bytes of the configured key make an AES-256 key. The Base64 text then has '+',
	 * '/' and '=' swapped for '-', '_' and ',', so "ab+/==" becomes "ab-_,,", which can sit in a
	 * query string unescaped.
	 */
	private static String encrypt(String text) throws Exception {
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		new AESEncrypter(new SecretKeySpec(setting(BundleProvider.ContextProperties.SERVLET_ENCRYPTION_AES_KEY).getBytes(StandardCharsets.UTF_8), 0, 32, "AES"),
				setting(BundleProvider.ContextProperties.SERVLET_ENCRYPTION_AES_IV).getBytes(StandardCharsets.UTF_8))
				.encrypt(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), encrypted);
		return Base64.encodeBytes(encrypted.toByteArray()).replace('+', '-').replace('/', '_').replace('=', ',');
	}

	@Test
	public void theGatewayStartsAgainInTheSameJvm() throws Exception {
		// Stopping and starting the context loads the servlet again in the same JVM, and it must
		// still answer.
		context.stop();
		context.start();
		Assert.assertEquals("open", json("open.json").get("result"));
	}

}
