/*
 * Offers web methods that the gateway calls by the name in the request path, each showing one
 * gateway feature: typed parameters, session and application storage, injected request and
 * response objects, multipart bytes, file answers, redirects and filters. Filters and methods
 * share state only through the session. first writes "trace", second appends to it and the trace
 * method reads and removes it, so their loadOnRequest numbers fix that order. guard answers in
 * place of any method when it returns a non-null value, and open is excluded from it by
 * @IgnoreFilter.
 */
package com.midenex.commlib.example;

import com.midenex.commlib.WebRequestObject;
import com.midenex.commlib.WebResponseObject;
import com.midenex.commlib.WebSessionObject;
import com.midenex.commlib.annotations.IgnoreFilter;
import com.midenex.commlib.annotations.MappedObject;
import com.midenex.commlib.annotations.Result;
import com.midenex.commlib.annotations.WebFilter;
import com.midenex.commlib.annotations.WebMethod;
import com.midenex.commlib.annotations.WebParam;
import com.midenex.commlib.annotations.WebRequest;
import com.midenex.commlib.annotations.WebResponse;
import com.midenex.commlib.annotations.WebService;
import com.midenex.commlib.annotations.WebSession;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * Example business class that web.xml registers with BaseGateway: one method per gateway job.
 */
@WebService
public class ExampleService {

	/**
	 * A query value such as color=RED arrives here as the matching constant.
	 */
	public enum Color { RED, GREEN, BLUE }

	/** Answered under its @Result key instead of "result". */
	@Result(key = "greeting")
	@MappedObject
	public static class Greeting {
		/**
		 * Wrapper types, so an optional param the client leaves out stays null in the answer
		 * instead of becoming 0 or false.
		 */
		String text;
		Integer count;
		Long big;
		Double ratio;
		Boolean flag;
		// by name: only the JSON encoders write enum fields
		String color;
	}

	/**
	 * Only name is required; leaving it out answers the error "Missing param: name" and this
	 * method does not run. big is a Long, so 3432400000, past the int range, fits.
	 */
	@WebMethod
	public Greeting hello(@WebParam(name = "name", required = true) String name, @WebParam(name = "count") Integer count,
			@WebParam(name = "big") Long big, @WebParam(name = "ratio") Double ratio, @WebParam(name = "flag") Boolean flag,
			@WebParam(name = "color") Color color) {
		Greeting greeting = new Greeting();
		greeting.text = "Hello " + name;
		greeting.count = count;
		greeting.big = big;
		greeting.ratio = ratio;
		greeting.flag = flag;
		// Stored by name because the field is a String; an absent color stays null.
		greeting.color = color == null ? null : color.name();
		return greeting;
	}

	/** Counts this client's calls in its session and everybody's in the application. */
	@WebMethod
	public Map<String, Object> visits(@WebSession WebSessionObject session) {
		Map<String, Object> counts = new HashMap<String, Object>();
		// Both counters start at 1 when nothing is stored yet, then go up by one per call.
		counts.put("session", increment(session.getSessionObject("visits")));
		counts.put("application", increment(session.getApplicationObject("visits")));
		// The Long put in the answer is the one stored, so the next call adds one to exactly what
		// this client saw.
		session.putSessionObject("visits", counts.get("session"));
		session.putApplicationObject("visits", counts.get("application"));
		return counts;
	}

	/**
	 * null (first visit) gives 1L; a stored 2L gives 3L. The stored value must be a Long, or the
	 * cast throws ClassCastException.
	 */
	private static Long increment(Object count) {
		return count == null ? 1L : (Long) count + 1;
	}

	@WebMethod
	public Map<String, Object> client(@WebRequest WebRequestObject request) {
		Map<String, Object> client = new HashMap<String, Object>();
		client.put("os", request.getOS());
		client.put("browser", request.getBrowser());
		client.put("ip", request.getIP());
		client.put("userAgent", request.getUserAgent());
		client.put("contextPath", request.getContextPath());
		Cookie[] cookies = request.getCookies();
		// getCookies gives null when the request carries no cookies, which is counted as 0.
		client.put("cookies", cookies == null ? 0L : (long) cookies.length);
		return client;
	}

	@WebMethod
	public String addCookie(@WebResponse WebResponseObject response, @WebParam(name = "value", required = true) String value) {
		// The cookie reaches the client as a Set-Cookie header starting "example=<value>".
		response.addCookie(new Cookie("example", value));
		return "cookie set";
	}

	@WebMethod
	public String fail() {
		// The exception's message is what the client gets back as the error.
		throw new IllegalStateException("Example failure");
	}

	/** Returns the order in which its filters ran. */
	@WebMethod
	public String trace(@WebSession WebSessionObject session) {
		// Holds "first,second," when both filters ran before this call.
		String trace = (String) session.getSessionObject("trace");
		// Removed so the next call's filters start from an empty trace.
		session.removeSessionObject("trace");
		return trace + "method";
	}

	/** The guard filter does not run for this method. */
	@WebMethod
	@IgnoreFilter(methodsNames = { "guard" })
	public String open() {
		return "open";
	}

	/** Each file part of a multipart request arrives as byte[] under its name. */
	@WebMethod
	public String upload(@WebParam(name = "file", required = true) byte[] file, @WebParam(name = "note") String note) {
		// A missing note prints as "null", since string concatenation turns null into that text.
		return note + ": " + file.length + " bytes";
	}

	/** A File is answered with its bytes as an attachment. */
	@WebMethod
	public File download(@WebParam(name = "text", required = true) String text) throws IOException {
		return writeTempFile(text);
	}

	@WebMethod
	public String redirect(@WebResponse WebResponseObject response, @WebParam(name = "url", required = true) String url) throws IOException {
		// The client gets a 302 with the url as Location.
		response.redirect(url);
		return "redirected";
	}

	@WebMethod
	public String sendFile(@WebResponse WebResponseObject response, @WebParam(name = "text", required = true) String text,
			@WebParam(name = "type", required = true) String contentType) throws IOException {
		response.sendFile(writeTempFile(text), contentType);
		return "sent";
	}

	/**
	 * The name starts with "example" and ends with ".txt", which is the filename the client sees
	 * in the attachment header; the file is removed only when the JVM exits.
	 */
	private static File writeTempFile(String text) throws IOException {
		File file = File.createTempFile("example", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Runs after first, because 2 is greater than 1, and appends to what first wrote. Returning
	 * null lets the call go on.
	 */
	@WebFilter(methodsNames = { "trace" }, loadOnRequest = 2)
	public Object second(@WebSession WebSessionObject session) {
		session.putSessionObject("trace", session.getSessionObject("trace") + "second,");
		return null;
	}

	@WebFilter(methodsNames = { "trace" }, loadOnRequest = 1)
	public Object first(@WebSession WebSessionObject session) {
		// Overwrites any trace left over from an earlier call instead of appending.
		session.putSessionObject("trace", "first,");
		return null;
	}

	/**
	 * Runs first, for every method of this class; a client with the cookie "denied" gets its answer
	 * instead.
	 */
	@WebFilter(name = "guard", loadOnRequest = 0)
	public Object guard(@WebRequest WebRequestObject request) {
		// getCookies is null when no cookies were sent, so the loop is skipped and the call goes
		// on.
		if (request.getCookies() != null)
			for (Cookie cookie : request.getCookies())
				if (cookie.getName().equals("denied"))
					return "denied by filter";
		return null;
	}

}
