/*
 * Routes GET and POST requests to annotated business methods that are found once at startup. init
 * treats each servlet init parameter as a class name, creates one instance per @WebService class,
 * and records each @WebMethod by name in three static maps, together with the @WebFilter methods
 * that guard it, sorted by loadOnRequest. For each request, doRequest reads the method name and
 * the input and output formats from the last URL path segment. It then gathers parameters from
 * multipart parts, the query string and the raw body through the chosen Decoder, runs the filters
 * and then the method, and writes the result or error with the chosen Encoder. Uploaded files are
 * staged under a per-servlet folder that forceDeleteFiles removes after each request.
 */
package com.midenex.commlib.web;

import com.oreilly.servlet.MultipartRequest;
import com.midenex.commlib.WebRequestObject;
import com.midenex.commlib.WebResponseObject;
import com.midenex.commlib.WebSessionObject;
import com.midenex.commlib.annotations.IgnoreFilter;
import com.midenex.commlib.annotations.Result;
import com.midenex.commlib.annotations.WebFilter;
import com.midenex.commlib.annotations.WebMethod;
import com.midenex.commlib.annotations.WebParam;
import com.midenex.commlib.annotations.WebRequest;
import com.midenex.commlib.annotations.WebResponse;
import com.midenex.commlib.annotations.WebService;
import com.midenex.commlib.annotations.WebSession;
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
import com.midenex.commlib.util.BundleProvider;
import com.midenex.commlib.util.ClassLoaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class BaseGateway extends HttpServlet
{

	private static final long serialVersionUID = -5736083745095413854L;

	private static final Logger logger = Logger.getLogger( BaseGateway.class.getName() );

	//ENCODERS AND DECODERS
	static Encoder jsonEncoder = new JSONEncoder();
	/**
	 * Each encoder and decoder here is a single static instance reused by every request on every
	 * thread; doRequest picks a pair by the format name from the URL rather than creating one per
	 * call.
	 */
	static Decoder jsonDecoder = new JSONDecoder();

	static Encoder jsonpEncoder = new JSONPEncoder();
	static Decoder jsonpDecoder = new JSONPDecoder();

	static Encoder xmlEncoder = new XMLEncoder();
	static Decoder xmlDecoder = new XMLDecoder();

	static Encoder plistEncoder = new PLISTEncoder();
	static Decoder plistDecoder = new PLISTDecoder();

	/**
	 * Selected by the format name bin.
	 */
	static Encoder binaryEncoder = new BinaryEncoder();
	static Decoder binaryDecoder = new BinaryDecoder();


	//DESTINATION - METHODS
	private static Map< String, Object > businessObjects = new HashMap< String, Object >();
	private static Map< String, Method > businessMethods = new HashMap< String, Method >();
	/**
	 * Exposed name, then business instance, then filter methods in loadOnRequest order. Each name
	 * gets exactly one inner entry, created when the method is registered in init; filters are
	 * appended later in init and sorted at its end.
	 */
	private static Map< String, Map< Object, List< Method >>> businessMethodsFilters = new HashMap< String, Map< Object, List< Method >>>();

	//UPLOAD_BINARIES
	public static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
	public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, handed to MultipartRequest as its size limit.
	 */
	public static final int MAX_FILE_SIZE = 10 * 1024 * 1024; // 10MB
	public static final String ENCODING = "UTF-8";
	/**
	 * Set once in init; each multipart request creates its own subfolder here, and
	 * forceDeleteFiles removes the folder after every request.
	 */
	private File pathBinaries = null;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void init() throws ServletException
	{
		// A fresh UUID per init gives each servlet instance its own folder under the configured
		// upload directory; the folder is not created here, only by mkdirs when a multipart
		// request arrives.
		pathBinaries = new File( BundleProvider.getContextProperty( BundleProvider.ContextProperties.PROJECT_FILE_UPLOAD ), UUID.randomUUID().toString() );

		// Every init parameter is read as a fully qualified class name; the parameter name itself
		// plays no part.
		Enumeration< String > params = getServletConfig().getInitParameterNames();
		while ( params.hasMoreElements() )
		{
			String paramName = params.nextElement();
			String classPath = this.getInitParameter( paramName );
			try
			{
				// The Class returned by Class.forName is discarded, so this call only makes a
				// class that cannot be found fail here with ClassNotFoundException; the class
				// actually used comes from ClassLoaderUtil.
				Class.forName( classPath );
				Class< ? > clazz = ClassLoaderUtil.loadClass( classPath );
				// This is a plain RuntimeException, which none of the catch blocks below handles,
				// so it leaves init unwrapped.
				if ( clazz.getAnnotation( WebService.class ) == null )
					throw new RuntimeException( "Business class must have @WebService annotation" );

				//create an instance!
				Constructor< ? > constructor = clazz.getConstructor();
				// Needs a public no-argument constructor, otherwise NoSuchMethodException;
				// whatever the constructor throws arrives as InvocationTargetException. Both are
				// wrapped in ServletException. A single instance serves all methods of the class.
				Object businessObject = constructor.newInstance();

				// Collects declared methods of the class and each superclass up to, but not
				// including, Object, so inherited and non-public annotated methods are found too;
				// for C extending B the array holds C's methods followed by B's.
				Method[] methods = new Method[] {};
				Class superClass = clazz;
				while ( superClass != null && !superClass.equals( Object.class ) )
				{
					Method[] superMethods = superClass.getDeclaredMethods();
					methods = concatArrays( methods, superMethods );
					superClass = superClass.getSuperclass();
				}

				// Names registered from this class only; a filter with no methodsNames attaches to
				// these and not to methods of other configured classes.
				List< String > allBusinessMethods = new ArrayList< String >();
				for ( Method businessMethod : methods )
				{
					WebMethod ann = businessMethod.getAnnotation( WebMethod.class );
					if ( ann != null )
					{
						// A method carrying both annotations is rejected; the filter loop below
						// checks the same rule from the other side.
						WebFilter f = businessMethod.getAnnotation( WebFilter.class );
						if ( f != null )
							throw new RuntimeException( "Method method can't be and web filter at the same time!" );

						String methodName = ann.name();
						// An empty name falls back to the Java name, so a method findUser with an
						// empty @WebMethod name is exposed as findUser.
						if ( methodName.isEmpty() )
							methodName = businessMethod.getName();

						allBusinessMethods.add( methodName );
						// Names are global across all configured classes: if two classes expose
						// the same name, put returns the earlier object and init fails.
						if ( businessObjects.put( methodName, businessObject ) != null )
							throw new RuntimeException( "Method name must be unique!" );

						if ( businessMethods.put( methodName, businessMethod ) != null )
							throw new RuntimeException( "Method name must be unique!" );

						// Each method starts with an empty filter list keyed by its own business
						// object. The filter loop fills these lists, which is why it runs only
						// after every @WebMethod of this class is registered.
						businessMethodsFilters.put( methodName, new HashMap< Object, List< Method >>() );
						businessMethodsFilters.get( methodName ).put( businessObject, new ArrayList< Method >() );
					}
				}
				for ( Method filterMethod : methods )
				{
					WebFilter f = filterMethod.getAnnotation( WebFilter.class );
					if ( f != null )
					{
						WebMethod ann = filterMethod.getAnnotation( WebMethod.class );
						if ( ann != null )
							throw new RuntimeException( "Method method can't be and web filter at the same time!" );

						String[] methodsNames = f.methodsNames();
						// An empty methodsNames means the filter guards every method of its own
						// class.
						if ( methodsNames.length == 0 )
						{
							for ( String methodName : allBusinessMethods )
								if ( businessMethods.get( methodName ) != null )
									businessMethodsFilters.get( methodName ).get( businessObject ).add( filterMethod );
						}
						else
							for ( String methodName : methodsNames )
								if ( businessMethods.get( methodName ) != null && businessMethodsFilters.get( methodName ).get( businessObject ) != null )
									businessMethodsFilters.get( methodName ).get( businessObject ).add( filterMethod );
					}
				}
			}
			catch ( ClassNotFoundException e )
			{
				throw new ServletException( e );
			}
			catch ( SecurityException e )
			{
				throw new ServletException( e );
			}
			catch ( NoSuchMethodException e )
			{
				throw new ServletException( e );
			}
			catch ( IllegalArgumentException e )
			{
				throw new ServletException( e );
			}
			catch ( InstantiationException e )
			{
				throw new ServletException( e );
			}
			catch ( IllegalAccessException e )
			{
				throw new ServletException( e );
			}
			catch ( InvocationTargetException e )
			{
				throw new ServletException( e );
			}
		}

		// Runs once after every class is loaded. Each filter list is sorted in ascending
		// loadOnRequest order, so a filter with 1 runs before one with 5. Collections.sort is
		// stable, so equal values keep their discovery order.
		Iterator< String > i = businessMethodsFilters.keySet().iterator();
		while ( i.hasNext() )
		{
			String methodName = i.next();
			Iterator< Object > ii = businessMethodsFilters.get( methodName ).keySet().iterator();
			while ( ii.hasNext() )
			{
				Object businessObject = ii.next();
				Collections.sort( businessMethodsFilters.get( methodName ).get( businessObject ), new Comparator< Method >() {

					public int compare( Method o1, Method o2 )
					{
						WebFilter f1 = o1.getAnnotation( WebFilter.class );
						WebFilter f2 = o2.getAnnotation( WebFilter.class );
						return f1.loadOnRequest() - f2.loadOnRequest();
					}

				} );
			}
		}

		super.init();
	}

	@Override
	protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
	{
		// GET and POST share one path; the upload folder is cleared after the response, but this
		// step is not reached if doRequest throws.
		doRequest( req, resp );

		forceDeleteFiles();
	}

	@Override
	protected void doPost( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
	{
		doRequest( req, resp );

		forceDeleteFiles();
	}

	/**
	 * The order is: pick the formats, collect parameters, run the filter chain, call the method,
	 * encode the response. Failures before the business call, such as an unknown format or a parse
	 * error, reach the container rather than producing an encoded error.
	 */
	protected void doRequest( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
	{

		//Determine protocols
		String[] protocols = getProtocols( req );

		String decoderFormat = null;
		String encoderFormat = null;
		// An empty array arises only when the text after the dot is made of dashes alone, for
		// example findUser.-; no format is known yet, so the error goes out as JSON.
		if ( protocols.length == 0 )
		{
			generateErrorResponse( resp, jsonEncoder, "Has not set encoder/decoder in URL", "json" );
			return;
		}

		// One format serves both directions, as in findUser.json; two mean input then output, so
		// findUser.xml-json decodes XML and answers JSON. Any format after the second is ignored.
		if ( protocols.length == 1 )
		{
			decoderFormat = protocols[ 0 ];
			encoderFormat = protocols[ 0 ];
		}
		else
		{
			decoderFormat = protocols[ 0 ];
			encoderFormat = protocols[ 1 ];
		}
		//Determine if request and response are encrypted
		boolean encrypted = URLFuncs.isEncrypted( req );

		// Taken from the URL path; it is replaced further down when the request is flagged as
		// encrypted.
		String methodName = getMethod( req );
		logger.info( "Business method: " + methodName + ", request format: " + decoderFormat + ", response format: " + encoderFormat );

		//Determine Parser
		Encoder encoder = null;
		Decoder decoder = null;
		// An unknown output or input name throws to the container instead of sending an encoded
		// error.
		if ( encoderFormat.equals( "json" ) )
			encoder = jsonEncoder;
		else if ( encoderFormat.equals( "jsonp" ) )
			encoder = jsonpEncoder;
		else if ( encoderFormat.equals( "xml" ) )
			encoder = xmlEncoder;
		else if ( encoderFormat.equals( "plist" ) )
			encoder = plistEncoder;
		else if ( encoderFormat.equals( "bin" ) )
			encoder = binaryEncoder;
		else
			throw new RuntimeException( "Unspecified encoding format" );

		if ( decoderFormat.equals( "json" ) )
			decoder = jsonDecoder;
		else if ( decoderFormat.equals( "jsonp" ) )
			decoder = jsonpDecoder;
		else if ( decoderFormat.equals( "xml" ) )
			decoder = xmlDecoder;
		else if ( decoderFormat.equals( "plist" ) )
			decoder = plistDecoder;
		else if ( decoderFormat.equals( "bin" ) )
			decoder = binaryDecoder;
		else
			throw new RuntimeException( "Unspecified decoding format" );

		// Start the business logic
		Map< String, Object > params = new HashMap< String, Object >();

		//First, check if request is of type multipart
		// if it is, get all the params, automatically storing all the files
		String type = req.getContentType() == null ? "" : req.getContentType().toLowerCase();
		// Content-Type is lower-cased and matched by prefix because it can carry parameters such
		// as the multipart boundary.
		if ( type.startsWith( MULTIPART_CONTENT_TYPE ) )
		{
			System.out.println( "multipart request" );

			// each request gets its own folder, which it empties and deletes once the files are read
			File requestBinaries = new File( pathBinaries, UUID.randomUUID().toString() );
			// A fresh UUID subfolder per request keeps simultaneous uploads with the same file
			// name from colliding.
			requestBinaries.mkdirs();
			// Construction parses the whole body and saves the uploaded files into the folder.
			MultipartRequest mp = new MultipartRequest( req, requestBinaries.getAbsolutePath(), MAX_FILE_SIZE, ENCODING );
			System.out.println( "start parsing files" );

			Enumeration fileNames = mp.getFileNames();
			while ( fileNames.hasMoreElements() )
			{
				String fileParamName = (String) fileNames.nextElement();
				File file = mp.getFile( fileParamName );
				if ( file != null && file.exists() )
				{
					FileInputStream fis = new FileInputStream( file );
					// Each file is copied into memory and deleted, so the business method gets a
					// byte[] under the form field name, not a File.
					byte[] fileContent = new byte[ (int) file.length() ];
					fis.read( fileContent );
					fis.close();
					file.delete();
					params.put( fileParamName, fileContent );
				}
			}
			// delete removes a folder only when it is empty, which holds here once every saved
			// file has been read and deleted above.
			requestBinaries.delete();

			// Text fields are added after the files, so a text field with the same name as a file
			// field replaces the bytes.
			params.putAll( getMultipartParams( decoder, mp, encrypted ) );
		}

		//Then retreive the url params
		Map< String, Object > urlParams = null;
		// With the encrypted flag, the URL parameters and the method name come from URLFuncs
		// instead of the plain path and query string; otherwise each parameter value is decoded on
		// its own.
		if ( encrypted )
		{
			urlParams = URLFuncs.getUrlParams( req );
			methodName = URLFuncs.getMethodName( urlParams );
		}
		else
			urlParams = getUrlParams( decoder, req, encrypted );

		// Later putAll calls win: URL parameters overwrite multipart values with the same name,
		// and body parameters overwrite both. getContentLength returns -1 when the length is
		// unknown, so such a body is not read.
		params.putAll( urlParams );

		//Finally, retrive post params, unless the multipart or form parser has read the body already
		if ( req.getContentLength() > 0 && !type.startsWith( MULTIPART_CONTENT_TYPE ) && !type.startsWith( FORM_CONTENT_TYPE ) )
			params.putAll( getPostParams( decoder, req, encrypted ) );

		// An unknown name gets an encoded error that shows the expected method name.
		if ( businessObjects.containsKey( methodName ) )
		{
			Method method = businessMethods.get( methodName );
			Object businessObject = businessObjects.get( methodName );
			// Never null for a registered name, because init creates this list together with the
			// method.
			List< Method > filters = businessMethodsFilters.get( methodName ).get( businessObject );

			Object ret = null;

			try
			{
				// Filters run in loadOnRequest order. The first one that returns non-null wins:
				// its value becomes the response and the business method is skipped. A filter
				// returning null lets the request continue.
				if ( filters.size() != 0 )
				{
					for ( Method filter : filters )
					{
						// @IgnoreFilter on the business method lists filters to skip. A filter's
						// name is its @WebFilter name or, if that is empty, its Java name,
						// matching how method names are derived.
						IgnoreFilter ignore = method.getAnnotation( IgnoreFilter.class );
						boolean toIgnore = false;

						if ( ignore != null )
						{
							String[] ignoreMethods = ignore.methodsNames();
							String filterMethodName = filter.getAnnotation( WebFilter.class ).name();
							if ( filterMethodName.isEmpty() )
								filterMethodName = filter.getName();
							for ( String toIgnoreMethod : ignoreMethods )
								if ( filterMethodName.equals( toIgnoreMethod ) )
									toIgnore = true;
						}
						// Once ret is set, the remaining filters are still looped over but not
						// invoked; filters get only session, request and response wrappers, never
						// HTTP parameters.
						if ( !toIgnore && ret == null )
							ret = filter.invoke( businessObject, retreiveFilterParams( filter, req, resp ) );
					}
				}

				// invoke returns null for a void filter, so such a filter never stops the chain.
				if ( ret == null )
					ret = method.invoke( businessObject, retreiveMethodParams( method, params, req, resp ) );
			}
			catch ( InvocationTargetException e )
			{
				// InvocationTargetException wraps what the filter or method threw; only that
				// cause's message is sent to the client.
				generateErrorResponse( resp, encoder, e.getCause().getMessage(), encoderFormat );
				e.printStackTrace();
				return;
			}
			catch ( Exception e )
			{
				// Other exceptions come from reflection or parameter binding, such as Missing
				// param, an unknown enum name, or a NumberFormatException from parsing.
				generateErrorResponse( resp, encoder, e, encoderFormat );
				e.printStackTrace();
				return;
			}
			try
			{
				// JSONP wrapping needs both the jsonp encoder and a callback parameter; without a
				// callback the result is handled like any other format.
				if ( encoder instanceof JSONPEncoder && params.get( "callback" ) != null )
					generateNormalResponse( params.get( "callback" ).toString(), resp, encoder, ret, encoderFormat );
				else if ( ret instanceof File )
					generateFileResponse( resp, (File) ret );
				else
					generateNormalResponse( resp, encoder, ret, encoderFormat );
			}
			catch ( IllegalArgumentException e )
			{
				// The invalid-callback check throws before anything is written, so the error
				// response can still set its own content type.
				e.printStackTrace();
				generateErrorResponse( resp, encoder, e, encoderFormat );
			}
		}
		else
		{
			generateErrorResponse( resp, encoder, "No business object define method public Object " + methodName + "()", encoderFormat );
		}
	}

	/**
	 * getParameter returns only the first value of a repeated name. For form-urlencoded bodies the
	 * parameter map also holds the body fields, which is why doRequest does not read such a body a
	 * second time.
	 */
	private Map< String, Object > getUrlParams( Decoder decoder, HttpServletRequest req, boolean encrypted ) throws UnsupportedEncodingException, IOException
	{
		Map< String, Object > params = new HashMap< String, Object >();
		for ( Object s : req.getParameterMap().keySet() )
		{
			String name = (String) s;
			String param = req.getParameter( name );
			if ( BundleProvider.getContextPropertyBoolean( BundleProvider.ContextProperties.SERVLET_LOG_REQUEST_PARAMETERS ) )
				logger.info( "###REQUEST-PARAM\n" + name + "=" + param );

			Object paramDecoded = decoder.decode( param );
			if ( BundleProvider.getContextPropertyBoolean( BundleProvider.ContextProperties.SERVLET_LOG_REQUEST_PARAMETERS ) )
				logger.info( "class is " + paramDecoded.getClass() );
			params.put( name, paramDecoded );
		}
		return params;
	}

	@SuppressWarnings("unchecked")
	private Map< String, Object > getPostParams( Decoder decoder, HttpServletRequest req, boolean encrypted ) throws UnsupportedEncodingException, IOException
	{
		Map< String, Object > params = new HashMap< String, Object >();
		// Content-Length is positive here because doRequest checks it; readNBytes keeps reading
		// until that many bytes arrive or the stream ends.
		byte[] data = new byte[req.getContentLength()];
		req.getInputStream().readNBytes( data, 0, data.length );
		String charEncoding = req.getCharacterEncoding();
		String postString = null;
		// Without a declared charset, the platform default charset decodes the bytes.
		if ( charEncoding != null )
			postString = new String( data, req.getCharacterEncoding() );
		else
			postString = new String( data );

		if ( BundleProvider.getContextPropertyBoolean( BundleProvider.ContextProperties.SERVLET_LOG_REQUEST_PARAMETERS ) )
			logger.info( "###REQUEST-POST:\n" + postString );

		if ( encrypted )
			postString = URLFuncs.getAESEncryptedString( postString );

		Object postData = decoder.decode( postString );
		// Only a decoded Map adds parameters, and its keys must match @WebParam names; a body that
		// decodes to anything else adds nothing.
		if ( postData instanceof Map )
		{
			params.putAll( (Map< String, Object >) postData );
		}
		return params;
	}

	/**
	 * Text parts are decoded one by one, just as URL parameters are.
	 */
	private Map< String, Object > getMultipartParams( Decoder decoder, MultipartRequest mp, boolean encrypted ) throws IOException
	{
		Map< String, Object > params = new HashMap< String, Object >();
		Enumeration paramNames = mp.getParameterNames();
		while ( paramNames.hasMoreElements() )
		{
			String paramName = (String) paramNames.nextElement();
			String value = mp.getParameter( paramName );
			if ( encrypted )
				value = URLFuncs.getAESEncryptedString( value );
			Object mpData = decoder.decode( value );
			params.put( paramName, mpData );
		}

		return params;
	}

	/**
	 * Deletes only plain files directly inside pathBinaries and then the folder. Per-request
	 * subfolders are removed in doRequest; if one is left, pathBinaries.delete() fails and the
	 * folder stays until a later call.
	 */
	public void forceDeleteFiles()
	{
		if ( pathBinaries.exists() )
		{
			logger.info( "Try to delete uploaded files" );
			for ( File file : pathBinaries.listFiles() )
				if ( file.isFile() )
					file.delete();
			pathBinaries.delete();
		}
	}

	public static Object generateErrorObject( Exception exception )
	{
		// Only the message is kept, so an exception without one yields an error value of null.
		return generateErrorObject( exception.getMessage() );
	}

	/**
	 * Every error payload is a one-entry map under the key error, for example error mapped to
	 * Missing param: id.
	 */
	public static Object generateErrorObject( String message )
	{
		Map< String, Object > map = new HashMap< String, Object >();
		map.put( "error", message );

		return map;
	}

	private static void generateErrorResponse( HttpServletResponse resp, Encoder encoder, Exception e, String encoderFormat ) throws UnsupportedEncodingException, IOException
	{
		generateErrorResponse( resp, encoder, e.getMessage(), encoderFormat );
	}

	private static void generateErrorResponse( HttpServletResponse resp, Encoder encoder, String message, String encoderFormat ) throws UnsupportedEncodingException, IOException
	{
		String s = encoder.encode( generateErrorObject( message ) );
		sendResponse( resp, s, encoderFormat );
	}

	private static void generateNormalResponse( HttpServletResponse resp, Encoder encoder, Object ret, String encoderFormat ) throws UnsupportedEncodingException, IOException
	{
		//check if it's a map
		if ( !( ret instanceof Map ) )
		{
			Map< String, Object > map = new HashMap< String, Object >();
			if ( ret != null && ret.getClass().getAnnotation( Result.class ) != null )
			{
				Result resultAnnotation = ret.getClass().getAnnotation( Result.class );
				map.put( resultAnnotation.key(), ret );
			}
			else
				map.put( "result", ret );

			ret = map;
		}

		String s = encoder.encode( ret );
		sendResponse( resp, s, encoderFormat );
	}

	/**
	 * Wraps the result in the same way as the other overload, then validates the callback and puts
	 * it around the encoded text, so cb with 42 gives cb( followed by the encoded map and a
	 * closing parenthesis.
	 */
	private static void generateNormalResponse( String callback, HttpServletResponse resp, Encoder encoder, Object ret, String encoderFormat ) throws UnsupportedEncodingException, IOException
	{
		//check if it's a map
		if ( !( ret instanceof Map ) )
		{
			Map< String, Object > map = new HashMap< String, Object >();
			if ( ret != null && ret.getClass().getAnnotation( Result.class ) != null )
			{
				Result resultAnnotation = ret.getClass().getAnnotation( Result.class );
				map.put( resultAnnotation.key(), ret );
			}
			else
				map.put( "result", ret );

			ret = map;
		}

		if ( !isCallbackName( callback ) )
			throw new IllegalArgumentException( "Invalid callback name: " + callback );

		String s = encoder.encode( ret );
		s = callback + "(" + s + ")";
		sendResponse( resp, s, encoderFormat );
	}

	/**
	 * Accepts only dotted Java identifiers. split with limit -1 keeps empty pieces, so a leading,
	 * trailing or doubled dot gives an empty part and fails. For example app.cb_1 passes, while
	 * app..cb, 1cb and cb() fail. Characters that are ignorable in identifiers are rejected too.
	 */
	private static boolean isCallbackName( String callback )
	{
		if ( callback == null || callback.isEmpty() )
			return false;
		for ( String part : callback.split( "\\.", -1 ) )
		{
			if ( part.isEmpty() || !Character.isJavaIdentifierStart( part.charAt( 0 ) ) )
				return false;
			for ( int i = 1; i < part.length(); i++ )
				if ( !Character.isJavaIdentifierPart( part.charAt( i ) ) || Character.isIdentifierIgnorable( part.charAt( i ) ) )
					return false;
		}
		return true;
	}

	private static void generateFileResponse( HttpServletResponse resp, File file ) throws IOException
	{
		// The MIME type is taken from the file name's extension; an unknown extension gets the
		// map's default, application/octet-stream.
		String mimeType = new MimetypesFileTypeMap().getContentType( file );
		resp.setContentType( mimeType );
		// attachment tells browsers to download the file rather than display it.
		resp.addHeader( "Content-Disposition", "attachment; filename=" + file.getName() );
		writeBinary( resp, new FileInputStream( file ) );
		resp.getOutputStream().flush();
	}

	private static void writeBinary( HttpServletResponse resp, InputStream inputStream ) throws IOException
	{
		OutputStream outputStream = resp.getOutputStream();
		// Copies in 1024-byte chunks until read returns -1. The finally block closes the input
		// even if a write fails, while the output stream is left open for the caller to flush.
		byte[] buf = new byte[1024];
		int read;

		//While there's anything to read
		try
		{
			while ( ( read = inputStream.read( buf ) ) != -1 )
				outputStream.write( buf, 0, read );
		}
		finally
		{
			inputStream.close();
		}
	}

	/**
	 * The content type follows the format name, not the encoder object; bin and unknown names both
	 * send text/html.
	 */
	private static void sendResponse( HttpServletResponse resp, String s, String encoderFormat ) throws UnsupportedEncodingException, IOException
	{
		if ( BundleProvider.getContextPropertyBoolean( BundleProvider.ContextProperties.SERVLET_LOG_RESPONSE_ENABLED ) )
			logger.info( "###RESPONSE:\n" + s );

		resp.setCharacterEncoding( "utf8" );
		if ( encoderFormat.equals( "json" ) )
			resp.setContentType( "application/json; charset=UTF-8" );
		else if ( encoderFormat.equals( "jsonp" ) )
			resp.setContentType( "text/javascript; charset=UTF-8" );
		else if ( encoderFormat.equals( "xml" ) )
			resp.setContentType( "application/xml; charset=UTF-8" );
		else if ( encoderFormat.equals( "plist" ) )
			resp.setContentType( "text/plist; charset=UTF-8" );
		else if ( encoderFormat.equals( "bin" ) )
			resp.setContentType( "text/html; charset=UTF-8" );
		else
			resp.setContentType( "text/html; charset=UTF-8" );

		// An explicit UTF-8 writer over the raw output stream fixes the byte encoding. Closing it
		// closes the response stream, so nothing can be written afterwards.
		PrintWriter out = new PrintWriter( new OutputStreamWriter( resp.getOutputStream(), "UTF8" ), true );
		out.print( s );
		out.flush();
		out.close();
	}

	private static Object[] retreiveFilterParams( Method method, HttpServletRequest req, HttpServletResponse resp ) throws Exception
	{
		Annotation[][] annotations = method.getParameterAnnotations();
		Class< ? >[] paramsTypes = method.getParameterTypes();
		Object[] params = new Object[paramsTypes.length];

		for ( int paramIndex = 0; paramIndex < annotations.length; paramIndex++ )
		{
			Object paramValue = null;

			for ( int annotationIndex = 0; annotationIndex < annotations[ paramIndex ].length; annotationIndex++ )
			{
				// The declared type must match exactly, so a subtype or supertype of
				// WebSessionObject is rejected; break means only the first recognised annotation
				// on a parameter counts.
				if ( annotations[ paramIndex ][ annotationIndex ].annotationType() == WebSession.class )
				{
					if ( paramsTypes[ paramIndex ] != WebSessionObject.class )
						throw new Exception( "Wrong session parameter type: " + paramsTypes[ paramIndex ].getClass().getName() + ". Must be: " + WebSessionObject.class.getName() );
					// getSession() creates a session when the request has none, so declaring this
					// parameter starts a session for the client.
					paramValue = new WebSessionImpl( req.getSession() );
					break;
				}

				if ( annotations[ paramIndex ][ annotationIndex ].annotationType() == WebRequest.class )
				{
					if ( paramsTypes[ paramIndex ] != WebRequestObject.class )
						throw new Exception( "Wrong session parameter type: " + paramsTypes[ paramIndex ].getClass().getName() + ". Must be: " + WebRequestObject.class.getName() );
					paramValue = new WebRequestImpl( req );
					break;
				}

				if ( annotations[ paramIndex ][ annotationIndex ].annotationType() == WebResponse.class )
				{
					if ( paramsTypes[ paramIndex ] != WebResponseObject.class )
						throw new Exception( "Wrong session parameter type: " + paramsTypes[ paramIndex ].getClass().getName() + ". Must be: " + WebResponseObject.class.getName() );
					paramValue = new WebResponseImpl( resp );
					break;
				}

			}

			if ( paramValue != null )
				params[ paramIndex ] = paramValue;
		}

		if ( BundleProvider.getContextPropertyBoolean( BundleProvider.ContextProperties.SERVLET_LOG_REQUEST_PARAMETERS ) )
			for ( int i = 0; i < params.length; i++ )
				logger.info( "\n|parameter: " + i + "\n|value: " + params[ i ] + "\n|found type: " + ( params[ i ] == null ? "null" : params[ i ].getClass().getName() ) + "\n|expected type: " + paramsTypes[ i ].getName() );

		return params;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object[] retreiveMethodParams( Method method, Map< String, Object > httpParams, HttpServletRequest req, HttpServletResponse resp ) throws Exception
	{
		Annotation[][] annotations = method.getParameterAnnotations();
		Class< ? >[] paramsTypes = method.getParameterTypes();
		Object[] params = new Object[paramsTypes.length];

		for ( int paramIndex = 0; paramIndex < annotations.length; paramIndex++ )
		{
			Object paramValue = null;
			boolean annotationFound = false;

			for ( int annotationIndex = 0; annotationIndex < annotations[ paramIndex ].length; annotationIndex++ )
			{
				if ( annotations[ paramIndex ][ annotationIndex ].annotationType() == WebParam.class )
				{
					annotationFound = true;
					WebParam wp = ( (WebParam) annotations[ paramIndex ][ annotationIndex ] );
					paramValue = httpParams.get( wp.name() );
					// required checks only presence: a missing key or one mapped to null fails,
					// but an empty string passes and later becomes null for non-String types.
					if ( wp.required() && paramValue == null )
						throw new Exception( "Missing param: " + wp.name() );

					// Enum parameters are matched by exact constant name after trimming, so a
					// Color parameter given " RED " gets Color.RED; an unknown name makes
					// Enum.valueOf throw, which comes back as an error response.
					if ( paramsTypes[ paramIndex ].isEnum() && paramValue != null && !paramValue.toString().trim().isEmpty() )
					{
						Class< ? extends Enum > enumm = (Class< ? extends Enum >) paramsTypes[ paramIndex ];
						paramValue = Enum.valueOf( enumm, paramValue.toString().trim() );
					}

					// A value that is neither a List nor already of exactly the declared class is
					// turned into its string form. A decoded Integer 5 for an int parameter
					// becomes "5" and is parsed back below, while a byte[] upload for a byte[]
					// parameter, or an enum already converted, keeps its class.
					if ( paramValue == null || !( paramValue instanceof List ) )
						if ( paramValue != null )
							if ( paramValue.getClass() != paramsTypes[ paramIndex ] )
								paramValue = paramValue.toString();

					break;
				}

				if ( annotations[ paramIndex ][ annotationIndex ].annotationType() == WebSession.class )
				{
					annotationFound = true;
					if ( paramsTypes[ paramIndex ] != WebSessionObject.class )
						throw new Exception( "Wrong session parameter type: " + paramsTypes[ paramIndex ].getClass().getName() + ". Must be: " + WebSessionObject.class.getName() );
					paramValue = new WebSessionImpl( req.getSession() );
					break;
				}

				if ( annotations[ paramIndex ][ annotationIndex ].annotationType() == WebRequest.class )
				{
					annotationFound = true;
					if ( paramsTypes[ paramIndex ] != WebRequestObject.class )
						throw new Exception( "Wrong session parameter type: " + paramsTypes[ paramIndex ].getClass().getName() + ". Must be: " + WebRequestObject.class.getName() );
					paramValue = new WebRequestImpl( req );
					break;
				}

				if ( annotations[ paramIndex ][ annotationIndex ].annotationType() == WebResponse.class )
				{
					annotationFound = true;
					if ( paramsTypes[ paramIndex ] != WebResponseObject.class )
						throw new Exception( "Wrong session parameter type: " + paramsTypes[ paramIndex ].getClass().getName() + ". Must be: " + WebResponseObject.class.getName() );
					paramValue = new WebResponseImpl( resp );
					break;
				}

			}

			if ( !annotationFound )
				throw new Exception( "Parameter missing annotation!" );

			if ( paramValue != null && BundleProvider.getContextPropertyBoolean( BundleProvider.ContextProperties.SERVLET_LOG_REQUEST_PARAMETERS ) )
			{
				System.out.println( "###" + paramValue.getClass().getName() );
				System.out.println( "###" + paramsTypes[ paramIndex ].getName() );
			}

			// Strings are converted only to Integer, Long, Double, Boolean and their primitives,
			// and an empty string becomes null. For any other declared type the slot stays null.
			// Integer.parseInt("abc") throws NumberFormatException, and Boolean.parseBoolean is
			// true only for "true", ignoring case.
			if ( paramValue != null && paramValue.getClass() == String.class && paramsTypes[ paramIndex ] != String.class )
			{
				if ( paramValue.equals( "" ) )
					params[ paramIndex ] = null;
				else if ( paramsTypes[ paramIndex ] == Integer.class || paramsTypes[ paramIndex ] == int.class )
					params[ paramIndex ] = Integer.parseInt( paramValue.toString() );
				else if ( paramsTypes[ paramIndex ] == Long.class || paramsTypes[ paramIndex ] == long.class )
					params[ paramIndex ] = Long.parseLong( paramValue.toString() );
				else if ( paramsTypes[ paramIndex ] == Double.class || paramsTypes[ paramIndex ] == double.class )
					params[ paramIndex ] = Double.parseDouble( paramValue.toString() );
				else if ( paramsTypes[ paramIndex ] == Boolean.class || paramsTypes[ paramIndex ] == boolean.class )
					params[ paramIndex ] = Boolean.parseBoolean( paramValue.toString() );
			}
			else
				params[ paramIndex ] = paramValue;
		}

		if ( BundleProvider.getContextPropertyBoolean( BundleProvider.ContextProperties.SERVLET_LOG_REQUEST_PARAMETERS ) )
			for ( int i = 0; i < params.length; i++ )
				logger.info( "\n|parameter: " + i + "\n|value: " + params[ i ] + "\n|found type: " + ( params[ i ] == null ? "null" : params[ i ].getClass().getName() ) + "\n|expected type: " + paramsTypes[ i ].getName() );

		return params;
	}

	/**
	 * Takes the last URL segment, lower-cases the text after its first dot and splits it on '-',
	 * so .../findUser.xml-json gives xml and json. getRequestURL excludes the query string, and a
	 * segment without a dot throws.
	 */
	private String[] getProtocols( HttpServletRequest req )
	{
		String requestURL = req.getRequestURL().toString();
		String[] path = requestURL.split( "/" );
		String file = path[ path.length - 1 ];
		int index = file.indexOf( '.' );
		if ( index < 0 )
			throw new RuntimeException( "Wrong url format, mising dot: " + requestURL );
		String format = file.substring( index + 1 ).toLowerCase();
		return format.split( "-" );
	}

	/**
	 * Uses the same segment as getProtocols and returns the text before the first dot, findUser
	 * from findUser.json; unlike the formats, the name keeps its case.
	 */
	private String getMethod( HttpServletRequest req )
	{
		String requestURL = req.getRequestURL().toString();
		String[] path = requestURL.split( "/" );
		String file = path[ path.length - 1 ];
		int index = file.indexOf( '.' );
		if ( index < 0 )
			throw new RuntimeException( "Wrong url format, mising dot: " + requestURL );
		return file.substring( 0, file.indexOf( '.' ) );
	}

	@Override
	public void destroy()
	{
		// The maps are static, so clearing them empties the registry for every instance of this
		// servlet class in the JVM.
		businessObjects.clear();
		businessMethods.clear();
		businessMethodsFilters.clear();
		super.destroy();
	}

	/**
	 * Arrays.copyOf keeps the runtime component type of first, so a Method[] stays a Method[];
	 * lengths 2 and 3 give a length of 5, with second starting at index 2.
	 */
	private static < T > T[] concatArrays( T[] first, T[] second )
	{
		T[] total = Arrays.copyOf( first, first.length + second.length );
		System.arraycopy( second, 0, total, first.length, second.length );
		return total;
	}

}
