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
				User user = new User(req.getParameter("login"), req.getParameter("login"), "ctsudev");
				user.startSession();
				req.getSession(true).setAttribute("user", user);
			}
			securityCheck(req, resp);
			User user = getUser(req);
			if (user != null) {
				System.out.println("printed by the portal");
				addBodyLine("Welcome " + user.getInfo().get("username"));
			}
			return super.handleGet(req, resp);
		}
	}

	static Server server;
	static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		Start.bindDataSources();
		server = Start.serve(0);
		((ServletContextHandler) server.getHandler()).addServlet(new ServletHolder(new PortalServlet()), "/portal/*");
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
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
		assertEquals("<html><head><title>KHttpServlet</title></head><body>Property [user.dir] = " + System.getProperty("user.dir")
				+ "<BR></body></html>", get("/servlet/x?view=user.dir"));
		assertTrue(get("/servlet/x?view=kjdk.unset").contains("Property [kjdk.unset] = [EMPTY]<BR>"));
		assertTrue(get("/servlet/x?set=kjdk.test&value=on").contains("Property [kjdk.test] was [EMPTY]<BR>Property [kjdk.test] now is on<BR>"));
		assertEquals("on", System.getProperty("kjdk.test"));

		String debug = get("/servlet/x?cmd=debug&view=kjdk.test");
		assertTrue(debug.contains("Log for this execution<BR><TEXTAREA ROWS=8 COLS=70>"));
		assertTrue(debug.contains("Log for last execution<BR><TEXTAREA ROWS=8 COLS=70>"));
		assertFalse(get("/servlet/x?cmd=debug&view=kjdk.test").contains("TEXTAREA"));
	}

	@Test
	public void securityCheckRedirectsAndRedirectCapturesSystemOut() throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "/portal/page").openConnection();
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		assertTrue(conn.getHeaderField("Location").endsWith("/portal/PartnerPortal"));

		assertTrue(get("/portal/page?login=alice&cmd=redirect").contains("Welcome ALICE<BR>"));
		assertNotNull(System.out);
		int before = KFileHelper.readFile(Logger.getLogFilename()).length();
		assertTrue(get("/portal/page").contains("Welcome ALICE<BR>"));
		String log = KFileHelper.readFile(Logger.getLogFilename()).substring(before);
		assertTrue(log, log.contains("-- SYSTEM OUTPUT TRACE") && log.contains("printed by the portal"));
		assertNotNull(System.out);
	}
}
