/*
 * Builds and drives HTTP(S) connections for a remote service. initializeConnection is the common
 * path: it opens an HttpsURLConnection, through an HTTP proxy with proxy credentials when
 * configured, sets Accept, timeouts and method, and adds CSRF headers and a Basic Authorization
 * header unless Context marks a certificate or SAML connection. A first GET, such as isSAMLSystem
 * reading the service metadata, lets readTokenAndCookie store the CSRF token in Context and the
 * Set-Cookie headers in the static cookies map, and transformPostPutHTTP replays both on later
 * POST and PUT requests. For SAML systems, getConnectionWithForm, verifySAML and
 * getCertificateConnection install a fresh CookieManager as the JVM-wide default, scrape form
 * fields from HTML pages with a regex, and post them, plus credentials where needed, to the
 * configured accounts URL and back to the service. All state is static, so these calls affect
 * every connection in the process.
 */
package com.sap.support.connectivity.b1.connection;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.Converter;
import com.sap.support.connectivity.b1.util.PWScramble;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;

/**
 *
 * RemoteConnection
 *
 * Perform Http Connections
 *
 *
 */
public class RCConnection {

	final static Logger LOGGER = Logger.getLogger( "global" );

	static {
		try {
			// The JDK disables Basic for proxy tunnelling of HTTPS by default, so clearing this
			// list lets the proxy credentials be sent for CONNECT. The HTTP classes read it once
			// when they load, so it is set before any connection is opened.
			System.setProperty("jdk.http.auth.tunneling.disabledSchemes","");
		}catch (Exception e) {
			// setProperty can throw a SecurityException; it is only logged, and tunnelled proxy
			// Basic auth then stays disabled.
			LOGGER.log(Level.SEVERE,e.getMessage(),e);
		}
	}

	/**
	 * Set-Cookie headers captured by readTokenAndCookie, keyed by the header name as the server
	 * spelled it. Being static, it holds the cookies of the response that supplied the current
	 * token, for every later POST and PUT.
	 */
	private static final Map<String, List<String>> cookies = new HashMap<String, List<String>>();

	// Http Method
	private static final String HTTP_METHOD_PUT = "PUT";
	private static final String HTTP_METHOD_POST = "POST";
	private static final String HTTP_METHOD_GET = "GET";
	private static final String HTTP_METHOD_DELETE = "DELETE";
	// Http Header
	private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HTTP_HEADER_ACCEPT = "Accept";
	private static final String APPLICATION_JSON = "application/json";
	private static final String APPLICATION_XML = "application/xml";
	private static final String APPLICATION_FORM = "application/x-www-form-urlencoded";
	private static final String METADATA = "$metadata";
	private static final String URLSEPARATOR = "/";
	/**
	 * Matches an input tag whose name attribute comes before its value attribute, both quoted with
	 * single or double quotes, with a space after the name's closing quote. Group 1 is the name
	 * and group 2 the value, so <input type="hidden" name="a" value="b"> yields a=b. A tag with
	 * value before name or with unquoted attributes is skipped, and a match cannot span a line
	 * break because . does not match newlines.
	 */
	private static final Pattern FORM_FIELD_PATTERN = Pattern.compile("<input .*?name=[\"']([^\"']*?)[\"'] .*?value=[\"']([^\"']*)[\"']");

	private static DomainCookieStore SAML_COOKIE_STORE;
	private static boolean isProxy = true;
	/**
	 * Cookie manager of the most recent SAML flow, also installed as the JVM default CookieHandler
	 * and returned by getSamlCookieHandler.
	 */
	private static CookieManager SamlCookieHandler;


	/**
	 * Read the password.
	 * @return char[] - password
	 */
	public static final char[] getPassword() {
		// Uses the password stored in Context if present, otherwise the one typed in the login
		// panel. On an encoding error it returns an empty array, which callers then send as an
		// empty password.
		final char[] empty = new char[0];
		if( Context.getB1pw()==null ) 
			return WizardDialog.getLoginPanel().getPassword();
		try {
			// The stored password is scrambled; unscramble it to plain text
			return PWScramble.scramble(Converter.convertHexToCharArray(Context.getB1pw()), Context.getScrambleKey());
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.FINEST, "Password Encoding problem");
		}

