/*
 * Posts XML documents or strings to HTTP URLs and fetches pages or parsed XML. doPost and
 * doPostXML report the outcome as a short status string such as HTTP_OK, HTTP_AUTH_REQ or a
 * truncated "HTTP:code : message", while doGet returns the response body or null. doPost,
 * doPostXML and doGet pass caught exceptions to handleException, which maps the exception type to
 * a label and stores the full text in exMessage, so an instance's fields describe its most recent
 * call. A shared static instance, self, backs the static doPostXMLString and doGetPage wrappers.
 * securePost calls httpInit first, which sets JVM-wide SSL system properties and a security
 * provider on its first call.
 */
package com.cylanor.kjdk.net;

import com.sun.net.ssl.internal.ssl.Provider;
import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.utils.KUtils;
import com.cylanor.kjdk.xml.XMLHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.Security;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class KHttpHelper {
	
	/**
	 * Shared instance behind the static wrappers; its exMessage and lastPostReturn fields are
	 * overwritten by every call made through it.
	 */
	public static KHttpHelper self = new KHttpHelper(new Logger(KHttpHelper.class.getName()));

	/**
	 * Set to POST FAILED when doPost starts and to DUMMY OKAY once a response code has been read;
	 * the other methods leave it unchanged.
	 */
	public String lastPostReturn = "";
	public Logger localLogger = null;
	/**
	 * Full text of the last exception seen by handleException; cleared at the start of doPostXML
	 * and of the plain HTTP path in doPost.
	 */
	public String exMessage = "";

	public static int waitCount = 0;
	/**
	 * The flag is set before any setup work, so a later httpInit call returns immediately even if
	 * the first one threw part way through.
	 */
	public static boolean initialized = false;
	
	public static void httpInit() {
		if (!initialized) {
			initialized = true;
			String trustStore = "rdts.jks";
			// The initial value is replaced at once, so the trust store path always resolves to
			// keystore.jks under the running JRE's lib/security directory.
			trustStore = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "keystore.jks";
			File store = new File(trustStore);

			// A missing file is only logged; the trustStore property is still set to that path
			// below.
			if (!store.exists()) {
				Logger.logGlobal(new Exception("Unable to find trustStore/keystore: " + trustStore),
						"[KHttpHelper.httpInit] Searching for trustStore.");
			}

			// These are JVM-wide settings read by the default SSL setup, not scoped to this class
			// or to one connection.
			System.setProperty("javax.net.ssl.trustStore", trustStore);
			System.setProperty("javax.net.ssl.keystore", "keystore");
			System.setProperty("javax.net.ssl.keystorePassword", "changeit");
			// Points URL handler lookup at the internal com.sun.net.ssl protocol package; the next
			// line registers that package's provider.
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			Security.addProvider(new Provider());
			MyHostnameVerifier.setHostnameVerifier();
			Logger.log("HTTP (SSL Initialize) " + trustStore);
			Logger.log("KHttpHelper:httpInit(): keystore: " + System.getProperty("javax.net.ssl.keystore"));
			Logger.log("KHttpHelper:httpInit(): trustStore: " + System.getProperty("javax.net.ssl.trustStore"));
		}
	}
	
	public KHttpHelper(Logger logger) {
		localLogger = logger;
	}
	
	/**
	 * format the exception with explains information.
	 */
	public String handleException(Exception ex) {

		String httpStatus = null;
		// Stores the full exception text so callers can read it after they get back only the short
		// label.
		exMessage = KUtils.toString(ex);
		// Checks run in order and the first matching type wins; for example a ConnectException
		// yields CANNOT CONNECT TO HOST and is logged both locally and globally, while
		// FileNotFoundException and UnknownServiceException only set the label.
		if (ex instanceof FileNotFoundException) {
			httpStatus = "FILE NOT FOUND";
		}
		else if (ex instanceof MalformedURLException) {
			httpStatus = "MALFORMED URL";
			Logger.log(exMessage);
			Logger.logGlobal(exMessage);
		}
		else if (ex instanceof ConnectException) {
			httpStatus = "CANNOT CONNECT TO HOST";
			Logger.log(exMessage);
			Logger.logGlobal(exMessage);
		}
		else if (ex instanceof UnknownHostException) {
			httpStatus = "CANNOT FIND HOST";
			Logger.log(exMessage);
			Logger.logGlobal(exMessage);
		}
		else if (ex instanceof UnknownServiceException) {
			httpStatus = "READ ONLY ERROR";
		}
		else if (ex instanceof NoRouteToHostException) {
			httpStatus = "FIREWALL ERROR"; // maybe
			Logger.log(exMessage);
			Logger.logGlobal(exMessage);
		}
		else {
			// Any other type, including a plain IOException, lands here and is logged with its
			// stack trace.
			httpStatus = "HTTP CONNECTION ERROR";
			// pass through exception so stack trace is logged
			Logger.logGlobal(ex, "KHttpHelper.doPost(handleException) [" + httpStatus + "]");
			Logger.logGlobal(ex.toString());
			Logger.log(exMessage);
		}
		return (httpStatus);
	}	

	/**
	 * do xml post -- returns the http status
	 */
	public String doPost(Document xmlToPost, URL target) {

		// Both values start as failures and are overwritten only as far as the request gets.
		lastPostReturn = "POST FAILED";
		String httpStatus = "HTTP_FAILURE";
		boolean ssl = false;
		if (ssl) {
			try {
				httpStatus = securePost(xmlToPost, target);
			}
			catch (Exception ex) {
				Logger.log("Exception occurred in method doPost of KHttpHelper : " + ex.getMessage());
				httpStatus = handleException(ex);
			}
		}
		else {
			exMessage = "";
			HttpURLConnection conn = null;

			try {
				// open connection
				conn = (HttpURLConnection) target.openConnection();
				// set properties
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-type", "text/xml");
				// The fixed credential string is Base64 encoded into a Basic Authorization header
				// sent with every request from this path.
				String userPassword = "USERNAME:PASSWORD";
				String encoding = Base64.getEncoder().encodeToString(userPassword.getBytes());
				conn.setRequestProperty("Authorization", "Basic " + encoding);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.connect(); // == connection.getOutputStream

				// write
				PrintStream writer = new PrintStream(conn.getOutputStream());
				XMLHelper.print(writer, xmlToPost);

				// Closing the output stream ends the request body; getResponseCode below then
				// waits for the server's reply.
				conn.getOutputStream().close();

				// read send result
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// For example a 500 with message Internal Server Error gives "HTTP:500 :
					// Internal Server Error", 32 characters, cut to its first 30; a 401 becomes
					// HTTP_AUTH_REQ instead.
					httpStatus = "HTTP:" + conn.getResponseCode() + " : " + conn.getResponseMessage();
					Logger.log("[KttpHelper.doPost] Connection failure " + httpStatus);
					// mark any errors
					if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						httpStatus = "HTTP_AUTH_REQ";
					}
					else if (httpStatus.length() > 30) {
						httpStatus = httpStatus.substring(0, 30);
					}
				}
				else {
					httpStatus = "HTTP_OK";
				}

				// Set whenever a response code was read, whether or not it was 200.
				lastPostReturn = "DUMMY OKAY";

				conn.disconnect();
			}
			catch (Exception ex) {
				Logger.log("Exception occurred in method doPost of KHttpHelper : " + ex.getMessage());
				httpStatus = handleException(ex);
			}
		}
		return (httpStatus);
	}

	/**
	 * posts a xml string to a url target
	 */
	public static String doPostXMLString(String xmlString, URL target) {

		// Runs on the shared instance, so self.exMessage reflects this call afterwards.
		return (self.doPostXML(xmlString, target));
	}

	/**
	 * posts a xml string to a url target
	 */
	public String doPostXML(String xmlToPost, URL target) {

		String httpStatus = ("HTTP_FAILURE");
		exMessage = "";
		boolean ssl = false;

		Logger.log("Post XML...");
		try {
			if (ssl) {
				Document xdoc = XMLHelper.parse(xmlToPost);
				Logger.log("[KHttpHelper.doPost | securePost]");
				doPost(xdoc, target);
			}
			else {
				Logger.log("[KHttpHelper.doPostXML] - Original");
				HttpURLConnection conn = null;
				// open connection
				conn = (HttpURLConnection) target.openConnection();
				// set properties
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-type", "text/xml");

				// send
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.connect(); // == connection.getOutputStream
				// The string is written unchanged through a PrintWriter; closing it ends the
				// request body before the response code is read.
				OutputStream os = conn.getOutputStream();
				PrintWriter pw = new PrintWriter(os);
				pw.write(xmlToPost);
				pw.close();
				os.close();

				// read send result
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					httpStatus = "HTTP:" + conn.getResponseCode() + " : " + conn.getResponseMessage();
					Logger.log("[KHttpHelper.doPostXML] Connection failure " + httpStatus);
					// mark any errors
					if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						httpStatus = "HTTP_AUTH_REQ";
					}
					else if (httpStatus.length() > 30) {
						httpStatus = httpStatus.substring(0, 30);
					}
					// On a non-200 reply the log records whether the payload declares a DOCTYPE,
					// then the full XML, and a single "status plus DTD flag" line goes to
					// Logger.dumpFileLine.
					String hasDTD = "No DTD";
					if (xmlToPost.indexOf("<!DOCTYPE") != -1) {
						hasDTD = "HAS DTD";
					}
					Logger.log(hasDTD);
					Logger.log(xmlToPost);
					Logger.dumpFileLine(httpStatus + " " + hasDTD, true);
				}
				else {
					httpStatus = "HTTP_OK";
				}
				conn.disconnect();
			}
		}
		catch (Exception ex) {
			Logger.log("Exception occurred in method doPostXML of KHttpHelper : " + ex.getMessage());
			// An exception also sends a single "Exception" line to Logger.dumpFileLine.
			httpStatus = handleException(ex);
			Logger.dumpFileLine("Exception", true);
		}
		return (httpStatus);
	}

	/**
	 * do secure xml post -- returns the http status
	 */
	public static String securePost(Document xmlToPost, URL target) throws IOException {
		// Unlike the instance methods, failures here propagate to the caller as IOException
		// instead of being mapped to a status string.
		String httpStatus = null;

		httpInit();

		Logger.log("Sending request to: " + target.toString());
		HttpsURLConnection conn = null;

		// open connection
		conn = (HttpsURLConnection) target.openConnection();
		// set properties
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-type", "text/xml");

		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setAllowUserInteraction(true);
		conn.connect(); // == connection.getOutputStream

		Logger.log("SSL Connection Connected.");

		Logger.log("Getting socket information");
		// Opens a separate SSL socket to the URL's host on port 443, apart from conn, used to log
		// its session and to check the hostname verifier.
		SSLSocket client = ((SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(target.getHost(), 443));

		Logger.log("Session : " + client.getSession());

		if (client != null) {
			Logger.log("Debug: " + client.toString()); // debug
			// The verifier's answer is only logged; the post goes ahead whatever it returns.
			boolean verified = conn.getHostnameVerifier().verify(client.getInetAddress().getHostName(), client.getSession());
			Logger.log("HostnameVerifier: " + verified);
		}

		// Serializes the document to a string and writes it as UTF-8.
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
		String xmlStr = XMLHelper.toString(xmlToPost);
		out.write(xmlStr);

		out.close();
		conn.getOutputStream().close();

		// write
		PrintStream writer = new PrintStream(conn.getOutputStream());
		XMLHelper.print(writer, xmlToPost);
		Logger.log("XML Sent");

		conn.getOutputStream().close();

		// read send result
		if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
			// Unlike doPost, a non-200 status is returned in full, with no truncation and no
			// HTTP_AUTH_REQ mapping.
			httpStatus = "HTTP:" + conn.getResponseCode() + " : " + conn.getResponseMessage();
			Logger.log("[KttpHelper.doPost] Connection failure " + httpStatus);
		}
		else {
			// On a 200 the empty string has length 0, so the result is HTTP_OK.
			httpStatus = "";
			if (httpStatus.length() > 30) {
				httpStatus = "HTTP_AUTH_REQ";
			}
			else {
				httpStatus = "HTTP_OK";
			}
		}

		conn.disconnect();

		return httpStatus;
	}

	/**
	 * get http page -- returns response
	 */
	public static String doGetPage(String urlAddress) {

		// Runs on the shared instance, so self.exMessage is set if the request fails.
		return (self.doGet(urlAddress));
	}

	/**
	 * get http page -- returns response
	 */
	public String doGet(String urlAddress) {

		String result = null;
		String httpStatus = "HTTP_FAILURE";
		HttpURLConnection conn = null;

		try {
			// open connection
			URL target = new URL(urlAddress);
			// A non-HTTP URL such as file: makes this cast throw, and the catch below returns
			// null.
			conn = (HttpURLConnection) target.openConnection();
			// set properties
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect(); // == connection.getOutputStream

			// read send result
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				httpStatus = "HTTP:" + conn.getResponseCode() + " : " + conn.getResponseMessage();
				Logger.log("[KttpHelper.doPost] Connection failure " + httpStatus);
				// mark any errors
				if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					httpStatus = "HTTP_AUTH_REQ";
				}
				else if (httpStatus.length() > 30) {
					httpStatus = httpStatus.substring(0, 30);
				}
			}
			else {
				httpStatus = "HTTP_OK";
			}
			// The body is read whatever the status code; for error codes such as 404,
			// getInputStream throws, so the catch returns null and exMessage holds the exception
			// text.
			result = KUtils.toString(conn.getInputStream(), -1);

			conn.disconnect();
		}
		catch (Exception ex) {
			Logger.log("Exception occurred in method doGet of KHttpHelper : " + ex.getMessage());
			httpStatus = handleException(ex);
			result = null;
		}

		return (result);
	}

	/**
	 * gets the xml document from a given url
	 */
	public Document doGetXMLDoc(URL target) throws Exception {

		try {
			// Only parse errors become null; I/O and other exceptions from XMLHelper.parse reach
			// the caller.
			return (XMLHelper.parse(target));
		}
		catch (SAXException spx) {
			Logger.log("Exception occurred in method doGetXMLDoc of KHttpHelper : " + spx.getMessage());
			return (null);
		}
	}

	public static void setProxy(String serverName, String port) {

		// Writes the proxySet, proxyHost and proxyPort system properties for the whole JVM; the
		// port string is passed through unchecked.
		System.setProperty("proxySet", "true");
		System.setProperty("proxyHost", serverName);
		System.setProperty("proxyPort", port);

	}

}
