/*
 * Provides a base servlet that collects an HTML page body during a request and writes it as one
 * response at the end of a GET. service() resets per-request state, can swap System.out for an
 * in-memory stream, and lets the container dispatch to doGet, which marks the request as a GET and
 * runs handleGet. Subclasses add text to pageBodyBuffer through the addBody methods. handleGet
 * answers built-in query parameters for viewing or setting system properties, capturing System.out
 * and toggling debug output. The property parameters act only when getUser finds an active session
 * user. The buffer, flags and stream fields are instance state shared by every request, and
 * service() is synchronized so requests on one instance run one at a time.
 */
package com.cylanor.kjdk.net;

import com.sun.net.ssl.internal.ssl.Provider;
import com.cylanor.kjdk.app.KAppConfig;
import com.cylanor.kjdk.app.KString;
import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.ksecurity.User;
import com.cylanor.kjdk.utils.KUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.security.Security;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KHttpServlet extends HttpServlet 
{
	public static final String CONTENT_HTML = "text/html; charset=windows-1252";
	public static final String CONTENT_XML = "text/xml";
	public static final String CONTENT_TEXT = "text";
		
	public String servletTitle = null;
	public String thisURL = null;
	public String serverName = null;
		
	/**
	 * Cleared by service() before each dispatch and written out only when doGet ran for the
	 * request and the buffer is non-empty.
	 */
	public StringBuffer pageBodyBuffer = new StringBuffer(48000);
	public String pageBody = "";
		
	public String destUrlAddress = null;
	public URL destUrl = null;
	
	public Logger servletLogger = null;
	public KHttpHelper httpHelper = null;
	private FileWriter fileWriter = null;
	private HashMap parameters;
	
	/**
	 * Set to false by service() before dispatch and to true by doGet, telling service() afterwards
	 * whether to send the buffered page.
	 */
	private boolean isGet = false;
	
	private boolean debug = false;
	
	public boolean handledCmd = false;

	/**
	 * Appended as seq= to each generated link and incremented each time, so links from this
	 * instance get distinct query strings, starting at 100000.
	 */
	private int urlUniqueSeq = 100000;
	
	// Fields used to redirect System.out to a stream.
	private boolean redirectSysOut = false;
	/**
	 * Created on the first cmd=redirect and reused after that; it collects System.out output while
	 * redirectSysOut is on, and service() resets it after each request.
	 */
	ByteArrayOutputStream	mySysos;
	PrintStream	mySysps;
	/**
	 * Saved at the start of every request so service() can put the original stream back after
	 * capturing.
	 */
	PrintStream prevSystemOut;
	
	/**
		getServer()
		
		@function	Determine the server hostname from a ServletRequest.
		@param	req - servlet request.
		@return	string	- name of server.
	*/
	public String getServer(HttpServletRequest req)
	{
		String server = req.getServerName();
		return server;	
	}
	
	
	/**
	 * Registers the protocol handler package and the JSSE provider and sets keystore system
	 * properties for the whole JVM, so each servlet init repeats these process-wide settings. The
	 * keystore lookup that follows logs a failure instead of throwing, so init still completes.
	 */
	public static void sslInit()
	{          
      System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
      Security.addProvider(new Provider());
      
      System.setProperty("javax.net.ssl.keystore", "keystore");
      System.setProperty("javax.net.ssl.keystorePassword", "changeit");

       Logger.log("KHttpServlet:sslInit(): keystore: " + System.getProperty("javax.net.ssl.keystore") );                      
       Logger.log("KHttpServlet:sslInit(): trustStore: " + System.getProperty("javax.net.ssl.trustStore") );
       
       String trustStore = " ";
       try
       {
			trustStore = KAppConfig.getKeystoreFromProperties();       
       }
       catch(Exception ex)
       {
			Logger.logGlobal(new Exception("Unable to find trustStore: " + trustStore  ), "[KHttpServlet.sslInit] Searching for trustStore."); 
       }
	}
	

	public void init(ServletConfig config)	throws ServletException
	{
			super.init(config);
			sslInit();
			
			// Set a default if there is no title.
			if (servletTitle == null) {
				setTitle(KString.getLastPart(this.getClass().getName(), "."));
			}
			// Must run before logMessage, which dereferences servletLogger and would throw
			// NullPointerException if called first.
			servletLogger = new Logger(KHttpServlet.class.getName());
			logMessage("Initalize KHttpServlet");

			// Create the helper class (does HTTP operations like get cookies)
			httpHelper = new KHttpHelper(servletLogger);
	}
	
	public String getDestAddress()
	{
		return (destUrlAddress);
	}
	
	/**
	 * An empty address leaves both fields unchanged and returns the previous URL. A malformed
	 * address updates destUrlAddress but leaves destUrl null, so callers check the returned value
	 * for null.
	 */
	public URL setDestURL(String newAddress)
	{
		try {
			if (KString.isEmpty(newAddress) == false) {
				destUrl = null;
				destUrlAddress = newAddress;
				try {
					destUrl = new URL(destUrlAddress);
				}
				catch(Exception ex) {
					logMessage("Malformed URL: " + destUrlAddress);
					Logger.log("ERROR: KHttpServlet.setDestURL(): Malformed URL: " + destUrlAddress);
				}
			}
		}
		catch(Exception ex) {
			handleException(ex, "Could not set URL in " + thisURL);
		}
		return (destUrl);
	}
	
	/**
	 * Tries the context from the given config, then this servlet's own context, then a fixed
	 * directory, so the result is never null.
	 */
	public String getServletDir(ServletConfig config)
	{
		String rootpath = null;
		ServletContext context = null;
		
		try {
			if (context == null && config != null) {
				context = config.getServletContext();
			}
		}
		catch(Exception ex) {
			Logger.log("Exception occurred in getServletDir method of KHttpServlet" + ex.getMessage());
		}
		
		if (context == null) {
			try {
				context = getServletContext();			
			}
			catch(Exception ex) {
				Logger.log("Exception occurred in getServletDir method of KHttpServlet" + ex.getMessage());
			}
		}
		if (context == null) {
			logMessage("Sorry, no context.. root path = C:/Temp/rdts");
		}
		else										
		{
			try {
				Logger.logGlobal("Attempt to get real path");
				
				rootpath = context.getRealPath("rdts");
				Logger.logGlobal("getRealPath(rdts) = " + rootpath);
				// This second lookup replaces the first result, which is only logged.
				rootpath = context.getRealPath("");
				Logger.logGlobal("getRealPath() = " + rootpath);
				// Appends \servlets unless "servlet" occurs after the first character, so C:\app
				// becomes C:\app\servlets while C:\app\servlets stays as it is. A match at index 0
				// still appends.
				if (rootpath != null && rootpath.indexOf("servlet") <= 0) {
					 rootpath = rootpath + "\\servlets";
				}
			}
			catch(Exception ex) {
				rootpath = "C:\\temp\\rdts\\";
				Logger.logGlobal("Exception 1 " + rootpath);
				Logger.logGlobal( KUtils.toString(ex) );				
			}
		}

		if (rootpath == null) {
			rootpath = "C:\\Temp\\rdts\\";
		}
		Logger.logGlobal("Final root path = " + rootpath);
		return rootpath;
	}

	public String  getFullServletPath(HttpServletRequest req)
	{
		String fullPath = "http://" + getServer(req) + req.getServletPath();
		return (fullPath);
	}

	public String  getServletHome(HttpServletRequest req) {
		String fullPath = "http://" + getServer(req);
		return (fullPath);
	}
	
	public void setTitle(String title)
	{
		servletTitle = title;
	}
	
	
	public void handleException(Exception ex, String msg)
	{
		Logger.logGlobal(ex, msg);
	}
	
	/**
		debugEnabled()
		
		@function	Return flag indicating whether or not the servlet's debug flag is set.
	*/
	public boolean debugEnabled()
	{
		return(debug);
	}

	/**
		logMessage()
		
		@function Add message to the servlet logger.
	*/
	public void logMessage(String logMessage)
	{
		servletLogger.logString(logMessage);
	}
	

	/**
		addBodyLine()
		
		@function	Add a line of text to the output page.
	*/
	public void addBodyLine(String line)
	{
		// Text is inserted as given, and the trailing <BR> puts consecutive calls on separate
		// rendered lines.
		pageBodyBuffer.append(line);
		pageBodyBuffer.append("<BR>");
	}
	
	/**
		addBodyTextArea()
		
		@function	Add a text area with the given contents to the output page.
	*/
	public void addBodyTextArea(String contents)
	{
		pageBodyBuffer.append("<TEXTAREA ROWS=8 COLS=70>");
		pageBodyBuffer.append(contents);
		pageBodyBuffer.append("</");
		pageBodyBuffer.append("TEXTAREA><BR>");
	}
	
	/**
		addBodyContents()
		
		@function	Add raw contents to the output page.
	*/
	public void addBodyContents(String contents)
	{
		pageBodyBuffer.append(contents);
	}
	
	/**
		addHREF() Adds an HREF to the given buffer.
	*/
	public void addHREF(StringBuffer buffer, String url, String params, String text, String separator)
	{
		buffer.append("<A HREF='");
		buffer.append(url);
		if (params == null) {
			params = "?";
		}
		else {
			params = "?" + params + "&";
		}
		params = params + "seq=" + this.urlUniqueSeq++;
		buffer.append(params);
		buffer.append("'>");
		buffer.append(text);
		buffer.append("</A>" + separator);
	}
	
	/**
		addHREFSize() Adds an HREF with a larger font size to the given buffer.
	*/
	public void addHREFSize(StringBuffer buffer, String url, String params, String text, String separator)
	{
		buffer.append("<A HREF='");
		buffer.append(url);
		if (params == null) {
			params = "?";
		}
		else {
			params = "?" + params + "&";
		}
		params = params + "seq=" + this.urlUniqueSeq++;			
		buffer.append(params);
		buffer.append("' style=\"font-size:14pt\">");
		buffer.append(text);
		buffer.append("</A>" + separator);
	}
	
	/**
		respondText()
		
		@function	Create a response under the assumption that it is not
				an HTML page, but rather magic data (or XML).
	*/	
	public void respondText(HttpServletResponse response, String contents) throws ServletException, IOException
	{
		// Closing the writer afterwards ends the response body.
		response.setContentType("text");
		PrintWriter out = response.getWriter();
		out.println(contents);
		out.close();
	}

	/**
		respondHTML()
		
		@function	Create a response to be sent back to the user's browser
			and execute it (by default, we do this at the end of service()).
	*/
	public void respondHTML(HttpServletResponse response, String body) throws ServletException, IOException
	{
		response.setContentType("text/html; charset=windows-1252");
		PrintWriter out = response.getWriter();
		out.println("<html>");
		// The title comes from servletTitle, which init defaults from the class name.
		out.println("<head><title>" + servletTitle + "</title></head>");
		out.println("<body>");						

		out.println(body);
		
		out.println("</body></html>");
		out.close();
	}

	protected synchronized void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		handledCmd = false;
		
		// Captured from the first request only and kept for the instance's lifetime; serverName is
		// refreshed on every request.
		if (thisURL == null) {
			thisURL = getFullServletPath(req);
		}
		serverName = getServer(req);
	
		prevSystemOut = System.out;
		// On the request that first sends cmd=redirect the flag is still false here, so capturing
		// starts with the next request.
		if (this.redirectSysOut)
		{
			System.setOut(mySysps);
		}
		
		// Clearing before dispatch keeps text from the previous request out of this page.
		pageBodyBuffer.setLength(0);

		try
		{
			// Gets to the doGet method
			isGet = false;
			// Exceptions from the handler are logged and swallowed, so the trace, debug output and
			// stream restore below still run.
			super.service(req, resp);
		}
		catch(Exception ex) {
			handleException(ex, "Uncaught exception in servlet");
		}
		
		if (isGet)
		{
			if (this.redirectSysOut) {
				logMessage("-------------------------------------------------");			
				logMessage("-- SYSTEM OUTPUT TRACE");
				logMessage("-------------------------------------------------");			
				logMessage(mySysos.toString());
			}
			// Debug mode appends Logger's recorded first and last exception texts in text areas
			// after the handler's content.
			if (debugEnabled())
			{
				addBodyLine("Log for this execution");
				
				String exceptionString = Logger.firstException;
				if (KString.isEmpty(exceptionString))
				{
					exceptionString = "No first exception.";
				}
				
				addBodyTextArea(exceptionString);
				
				exceptionString = Logger.lastException;
				
				addBodyLine("Log for last execution");
				if (KString.isEmpty(exceptionString))
				{
					exceptionString = "No last exception.";
				}
				
				addBodyTextArea(exceptionString);				
			}

			pageBody = pageBodyBuffer.toString();	
			// An empty buffer sends nothing, leaving the response to whatever the handler wrote
			// itself.
			if (pageBody != null && pageBody.length() > 0) {
				respondHTML(resp, pageBody);
			}			
		}
		
		// Runs for every method, not only GET, so the next request starts with the original stream
		// and an empty capture buffer.
		if (this.redirectSysOut)
		{				
			System.setOut(prevSystemOut);
			mySysos.reset();
		}			
	}

	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// Set before handleGet runs, so service() sends the buffered page even when the handler
		// throws.
		isGet = true;
		handleGet(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// isGet stays false for a POST, so service() does not send this line.
		addBodyLine("A post was not handled by servlet");
	}
	
	/**
	 * Returns true only when cmd=redirect was processed; the view, set and debug parameters do not
	 * change the result.
	 */
	public boolean handleGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		/**
			View system properties:
			http://localhost:7001/rdts/servlet/FbaLoadServlet?view=user.dir
		*/
		String propName = req.getParameter("view");
		// Names and values pass through KString.specialReplace before they are added to the page.
		if (KString.isEmpty(propName) == false && securityCheck(req)) {
			String propValue = System.getProperty(propName);
			if (KString.isEmpty(propValue)) {
				 propValue = "[EMPTY]";
			}
			addBodyLine("Property [" + KString.specialReplace(propName) + "] = " + KString.specialReplace(propValue));
		}
		
		/**
			Set system properties:
			http://localhost:7001/rdts/servlet/FbaLoadServlet?set=databaseEnv&value=test
		*/
		propName = req.getParameter("set");
		if (KString.isEmpty(propName) == false && securityCheck(req)) {
			String propValue = System.getProperty(propName);
			if (KString.isEmpty(propValue)) {
				 propValue = "[EMPTY]";
			}
			addBodyLine("Property [" + KString.specialReplace(propName) + "] was " + KString.specialReplace(propValue));
			
			propValue = req.getParameter("value");
			// An empty value leaves the property unchanged, and the "now is" line then shows the
			// empty input rather than the current value.
			if (KString.isEmpty(propValue) == false) {
				System.setProperty(propName, propValue);
			}
			addBodyLine("Property [" + KString.specialReplace(propName) + "] now is " + KString.specialReplace(propValue));
		}	
		
		/**
			Handle generic commands:
			?cmd=redirect
			?cmd=debug
		*/
		String cmd = req.getParameter("cmd");
		if (KString.isEmpty(cmd) == false) 
		{
			// If the url has cmd=redirect, capture System.out into the servlet log.
			if (cmd.equals("redirect")) {
				handledCmd = true;
				// Once set, redirectSysOut stays on for every later request on this instance.
				if (mySysos == null) {
					mySysos = new ByteArrayOutputStream();
					mySysps = new PrintStream(mySysos);
				}
				redirectSysOut = true;
			}			
			if (cmd.equals("debug")) {
				// Each cmd=debug flips the flag, so a second such request turns debug output off
				// again. The flag affects all later requests on this instance.
				this.debug = !this.debug;
			}
		}
		
		return handledCmd;
	}

	/**
	 * Always returns false; doPost does not call it.
	 */
	public boolean handlePost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		boolean handledCmd = false;
		return(handledCmd);
	}
	
	/**
		securityCheck
		
		Redirect to the partner portal when the session has no active user.
	*/
	public void securityCheck(HttpServletRequest req, HttpServletResponse resp) 
		throws ServletException, IOException
	{
		boolean secure = false;
		
		// getSession(true) creates a session when none exists.
		User user = (User)req.getSession(true).getAttribute("user");
		
		if (user != null && user.isActive()) {
			secure = true;
		}
		else {
			resp.sendRedirect(KAppConfig.getURL(req.getContextPath(), "/servlet/PartnerPortal"));
		}
	}
	
	/**
		securityCheck
		
		Return true if an active user is associated with the session.
	*/
	public boolean securityCheck(HttpServletRequest req)
	{
		boolean check = false;

		User user = getUser(req);
		if (user != null) {
			check = true;
		}
		return (check);
	}

	/**
		getUser
		
		Retrieve user associated with their HTTP session.
	*/
	public User getUser(HttpServletRequest req)
	{
		
		User user = (User)req.getSession(true).getAttribute("user");

      if (user == null || user.isActive() == false) {
      	if (user != null) {
      		user.endSession();
      		req.getSession().removeAttribute("user");
      		user = null;
      	}
        if (req.getSession() != null) {
          req.getSession(false);
        }
      }
		return (user);
	}
}