		return empty;
	}


	/**
	 * Read all data into an array. 
	 * @param input InputStream
	 * @return byte[]
	 * @throws IOException
	 */
	private static byte[] readStream(InputStream input) throws IOException{
		return readStream(input, -1, true);
	}

	/**
	 * Read all data into an array
	 * @param input InputStream
	 * @param length Number bytes to read -1 ist all bytes
	 * @param fullRead strict reading of bytes
	 * @return byte[]
	 * @throws IOException
	 */
	private static byte[] readStream(InputStream input, int length, boolean fullRead) throws IOException {

		/* How much data to read at the time */
		final int BUF_SIZE = 1024; 
		// The array starts empty and grows as data arrives; pos counts the bytes filled so far.
		byte[] output = {};

		int pos = 0;

		// -1 means read to end of stream, and Integer.MAX_VALUE then acts as no limit.
		if (length == -1) length = Integer.MAX_VALUE;

		while (pos < length) {
			int bytesToRead;
			if (pos >= output.length) { // Only expand when there's no room
				// Each growth adds the current length plus 1024, capped at the bytes still wanted,
				// so the size goes 0, 1024, 3072, 7168 and so on. With an explicit length the
				// array never exceeds that length.
				bytesToRead = Math.min(length - pos, output.length + BUF_SIZE);

				if (output.length < pos + bytesToRead) {
					output = Arrays.copyOf(output, pos + bytesToRead);
				}

			} else {
				// A short read left room, so the rest of the current array is filled before it
				// grows again.
				bytesToRead = output.length - pos;
			}
			int bytesRead = input.read(output, pos, bytesToRead);
			// End of stream. With fullRead and an explicit length it is an error. Otherwise the
			// array is trimmed to the bytes actually read and returned.
			if (bytesRead < 0) {
				if (fullRead && length != Integer.MAX_VALUE) {
					throw new EOFException("Detect premature EOF");
				} else {
					if (output.length != pos) {
						output = Arrays.copyOf(output, pos);
					}
					break;
				}
			}
			pos += bytesRead;
		}

		return output;
	}

	/**
	 * Closes the input stream and read all data into an array
	 * @param input
	 * @return byte[] all content of input stream
	 * @throws IOException
	 */
	private static final byte[] safeReadStream(InputStream input) throws IOException {
		// The stream is closed even when reading fails. A close failure is only logged, so the
		// read result or the read exception is what the caller sees.
		try {
			return readStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {LOGGER.log( Level.SEVERE, e.getMessage(), "safeReadStream()");};
		}
	}

	/**
	 * Open the HttpURLConnection to the given address
	 * @param urlAddress
	 * @return URLConnection
	 */
	private static final URLConnection openConnection(URL urlAddress) throws IOException {
		return openConnection(urlAddress, null, null);
	}

	private static URLConnection openConnection(URL urlAddress, Proxy proxy) throws IOException {
		return openConnection(urlAddress, null, proxy);
	}

	private static URLConnection openConnection(URL urlAddress, String token, Proxy proxy) throws IOException {

		// The cast requires an http or https URL. Every connection opened here asks the server for
		// a CSRF token, and a non-null token is sent as X-ClientSession-Id.
		final HttpURLConnection connection = (HttpURLConnection) ( (proxy!=null) ? urlAddress.openConnection(proxy) : urlAddress.openConnection());
	
		connection.setRequestProperty("X-CSRF-Token", "Fetch");
		
		if( token!=null )
		  connection.setRequestProperty("X-ClientSession-Id", token);


		return connection;
	}

	public static boolean isSAMLSystem() {
		final StringBuilder strb = new StringBuilder();
		HttpURLConnection connection=null;
		InputStream content = null;
		try {
			// This is also a first request that can fill the CSRF token and cookies through
			// readTokenAndCookie.
			final String strUrlXml = Context.getServiceURL() + URLSEPARATOR + METADATA;
			connection = (HttpURLConnection) initializeConnection(strUrlXml, APPLICATION_XML, HTTP_METHOD_GET, true);
			// Following redirects lets a SAML system land on its accounts page, which the URL
			// check relies on.
			connection.setInstanceFollowRedirects(true);

			content = connection.getInputStream();

			String line="";
			if(statusCodeSuccess(connection.getResponseCode())) {
				readTokenAndCookie(connection);

				final URL finalUrl  = connection.getURL();
				String urlString = finalUrl.toString();
				if (urlString.matches("https://accounts.*")) {
					Context.setSAMLConnection(true);
					line = Converter.streamToString(content);
					strb.append(line);    
					connection.disconnect();
					return true;

				}
			}

		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), "isSAMLSystem()");
		}finally {
			try {if(content!=null) content.close();} catch (IOException e) {LOGGER.log( Level.FINE, "Failed to close Stream. isSAMLSystem");};
		}
		// Reached after a non-2xx status, a non-matching URL or an IOException; only a null
		// connection rules out the second URL check.
		if (connection == null)
			return false;
		final URL finalUrl  = connection.getURL();
		String urlString = finalUrl.toString();
		if (urlString.matches("https://accounts.*")) {
			Context.setSAMLConnection(true);
			String line;
			try {
				line = Converter.streamToString(content);
				strb.append(line);
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		    
			connection.disconnect(); 
			return true;
		}

		return false;
	}

	/**
	 * Runs the SAML form login for an already fetched page. It posts the page's form fields to the
	 * accounts URL, reads the login form, adds the username and password, and posts again. It then
	 * stores the returned fields in Context, posts them to the original connection's URL and
	 * returns that response body. A non-2xx step returns null, and an IOException returns the
	 * input page.
	 */
	public static String verifySAML(URLConnection urlConnection, String page, String username, char[] pw) {
		// Each flow starts with a new cookie store set as the JVM default handler, so cookies from
		// the accounts host are sent on the following requests. The old handler is restored only
		// on an IOException.
		SamlCookieHandler = new CookieManager(SAML_COOKIE_STORE = new DomainCookieStore(), CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(SamlCookieHandler);

		HttpURLConnection accountsConnection;
		String authDocument = "";
		try {
			URL accountsUrl=null;
			// The testing flag chooses between the test and the regular accounts URL from the
			// properties.
			if(Context.isTesting()) {
				accountsUrl = new URL(Context.B1PROPERTIES.getString("connection.saml.test"));
			}else {
				accountsUrl = new URL(Context.B1PROPERTIES.getString("connection.saml"));
			}
			accountsConnection = postConnection((HttpURLConnection)  openConnection(accountsUrl), formFields(page));
			if (!statusCodeSuccess(accountsConnection.getResponseCode())) {
				LOGGER.warning("Failed Connection to "+accountsUrl+"\nError: " + accountsConnection.getResponseMessage());
				return null;
			}
			LOGGER.info("Connection "+accountsUrl+": "+accountsConnection.getResponseMessage());
			
			// Read the form fields of the login page
			final Map<String, String> authenticationFormFields = formFields(new String((safeReadStream( accountsConnection.getInputStream()))));
			
			// and add User and password
			authenticationFormFields.put("j_username", username);
			// The password becomes a String here, in the form map that is posted below.
			authenticationFormFields.put("j_password", new String(pw));
			
			// Perform authentication request
			accountsConnection = postConnection((HttpURLConnection) openConnection(accountsUrl), authenticationFormFields);
			if(!statusCodeSuccess(accountsConnection.getResponseCode())) {
				LOGGER.warning("Failed Connection to "+accountsConnection.getURL()+"\nError: " + accountsConnection.getResponseMessage());
				return null;
			}
			final String fields = new String(safeReadStream(accountsConnection.getInputStream()));
			// The fields returned after login are kept in Context and also posted to the service
			// URL.
			Context.setSamlFields(formFields(fields));
			
			
			final URL url = urlConnection.getURL();
			
			LOGGER.finest("Try SAML Authentication with url \n"+url);
			// urlConnection is replaced by a fresh connection to the same URL. Writing the POST
			// body already connects it, so connect() adds nothing.
			postConnection(((HttpURLConnection) (urlConnection = (HttpURLConnection) openConnection(url))), formFields(fields)).connect();

			if(!statusCodeSuccess(((HttpURLConnection)urlConnection).getResponseCode())) {
				LOGGER.warning("Failed Connection to "+url+"\nError: " + accountsConnection.getResponseMessage());
				return null;
			}

			LOGGER.info("Connection: "+accountsConnection.getResponseMessage());

			// Read ..
			authDocument = new String( RCConnection.safeReadStream(urlConnection.getInputStream()));

		} catch (IOException e) {
			LOGGER.fine(e.getMessage());
			CookieHandler.setDefault(Context.OLD_COOKIEHANDLER);
			// On failure the previous default cookie handler is restored and the page is returned
			// unchanged, so the result alone does not tell failure from success.
			return page;
		}
		
		return authDocument;
	}

	/**
	 * Return a connection - if necessary a SAML authentication is performed.
	 * @param url
	 * @param username
	 * @param pw
	 * @return
	 */
	public static final URLConnection getConnectionWithForm(String url, String username, char[] pw) {

		// Same form login as verifySAML, but it fetches the first page itself and returns a
		// connection rather than a document.
		SamlCookieHandler = new CookieManager(SAML_COOKIE_STORE = new DomainCookieStore(), CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(SamlCookieHandler);
		URLConnection connection;
		InputStream ips=null;
		HttpURLConnection accountsConnection;

		String document = "";
		try {
			connection = openConnection(new URL(url));
		} catch (IOException e1) {
			LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
			return null;
		}

		try {
			// safeReadStream closes the stream it reads; ips is closed once more in the finally
			// block.
			ips = connection.getInputStream();
			document = new String( RCConnection.safeReadStream(connection.getInputStream()) );

			LOGGER.info(document);
			
			URL accountsUrl=null;
			
			if(Context.isTesting()) {
				accountsUrl = new URL(Context.B1PROPERTIES.getString("connection.saml.test"));
			}else {
				accountsUrl = new URL(Context.B1PROPERTIES.getString("connection.saml"));
			}

			// Perform authentication request
			accountsConnection = postConnection((HttpURLConnection) openConnection(accountsUrl), formFields(document));

			if(!statusCodeSuccess(accountsConnection.getResponseCode())) {
				LOGGER.warning("Failed Connection to "+accountsUrl+"\nError: " + accountsConnection.getResponseMessage());
				return null;
			}


			LOGGER.info("Connection "+accountsUrl+": "+accountsConnection.getResponseMessage());

			final Map<String, String> authenticationFormFields = formFields(new String(( safeReadStream(accountsConnection.getInputStream())) ));

			authenticationFormFields.put("j_username", username);
			authenticationFormFields.put("j_password", new String(pw));


			accountsConnection = postConnection((HttpURLConnection) openConnection(accountsUrl), authenticationFormFields );

			if(!statusCodeSuccess(accountsConnection.getResponseCode())) {
				LOGGER.warning("Failed Connection to "+accountsConnection.getURL()+"\nError: " + accountsConnection.getResponseMessage());
				return null;
			}
			final String fields = new String(safeReadStream(accountsConnection.getInputStream()));
			Context.setSamlFields(formFields(fields));
			// getURL gives the URL the first connection ended at, and the login fields are posted
			// there.
			final URL samlUrl = connection.getURL();
			LOGGER.finest("Try SAML Authentication with url \n"+samlUrl);
			postConnection((HttpURLConnection) (connection = openConnection(samlUrl)), formFields(fields)).connect();

			if(!statusCodeSuccess(((HttpURLConnection)connection).getResponseCode())) {
				LOGGER.warning("Failed Connection to "+samlUrl+"\nError: " + accountsConnection.getResponseMessage());
				return null;
			}

			LOGGER.info("Connection: "+accountsConnection.getResponseMessage());
			document = new String(RCConnection.safeReadStream(connection.getInputStream()));
			
			LOGGER.finest(document);
			// The same fields are posted once more to the original url, and that unread connection
			// is returned so the caller reads the final response.
			return postConnection((HttpURLConnection) (openConnection(new URL(url) ) ), formFields(fields));
			
		} catch (IOException e) {

			LOGGER.fine(e.getMessage());

		}finally {
			try {if(ips!=null) ips.close();} catch (IOException e) {LOGGER.log( Level.FINE, "Failed to close Stream. getConnectionWithForm");};
		}

		// Reached only after an IOException in the login steps. The returned connection is
		// whichever one was assigned last.
		CookieHandler.setDefault(Context.OLD_COOKIEHANDLER);
		return connection;

	}

	// Send the form fields as a POST request
	public static final HttpURLConnection postConnection(final HttpURLConnection connection, final Map<String, String> fields) throws IOException {

		// Encodes each entry as key=value, joined by &, using the charset named by url.encoding.
		// For example {a=1, b=x y} gives a=1&b=x+y, in HashMap order. A null or empty map posts an
		// empty body.
		StringBuilder strb = new StringBuilder();

		if (fields!=null && !fields.isEmpty()) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				strb.append(URLEncoder.encode(field.getKey(), Context.B1PROPERTIES.getString("url.encoding"))).append("=").append(URLEncoder.encode(field.getValue(), Context.B1PROPERTIES.getString("url.encoding"))).append("&");
			}
			// Drops the trailing & left by the loop.
			strb.deleteCharAt(strb.length()-1);
		}

		return postConnection(connection, String.valueOf(strb));
	}

	private static HttpURLConnection postConnection(HttpURLConnection connection, final String fields) throws IOException {

		// Writing the body opens the connection; the caller reads the response afterwards.
		connection.setRequestMethod(HTTP_METHOD_POST);
		connection.setDoOutput(true);
		connection.addRequestProperty(HTTP_HEADER_CONTENT_TYPE, APPLICATION_FORM);
		connection.addRequestProperty("Content-Length", String.valueOf(fields.length()) );
		OutputStream out = null;

		try {
			out = connection.getOutputStream();
			out.write(fields.getBytes());
			out.flush();
			out.close();
		}finally{

			try {if(out!=null) out.close();} catch (IOException e) {LOGGER.log( Level.FINE, "Failed to close Stream. postConnection");};

		}


		return connection;
	}

	// Any 2xx status counts as success
	public static final boolean statusCodeSuccess(int statusCode) {
		// For example 204 is success, while 302 and 401 are not, so an unfollowed redirect counts
		// as a failure.
		if (statusCode >= 200 && statusCode < 300) {
			return true;
		}
		return false;
	}

	// Extract the input fields from HTML page 
	public static final Map<String, String> formFields(String page) {

		// A later input with the same name overwrites an earlier one, and a page with no matching
		// input gives an empty map. A null page throws from matcher.
		final Map<String, String> fieldList = new HashMap<>();
		
		final Matcher inputElement = FORM_FIELD_PATTERN.matcher(page);

		while (inputElement.find()) {
			fieldList.put(inputElement.group(1), inputElement.group(2));
		}

		return fieldList;
	}

	public static CookieManager getSamlCookieHandler() {
		return SamlCookieHandler;
	}
	
	/**
	 * This method is used only for technical user certificate .
	 * @param connection URLConnection
	 */
	public static URLConnection getCertificateConnection(URLConnection connection) {
		// Used for certificate connections. It reads the given connection's response, stores its
		// form fields in Context and posts them to the URL the connection ended at. It then posts
		// them again to the starting URL and returns that connection unread. Any non-2xx step or
		// IOException yields null.
		SamlCookieHandler = new CookieManager(SAML_COOKIE_STORE = new DomainCookieStore(), CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(SamlCookieHandler);
		String page="";
		// Captured before the request runs, so this is the requested URL rather than a redirect
		// target.
		String url = connection.getURL().toString();

		InputStream ips=null;
		try {
			ips = connection.getInputStream();

			// For 4xx and 5xx codes getInputStream has already thrown, so this check catches other
			// non-2xx codes such as 3xx.
			if(!statusCodeSuccess(((HttpURLConnection)connection).getResponseCode())) {
				LOGGER.warning("Failed Connection to "+connection.getURL()+"\nError: " + ((HttpURLConnection)connection).getResponseMessage());
				return null;
			}
			
			String fields = new String(safeReadStream(connection.getInputStream()));
			Context.setSamlFields(formFields(fields));
			final URL samlUrl = connection.getURL();

			LOGGER.finest("Try SAML Authentication with url \n"+samlUrl);
			postConnection((HttpURLConnection) (connection = openConnection(samlUrl)), formFields(fields)).connect();

			if(!statusCodeSuccess(((HttpURLConnection)connection).getResponseCode())) {
				LOGGER.warning("Failed Connection to "+samlUrl+"\nError: " + ((HttpURLConnection)connection).getResponseMessage());
				return null;
			}

			LOGGER.info("Connection: "+((HttpURLConnection)connection).getResponseMessage());
			
			page = new String((RCConnection.safeReadStream(connection.getInputStream())));
			LOGGER.finest(page);
			
			return postConnection((HttpURLConnection) (connection = openConnection(new URL(url)))  , formFields(fields));

		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}finally {
			try {if(ips!=null) ips.close();} catch (IOException e) {LOGGER.log( Level.FINE, "Failed to close Stream. getCertificateConnection");};
		}

		return null;
	}


	/**
	 * Initialize the HTML connection. Credential and Proxy setting are
	 * set by the Context class.
	 * Exception is propagated. Is the response code is important this method should be used.
	 * @param absoluteUri
	 * @param contentType
	 * @param httpMethod
	 * @param isCSRFToken
	 * @return URLConnection
	 * @throws IOException 
	 */
	public static URLConnection initializeConnection(String absoluteUri, String contentType, String httpMethod, String proxyHost, int proxyPort, boolean isCSRFToken) throws IOException {
		// The proxy host and port come from the caller and the credentials from Context, with
		// Basic auth on.
		return initializeConnection(absoluteUri, contentType, httpMethod, Context.getSUser(), getPassword(), proxyHost, proxyPort, isCSRFToken, true);
	}

	/*
	 * Initialize a connection with the user and proxy settings of the Context class.
	 */
	public static URLConnection initializeConnection(String absoluteUri, String contentType, String httpMethod, boolean isCSRFToken) throws IOException {
		// getProxyPort throws if the configured port is not a number, even when no proxy is used.
		return initializeConnection(absoluteUri, contentType, httpMethod, Context.getSUser(), getPassword(), Context.getProxyHost(), getProxyPort(), isCSRFToken, true);
	}

	// Connection without basic authentication
	// User and password are not used for authorization
	public static URLConnection initializeConnectionNoBasicAuth(String absoluteUri) throws IOException {
		// A JSON GET without a CSRF fetch and without an Authorization header. The credentials are
		// still read, so getPassword may consult the login panel.
		return initializeConnection(absoluteUri, APPLICATION_JSON, HTTP_METHOD_GET, Context.getSUser(), getPassword(), Context.getProxyHost(), getProxyPort(), false, false);
	}

	public static URLConnection initializeConnection(String absoluteUri, String contentType, String httpMethod, String user, char[] pw, String proxyHost, int proxyPort, boolean isCSRFToken) throws IOException {
		return initializeConnection(absoluteUri, contentType, httpMethod, user, pw, proxyHost, proxyPort, isCSRFToken, true);
	}

	/*
	 * 
	 * Common method for all GUI and none-GUI calls.
	 * 
	 */
	public static final URLConnection initializeConnection(String absoluteUri, String contentType, String httpMethod, String user, char[] pw, String proxyHost, int proxyPort, boolean isCSRFToken, boolean isBasicAuth) throws IOException {

		final URL url = new URL(absoluteUri);

		LOGGER.log(Level.INFO, "URLConnection: " + absoluteUri);

		HttpsURLConnection connection;

		// A proxy is used only when Context enables it and a host is given; proxyHost must not be
		// null here.
		if(Context.getUseProxy() && !proxyHost.isEmpty()){

			// Auto support proxy authentication
			if(!Context.getProxyUser().equals(""))
				Authenticator.setDefault(new Authenticator() {
					// The JDK calls this when credentials are requested. It reads the proxy user
					// and password from Context at that time, and as the JVM-wide default it stays
					// installed for later connections.
					protected PasswordAuthentication getPasswordAuthentication() {
						LOGGER.log(Level.INFO,"Using the configured proxy username and password");
						return new PasswordAuthentication(Context.getProxyUser(),Context.getProxyPassword());
					}
				});

			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			// The cast means absoluteUri must use https; an http URL fails with a
			// ClassCastException.
			connection = (HttpsURLConnection) url.openConnection(proxy);

		} else {
			connection = (HttpsURLConnection) url.openConnection();
		}

		connection.setRequestProperty(HTTP_HEADER_ACCEPT, contentType);

		connection.setConnectTimeout(Context.getConnectionTimeout());
		connection.setReadTimeout(Context.getReadTimeout());
		connection.setRequestMethod(httpMethod);

		// POST and PUT send a body of contentType. With isCSRFToken they carry the stored token
		// and session cookie, while other methods with the flag request a new token.
		if (HTTP_METHOD_POST.equals(httpMethod) || HTTP_METHOD_PUT.equals(httpMethod)) {

			connection.setDoOutput(true);
			connection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, contentType);
			
			if(isCSRFToken)
				connection = (HttpsURLConnection) transformPostPutHTTP(connection);

		} else if( isCSRFToken){
			connection.setRequestProperty("X-CSRF-Token", "Fetch"); 
		}

		// The Authorization header is added only for plain user and password systems; certificate
		// and SAML connections authenticate otherwise.
		if (!Context.isCertificateConnection() && !Context.isSAMLConnection() && isBasicAuth) {
			connection.setRequestProperty("Authorization", RCConnection.createBasicAuthorization(user, pw));	
		} 

		return connection;
	}

	// Port as String value; an invalid value raises a RuntimeException
	static final int getProxyPort() {
		// For example "8080" gives 8080, while an empty or non-numeric value throws a
		// RuntimeException carrying the raw value.
		try {
			return Integer.parseInt(Context.getProxyPort());
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, "Invalid proxy port value.");
			throw new RuntimeException("Invalid proxy port value '" + Context.getProxyPort() + "'");
		}
	}


	/**
	 * Create byte array from a char array
	 * 
	 * @param chars
	 * @return byte[]
	 */
	private static final byte[] toBytes(char[] chars) {
		// Encodes the password with the charset named by the encoding property without building a
		// String. The copy runs from position to limit because the encoder's backing array can be
		// larger than the encoded data.
		CharBuffer charBuffer = CharBuffer.wrap(chars);
		ByteBuffer byteBuffer = Charset.forName(Context.B1PROPERTIES.getString("encoding")).encode(charBuffer);
		byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),
				byteBuffer.position(), byteBuffer.limit());
		return bytes;
	}


	/**
	 * Return Authorization String
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	private static final String createBasicAuthorization(String user, char[] password) {
		// Builds "Basic " plus Base64 of user:password, so user a with password b gives Basic
		// YTpi. The user part uses the platform default charset and the password the configured
		// one.
		return "Basic " + new String(Base64.encodeBase64(concatByteArrays((user + ":").getBytes(), toBytes(password))));
	}

	/*
	 * Return in encoded credential string
	 * 
	 * @param username
	 * @param password
	 * @return String
	 */
	private static final String createBasicAuthorization(String username, String password) {

		try {
			// A null username or password counts as empty. The result is null if the encoding
			// property names an unsupported charset.
			return "Basic " + Base64.encodeBase64String(((username != null ? username : "") + ':' + (password != null ? password : "")).getBytes(Context.B1PROPERTIES.getString("encoding")));

		} catch (UnsupportedEncodingException exception) {
			return null;
		}
	}

	/**
	 * Concat two byte arrays
	 * @param byte1
	 * @param byte2
	 * @return byte[]
	 */
	private static final byte[] concatByteArrays(byte[] byte1, byte[] byte2) {
		final byte[] concat = new byte[byte1.length + byte2.length];
		System.arraycopy(byte1, 0, concat, 0, byte1.length);
		System.arraycopy(byte2, 0, concat, byte1.length, byte2.length);
		return concat;
	}

	/**
	 * Search the Cookie list for the cookie value SAP_SESSIONID  
	 * @param connection
	 * @return URLConnection
	 */
	private static final URLConnection transformPostPutHTTP(URLConnection connection) {

		// Sends back the token stored by readTokenAndCookie, so a token-fetching request must come
		// first. setRequestProperty replaces any earlier value, so when several cookies contain
		// the session-id marker only the last is sent, as the raw Set-Cookie text.
		connection.setRequestProperty("X-CSRF-Token", Context.getXsrfTokenValue());
		connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

		for(Map.Entry<String,List<String>> entry: cookies.entrySet()) {
			List<String>  list = entry.getValue();

			for ( String s : list ) {
				if( s.contains("SAP_SESSIONID") )
					connection.setRequestProperty("Cookie", s);
			}
		}

		return connection;
	}

	/**
	 * Read x-csrf-token for further POST and Put request.
	 * @param connection
	 */
	public static final void readTokenAndCookie(URLConnection connection) {

		// Only the first response after the token is cleared is used; once a token is stored,
		// later calls change nothing. getXsrfTokenValue must not return null.
		if(Context.getXsrfTokenValue().isEmpty()) {
			// A response without an x-csrf-token header stores null.
			Context.setXsrfTokenValue(connection.getHeaderField("x-csrf-token"));

			Map<String, List<String>> headerFields = connection.getHeaderFields();
			// The map is refilled from this response alone, dropping any earlier cookies.
			cookies.clear();

			for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {

				String key = entry.getKey();

				// The status-line entry has a null key, hence the null check. The comparison
				// ignores case because servers vary the header spelling.
				if (key != null && key.equalsIgnoreCase("Set-Cookie")) {

					List<String> val = entry.getValue();
					cookies.put(key, val);
				}
			}
		}
	}

	/**
	 * Initialize the HTML connection. Credential and Proxy setting are
	 * set by the Context class.
	 * Exception is propagated. Is the response code is important this method should be used.
	 * @param absoluteUri
	 * @param contentType
	 * @param httpMethod
	 * @param isCSRFToken
	 * @return HttpURLConnection
	 * @throws IOException 
	 */
	public static HttpURLConnection initializeConnection(final String absoluteUri, final String contentType, final String httpMethod, final String user, final char[] pw, boolean isCSRFToken) throws IOException {
		// The proxy comes from Context with Basic auth on, and the result is cast to
		// HttpURLConnection.
		return (HttpURLConnection) initializeConnection(absoluteUri, contentType, httpMethod, user, pw, Context.getProxyHost(), getProxyPort(), isCSRFToken);
	}

	/**
	 * Performs the SAML login for urlRequest, by certificate or by form with the Context user,
	 * then reads and discards the final response. When the flow succeeds, the session cookies stay
	 * in the default cookie handler for later requests.
	 */
	public static final void samlAuthentication(String urlRequest) {
		URLConnection connection;

		try {
			HttpURLConnection requestConnection =null;

			if(Context.isCertificateConnection()) {	
				requestConnection = (HttpURLConnection) getCertificateConnection(connection = (HttpURLConnection) openConnection(new URL(urlRequest)));
			}
			else {
				requestConnection = (HttpURLConnection) getConnectionWithForm(urlRequest, Context.getSUser(), getPassword());
			}
			// A null result means a login step failed and was already logged.
			if (requestConnection == null)
				return;

			// Redirects are followed only for certificate connections.
			requestConnection.setInstanceFollowRedirects(Context.isCertificateConnection());

			InputStream is = requestConnection.getInputStream();

			// Read the Response Form HTML Page
			Converter.streamToString(is);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}

}
