/*
 * Runs KHttpServlet subclasses in a Jetty server from Start.serve, with data sources bound so
 * users can log in. PortalServlet logs in a user named by the login parameter, keeps the User in
 * the HTTP session and then runs the security check. SlowServlet delays one request so that two
 * requests overlap on a single servlet instance. A fresh cookie manager per test carries the
 * session cookie, so a login holds for the rest of that test.
 */
package com.cylanor.kjdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.example.Start;
import com.cylanor.kjdk.file.KFileHelper;
import com.cylanor.kjdk.ksecurity.User;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class KHttpServletTest
{
	/** A caller's servlet: the portal page behind the security check. */
	public static class PortalServlet extends KHttpServlet
	{
		public boolean handleGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
		{
			if (req.getParameter("login") != null) {
				// The login name doubles as the password.
				User user = new User(req.getParameter("login"), req.getParameter("login"), "ctsudev");
				user.startSession();
				req.getSession(true).setAttribute("user", user);
			}
			// Without a user in the session this answers with a 302 redirect, as the last test
			// checks.
			securityCheck(req, resp);
			User user = getUser(req);
			if (user != null) {
				System.out.println("printed by the portal");
				addBodyLine("Welcome " + user.getInfo().get("username"));
			}
			return super.handleGet(req, resp);
		}
	}

	/** Adds its n parameter to the page, the first request slowly. */
	public static class SlowServlet extends KHttpServlet
	{
		public boolean handleGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
		{
			addBodyLine("n=" + req.getParameter("n"));
			try {
				// Only n=1 sleeps, for 600 ms, so the second request, sent 200 ms later, runs
				// while the first is still inside handleGet.
				Thread.sleep(req.getParameter("n").equals("1") ? 600 : 0);
			}
			catch (InterruptedException ex) {
			}
			return true;
		}
	}

	static Server server;
	static String base;
	static PortalServlet portal = new PortalServlet();

	@BeforeClass
	public static void start() throws Exception
	{
		Start.bindDataSources();
		server = Start.serve(0);
		((ServletContextHandler) server.getHandler()).addServlet(new ServletHolder(portal), "/portal/*");
		((ServletContextHandler) server.getHandler()).addServlet(new ServletHolder(new SlowServlet()), "/slow/*");
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@Before
	public void newCookies()
	{
		// HttpURLConnection uses the default CookieHandler, so each test starts with no session
		// cookie and thus no logged-in user.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
		CookieHandler.setDefault(null);
	}

	static String get(String path)
	{
		return KHttpHelper.doGetPage(base + path);
	}

	@Test
	public void viewSetAndDebugCommands()
	{
		// Before any login, view returns an empty page and set changes nothing.
		assertEquals("", get("/servlet/x?view=user.dir"));
		get("/servlet/x?set=kjdk.test&value=on");
		assertEquals(null, System.getProperty("kjdk.test"));
		get("/portal/page?login=alice");
		assertNotNull(portal.getServletContext());

		assertEquals("<html><head><title>KHttpServlet</title></head><body>Property [user.dir] = " + System.getProperty("user.dir")
				+ "<BR></body></html>", get("/servlet/x?view=user.dir"));
		assertTrue(get("/servlet/x?view=kjdk.unset").contains("Property [kjdk.unset] = [EMPTY]<BR>"));
		// The property name is HTML-escaped in the page.
		assertTrue(get("/servlet/x?view=%3Cb%3E").contains("Property [&lt;b&gt;] = [EMPTY]<BR>"));
		assertTrue(get("/servlet/x?set=kjdk.test&value=on").contains("Property [kjdk.test] was [EMPTY]<BR>Property [kjdk.test] now is on<BR>"));
		assertEquals("on", System.getProperty("kjdk.test"));

		String debug = get("/servlet/x?cmd=debug&view=kjdk.test");
		assertTrue(debug.contains("Log for this execution<BR><TEXTAREA ROWS=8 COLS=70>"));
		assertTrue(debug.contains("Log for last execution<BR><TEXTAREA ROWS=8 COLS=70>"));
		// Repeating the debug request shows no log text areas.
		assertFalse(get("/servlet/x?cmd=debug&view=kjdk.test").contains("TEXTAREA"));
	}

	@Test
	public void concurrentRequestsKeepTheirPages() throws Exception
	{
		String[] first = new String[1];
		// The result goes through an array because a lambda cannot assign to a local variable,
		// only to fields or array elements.
		Thread slow = new Thread(() -> first[0] = get("/slow/?n=1"));
		slow.start();
		Thread.sleep(200);
		String second = get("/slow/?n=2");
		slow.join();
		// Each page holds only its own line, so body lines are kept per request even though both
		// requests share one servlet instance.
		assertTrue(first[0], first[0].contains("n=1<BR>") && !first[0].contains("n=2"));
		assertTrue(second, second.contains("n=2<BR>") && !second.contains("n=1"));
	}

	@Test
	public void securityCheckRedirectsAndRedirectCapturesSystemOut() throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "/portal/page").openConnection();
		// Turned off so that the 302 itself can be seen instead of being followed.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		assertTrue(conn.getHeaderField("Location").endsWith("/portal/PartnerPortal"));

		assertTrue(get("/portal/page?login=alice&cmd=redirect").contains("Welcome ALICE<BR>"));
		assertNotNull(System.out);
		int before = KFileHelper.readFile(Logger.getLogFilename()).length();
		assertTrue(get("/portal/page").contains("Welcome ALICE<BR>"));
		String log = KFileHelper.readFile(Logger.getLogFilename()).substring(before);
		// After the cmd=redirect request, what the portal prints to System.out during a later
		// request lands in the log under the system output trace.
		assertTrue(log, log.contains("-- SYSTEM OUTPUT TRACE") && log.contains("printed by the portal"));
		// System.out is still set after the captured request.
		assertNotNull(System.out);
	}
}
