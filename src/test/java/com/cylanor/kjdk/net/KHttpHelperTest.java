/*
 * Runs KHttpHelper against local Jetty servers. A plain server from Start.serve gets two extra
 * servlets: one answers with any status and reason named in its path, and one serves fixed XML.
 * Together they show the string the helper returns for each status. A TLS server on port 443
 * checks securePost with a certificate that does or does not match localhost. StatusServlet keeps
 * the last request body in a static field for comparison.
 */
package com.cylanor.kjdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.example.Start;
import com.cylanor.kjdk.file.KFileHelper;
import com.cylanor.kjdk.xml.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class KHttpHelperTest
{
	/** Answers every request with the status and reason given in its path, as /status/401/Reason, and keeps its body. */
	public static class StatusServlet extends HttpServlet
	{
		/**
		 * Holds the body of the most recent request; it is shared by all requests, so only the
		 * last one is kept.
		 */
		static String body;

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
		{
			body = new String(req.getInputStream().readAllBytes(), "UTF-8");
			// For /status/503/Service_Temporarily_Unavailable the parts are "", "503" and the
			// reason, whose underscores become spaces.
			String[] parts = req.getPathInfo().split("/");
			resp.setStatus(Integer.parseInt(parts[1]), parts[2].replace('_', ' '));
		}
	}

	/** Serves a small XML document through KHttpServlet.respondText. */
	public static class XmlServlet extends KHttpServlet
	{
		public boolean handleGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
		{
			respondText(resp, "<?xml version=\"1.0\"?><catalog><item>one</item></catalog>");
			return true;
		}
	}

	static Server server;
	static String base;
	static KHttpHelper helper = new KHttpHelper(null);

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the server pick a free port, which is read back from the connector below.
		server = Start.serve(0);
		ServletContextHandler context = (ServletContextHandler) server.getHandler();
		context.addServlet(StatusServlet.class, "/status/*");
		context.addServlet(new ServletHolder(new XmlServlet()), "/xml/*");
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	@Test
	public void getsPostsAndReportsStatuses() throws Exception
	{
		assertEquals("<?xml version=\"1.0\"?><catalog><item>one</item></catalog>", helper.doGet(base + "/xml/catalog"));
		// A 404 response gives null instead of a body.
		assertNull(helper.doGet(base + "/status/404/Not_Found"));

		Document doc = XMLHelper.parse("<order><id>7</id></order>");
		assertEquals("HTTP_OK", helper.doPost(doc, new URL(base + "/servlet/orders")));
		assertEquals("HTTP_OK", helper.doPostXML("<order/>", new URL(base + "/servlet/orders")));
		assertEquals("HTTP_OK", KHttpHelper.doPostXMLString("<order/>", new URL(base + "/servlet/orders")));
		// 401 maps to HTTP_AUTH_REQ. Other error codes come back as "HTTP:", the code and the
		// reason; for 503 with reason Service Temporarily Unavailable the text is "HTTP:503 :
		// Service Temporarily".
		assertEquals("HTTP_AUTH_REQ", helper.doPost(doc, new URL(base + "/status/401/Unauthorized")));
		assertEquals("HTTP_AUTH_REQ", helper.doPostXML("<order/>", new URL(base + "/status/401/Unauthorized")));
		assertEquals("HTTP:503 : Service Temporarily", helper.doPostXML("<order/>", new URL(base + "/status/503/Service_Temporarily_Unavailable")));
		assertEquals("HTTP:404 : Gone Away", helper.doPost(doc, new URL(base + "/status/404/Gone_Away")));

		// Nothing listens on port 1, so the connection is refused and reported as CANNOT CONNECT
		// TO HOST.
		assertEquals("CANNOT CONNECT TO HOST", helper.doPostXML("<order/>", new URL("http://localhost:1/")));
		assertEquals("CANNOT FIND HOST", helper.handleException(new UnknownHostException("nowhere.invalid")));
		// handleException keeps the exception's text in exMessage as well as returning the short
		// code.
		assertTrue(helper.exMessage.startsWith("java.net.UnknownHostException: nowhere.invalid"));

		Document catalog = helper.doGetXMLDoc(new URL(base + "/xml/catalog"));
		assertEquals("one", catalog.getElementsByTagName("item").item(0).getTextContent());
		// The page at /servlet/x does not give an XML document here, so null comes back.
		assertNull(helper.doGetXMLDoc(new URL(base + "/servlet/x?view=user.dir")));
	}

	/** Serves StatusServlet over TLS on localhost:443 with the given key store, and trusts its certificate. */
	static Server serveSecure(String keyStore) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		// The same store serves as the server's key store and, below, as the client's trust store,
		// so its certificate is trusted without any system trust store.
		store.load(KHttpHelperTest.class.getResourceAsStream(keyStore), "changeit".toCharArray());

		Server secure = new Server();
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStore(store);
		ssl.setKeyStorePassword("changeit");
		HttpConfiguration https = new HttpConfiguration();
		https.addCustomizer(new SecureRequestCustomizer());
		ServerConnector connector = new ServerConnector(secure, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(https));
		connector.setHost("localhost");
		// A fixed port lets the https URLs omit the port; both secure tests use it, so each stops
		// its server in finally.
		connector.setPort(443);
		secure.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(StatusServlet.class, "/status/*");
		secure.setHandler(context);
		secure.start();

		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// Sets the JVM-wide default socket factory for HttpsURLConnection, so it stays in effect
		// for later HTTPS calls in this JVM.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return secure;
	}

	@Test
	public void securePostOnPort443() throws Exception
	{
		Server secure = serveSecure("/localhost.p12");
		try
		{
			int before = KFileHelper.readFile(Logger.getLogFilename()).length();
			Document order = XMLHelper.parse("<order><id>7</id></order>");
			assertEquals("HTTP_OK", KHttpHelper.securePost(order, new URL("https://localhost/status/200/OK")));
			// The server received exactly the serialized document.
			assertEquals(XMLHelper.toString(order), StatusServlet.body);
			assertTrue(HttpsURLConnection.getDefaultHostnameVerifier() instanceof MyHostnameVerifier);
			String log = KFileHelper.readFile(Logger.getLogFilename()).substring(before);
			assertTrue(log, log.contains("Real host matches peer host") && log.contains("HostnameVerifier: true"));
			assertNull(System.getProperty("javax.net.debug"));
			// securePost leaves javax.net.debug unset and points javax.net.ssl.trustStore at
			// keystore.jks under java.home.
			assertEquals(new File(System.getProperty("java.home"), "lib/security/keystore.jks").getPath(), System.getProperty("javax.net.ssl.trustStore"));
		}
		finally
		{
			secure.stop();
		}
	}

	@Test
	public void securePostRefusesACertificateForAnotherHost() throws Exception
	{
		Server secure = serveSecure("/other.p12");
		try
		{
			// The certificate in other.p12 does not match localhost, so securePost is expected to
			// throw IOException.
			KHttpHelper.securePost(XMLHelper.parse("<order/>"), new URL("https://localhost/status/200/OK"));
			fail("a certificate for other.example was taken for localhost");
		}
		catch (IOException ex)
		{
		}
		finally
		{
			secure.stop();
		}
	}
}
