/*
 * Finds configuration for one named application in up to three Application.xml files (a system
 * folder, an application folder and the relative WEB-INF folder), in a kapp.properties resource
 * and in database functions. A single instance is made by getInstance, and its constructor locates
 * the folders and parses the XML. The static path getters call setPath so that this happens on
 * first use. initialize loads the properties and applies defaults from them; when LOAD_DB is true,
 * it then overrides server, database and mail settings with any non-empty values from the
 * database. get searches the parsed XML nodes in a fixed order and falls back to a caller default.
 * Every setting lives in static fields shared by all callers.
 */
package com.cylanor.kjdk.app;

import com.cylanor.kjdk.db.SQLManager;
import com.cylanor.kjdk.file.KFileHelper;
import com.cylanor.kjdk.xml.XMLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class KAppConfig
{
    String eolnSeparator = System.getProperty("line.separator");
    /**
     * The one instance, made on first need by getInstance or setPath.
     */
    private static KAppConfig kAppConfig = null;
    /**
     * Fallback system roots, used by setSystemPath when the environment has no CTSU_HOME; the D
     * path is checked before the C path.
     */
    private static String cSystemPath = "C:/CTSU/Applications/";
    private static String dSystemPath = "D:/CTSU/Applications/";
    /**
     * Relative to the working directory. Its config/Application.xml is the last source get
     * consults, and getDirectory builds on it when appPath is empty.
     */
    private static String warPath = "./public_html/WEB-INF/";
    /**
     * Stays empty until a system root is found, then always ends with a slash. A RootPath entry in
     * the system XML can replace it.
     */
    private static String appPath = "";
    static String systemPath = "";
    static String appName = "";
    private static String homeDir;
    private static XMLHelper warHelper = null;
    private static XMLHelper systemHelper = null;
    private static XMLHelper appHelper = null;
    static Node warAppNode = null;
    static Node systemAppNode = null;
    static Node appAppNode = null;

    /**
     * With the application name, these select the node that get reads: XMLHelper.getPath receives
     * the tag, the attribute and the value to match.
     */
    static String tagName = "Application";
    static String attributeName = "Name";
    static String appXMLFileName = "Application.xml";

    static boolean firstLoadApplConfig = true;

    /**
     * Writes the shared static appName, so the name of whichever caller builds the instance first
     * holds for everyone. A null or empty name becomes "RandoNode".
     */
    private KAppConfig(String app)
    {
        appName = app;

        if (app == null || app.isEmpty())
        {
            appName = "RandoNode";
        }
        getAppConfigFilePath();
    }

    public static String getAppName()
    {
        return appName;
    }

    /**
     * Looks up a connection name for the server by calling a database function through the schema
     * in root plus ".esys". When root is null, it applies the property defaults and returns null.
     * A failure is logged, the manager is disconnected and the result is null. A name is
     * upper-cased before the prefix check. For example, "abc" becomes "ABC", fails the check and
     * is replaced by the fallback.
     */
    private static String getConnection(String server)
    {
        String connection = null;
        SQLManager manager = null;
        try
        {
            if (getRoot() != null)
            {
                manager = new SQLManager(getRoot() + ".esys");
                String function = "{? = call ctsuesys.rdts.get_conn_name('" + server + "')}";
                connection = manager.callStringFunction(function);
                manager.disconnect();
            }
            else
            {
                setDefaultValues();
            }
        }
        catch (Exception e)
        {
            Logger.log("Exception occurred in KAppConfig.getConnection : " + e.getMessage());
            if (manager != null)
            {
                manager.disconnect();
            }
        }

        if (connection != null)
        {
            connection = connection.toUpperCase();
            if (!connection.startsWith("CTSU"))
            {
                Logger.log("[Please check IP against CONFIG TABLE] ==> Using default connection: ctsudev");
                connection = "ctsudev";
            }
        }
        return connection;
    }

    /**
     * Returns true whether or not the steps succeeded, because failures are only logged.
     */
    public static boolean initialize()
    {
        boolean load = false;

        try
        {
            if (properties == null)
            {
                loadProperties();
            }
            // Must run before retrieveSystemConfig, because it sets dbLoad and root, and
            // getConnection needs root.
            setDefaultValues();
            if (dbLoad)
            {
                retrieveSystemConfig();
            }
        }
        catch (Exception ex)
        {
            Logger.log("[initialize] Error: " + ex.toString());
        }
        load = true;

        return load;
    }

    /**
     * Empty input is ignored and the previous value kept. Otherwise the value is trimmed and
     * lower-cased, so " Prod " is stored as "prod". setRoot and setServer follow the same rule.
     */
    private static void setDB(String value)
    {
        if (!KString.isEmpty(value))
        {
            db = value.toLowerCase().trim();
        }
    }

    public static void setRoot(String value)
    {
        if (!KString.isEmpty(value))
        {
            root = value.toLowerCase().trim();
        }
    }

    private static void setServer(String value)
    {
        if (!KString.isEmpty(value))
        {
            server = value.toLowerCase().trim();
        }
    }

    /**
     * If no instance exists yet, one is built from the current appName. That name is empty unless
     * a caller set it, so it turns into "RandoNode".
     */
    private static void setPath()
    {
        if (kAppConfig == null)
        {
            kAppConfig = KAppConfig.getInstance(appName);
            kAppConfig.getAppConfigFilePath();
        }
    }

    /**
     * Reads HOST_NAME. loadProperties does nothing once the properties are loaded.
     */
    private static String getServerFromProperties()
            throws Exception
    {
        loadProperties();
        return kappProperty("HOST_NAME");
    }

    /**
     * The order matters. The server is set first because getConnection looks up by it. db is set
     * next, from that connection name. The two mail preferences are then read through getEsysDB,
     * which depends on db. An exception skips the remaining steps and leaves the earlier values in
     * place.
     */
    private static void retrieveSystemConfig()
    {
        try
        {
            setServer(getServerFromProperties());
            setDB(getConnection(getServer()));
            setAdminEmail(getPreferenceString("RDTS", "ADMIN_EMAIL", null, null));
            setCdtsEmail(getPreferenceString("CDTS", "ADMIN_EMAIL", null, null));
        }
        catch (Exception e)
        {
            Logger.log("[retrieveSystemConfig] Error: " + e.toString());
        }
    }

    
    /**
     * Calls a stored function with four VARCHAR arguments, all upper-cased except the default. The
     * module and parameter are required. An empty default or instance is passed as SQL NULL. Any
     * failure disconnects the manager and is rethrown wrapped in a KException.
     */
    private static String getPreferenceString(String moduleName, String paramName, String defaultValue, String dbInstance)
        throws KException {
      if (KString.isEmpty(moduleName)) {
        throw new KException("[KAppConfig.getPreferenceString] Module name is empty");
      }
      moduleName = moduleName.toUpperCase();

      if (KString.isEmpty(paramName)) {
        throw new KException("[KAppConfig.getPreferenceString] Parameter name is empty");
      }
      paramName = paramName.toUpperCase();

      if (!KString.isEmpty(dbInstance)) {
        dbInstance = dbInstance.toUpperCase();
      }

      String sql = "{ ? = call CTSUESYS.ESYS_LIBRARY.GET_PREFERENCE_STRING (?, ?, ?, ?) }";
      String value = null;
      SQLManager manager = null;

      try {
        manager = new SQLManager(getEsysDB());
        CallableStatement cstmt = manager.callableStatement(sql);
        cstmt.registerOutParameter(1, Types.VARCHAR);

        if (KString.isEmpty(moduleName)) {
          cstmt.setNull(2, Types.VARCHAR);
        } else {
          cstmt.setString(2, moduleName);
        }

        if (KString.isEmpty(paramName)) {
          cstmt.setNull(3, Types.VARCHAR);
        } else {
          cstmt.setString(3, paramName);
        }

        if (KString.isEmpty(defaultValue)) {
          cstmt.setNull(4, Types.VARCHAR);
        } else {
          cstmt.setString(4, defaultValue);
        }

        if (KString.isEmpty(dbInstance)) {
          cstmt.setNull(5, Types.VARCHAR);
        } else {
          cstmt.setString(5, dbInstance);
        }

        cstmt.execute();

        // Output parameter 1, registered before execute, carries the function's return value.
        value = cstmt.getString(1);

        if (cstmt != null) {
          cstmt.close();
        }
        manager.disconnect();

        return value;
      } catch (Exception e) {
        if (manager != null) {
          manager.disconnect();
        }
        throw new KException("[EsysLibrary.getPreferenceString]", e);
      }
    }
    
    /**
     * Reads DEFAULT_DB, RDTS_EMAIL, CDTS_EMAIL, HOST_NAME and LOAD_DB from kapp.properties. Root
     * is taken from ROOT_DB only when unset or equal to "ctsu" ignoring case, so another root
     * given through setRoot survives. An exception partway through leaves the remaining fields as
     * they were, and dbLoad starts true.
     */
    private static void setDefaultValues()
    {
        try
        {
            setDB(kappProperty("DEFAULT_DB"));
            setAdminEmail(kappProperty("RDTS_EMAIL"));
            setCdtsEmail(kappProperty("CDTS_EMAIL"));
            if ((root == null) || (root.equalsIgnoreCase("ctsu")))
            {
                setRoot(kappProperty("ROOT_DB"));
            }
            setServer(getServerFromProperties());
            String loadDb = kappProperty("LOAD_DB");
            // Any LOAD_DB value other than "true" (case ignored) turns database lookup off, and a
            // missing key does too.
            if ((loadDb != null) && (loadDb.equalsIgnoreCase("true")))
            {
                dbLoad = true;
            }
            else
            {
                dbLoad = false;
            }
        }
        catch (Exception ex)
        {
            Logger.log("KAppConfig.setDefaultValues exception. " + ex.getMessage());
        }
    }

    /**
     * Each path getter first makes sure the instance exists, so the paths are resolved before they
     * are returned.
     */
    public static String getSystemPath()
    {
        setPath();
        return systemPath;
    }

    public static String getAppPath()
    {
        setPath();
        return appPath;
    }

    public static String getWarPath()
    {
        setPath();
        return warPath;
    }

    private KAppConfig()
    {
    }

    /**
     * The name counts only on the first call. Later calls return the existing instance whatever
     * name they pass.
     */
    public static KAppConfig getInstance(String name)
    {
        if (kAppConfig == null)
        {
            kAppConfig = new KAppConfig(name);
        }
        return kAppConfig;
    }

    /**
     * Resolves the system path first and reads its Application.xml. If that file has a node for
     * the application and a RootPath, appPath becomes RootPath + appName + "/", so "E:/apps/" with
     * "Foo" gives "E:/apps/Foo/". The application folder's file and the WAR file are then read.
     * Each helper and node found is kept for get. An exception is logged and leaves the later
     * files unread.
     */
    private void getAppConfigFilePath()
    {
        try
        {
            File warPathFile = new File(warPath + "config/", appXMLFileName);
            File systemPathFile = null;
            File appPathFile = null;

            setSystemPath();

            if (systemPath.length() > 0)
            {
                systemPathFile = new File(systemPath + "config/", appXMLFileName);
            }

            if ((systemPathFile != null) && (systemPathFile.exists()))
            {
                systemHelper = new XMLHelper(systemPathFile);
                systemAppNode = systemHelper.getPath(tagName, attributeName, appName);

                if (systemAppNode != null)
                {
                    String appDefinedPath = loadAppPath(systemHelper, appName);

                    if ((appDefinedPath != null) && (appDefinedPath.length() > 0))
                    {
                        appPath = appDefinedPath + appName + "/";

                        makeDirectory(appPath);
                    }
                }
            }

            // appPath starts as "", so with no system root this looks for config/Application.xml
            // relative to the working directory.
            if (appPath != null)
            {
                appPathFile = new File(appPath + "config/", appXMLFileName);
                if (appPathFile.exists())
                {
                    appHelper = new XMLHelper(appPathFile);
                    appAppNode = appHelper.getPath(tagName, attributeName, appName);
                }
            }

            if ((warPathFile != null) && (warPathFile.exists()))
            {
                warHelper = new XMLHelper(warPathFile);
                warAppNode = warHelper.getPath(tagName, attributeName, appName);
            }
        }
        catch (Exception ex)
        {
            Logger.log("KAppConfig.getAppConfigFilePath exception " + ex.getMessage());
        }
    }

    /**
     * CTSU_HOME comes from the process environment listing. If that fails or the variable is
     * absent, the D root and then the C root are tried, and if neither exists systemPath stays "".
     * The environment value is used as given, so it must end with a separator for the
     * concatenations below to form a path.
     */
    private void setSystemPath()
    {
        try
        {
            Properties p = getEnvVars();

            systemPath = p.getProperty("CTSU_HOME");
        }
        catch (Throwable e)
        {
            systemPath = null;
        }

        if (systemPath == null)
        {
            systemPath = "";
            if (KFileHelper.exists(dSystemPath))
            {
                systemPath = dSystemPath;
            }
            else if (KFileHelper.exists(cSystemPath))
            {
                systemPath = cSystemPath;
            }
        }

        if (systemPath.length() > 0)
        {
            // For example, a root of "R/" and an application named "Foo" give an appPath of
            // "R/Foo/". A blank name uses the root itself.
            if (appName.trim().length() > 0)
            {
                appPath = systemPath + appName + "/";
            }
            else
            {
                appPath = systemPath;
            }
            makeDirectory(appPath);
        }
    }

    private static boolean loggingDirectoryError = false;

    /**
     * A failure to create the directory is only logged, and callers go on with the path. The log
     * folder itself is made here, so a failure met while logging one is not logged again.
     */
    private static void makeDirectory(String path)
    {
        try
        {
            if (!KFileHelper.exists(path))
            {
                KFileHelper.makeDirectory(path);
            }
        }
        catch (Exception ex)
        {
            if (!loggingDirectoryError)
            {
                loggingDirectoryError = true;
                Logger.log("Error creating directory " + path + ". Exception message " + ex.getMessage());
                loggingDirectoryError = false;
            }
        }
    }

    /**
     * Finds the application's node by name and returns its RootPath child value, or null when
     * there is no node.
     */
    private String loadAppPath(XMLHelper helper, String appName)
    {
        String appPathValue = null;
        Node appNode = helper.getNode(appName);

        if (appNode != null)
        {
            appPathValue = helper.getNodeValue(appNode, "RootPath");
        }
        return appPathValue;
    }

    /**
     * Returns the first non-blank value, searching in this order: the system file's application
     * node, the system file's "properties" node, the application folder's node, then the WAR node.
     * If all are blank, or a lookup throws, the default is returned. A key defined only in the WAR
     * file therefore still resolves, and a system value shadows every other one.
     */
    public static String get(String property, String defaultValue)
    {
        try
        {
            // Starts empty, so the search below always runs.
            String propertyValue = "";

            if ((propertyValue == null) || (propertyValue.trim().length() == 0))
            {
                if ((systemAppNode != null) && (propertyValue.trim().length() == 0))
                {
                    propertyValue = systemHelper.getNodeValue(systemAppNode, property);
                }

                if (propertyValue.trim().length() == 0)
                {
                    if (systemHelper != null)
                    {
                        Node systemPropNode = systemHelper.getPath(tagName, attributeName, "properties");
                        if (systemPropNode != null)
                        {
                            propertyValue = systemHelper.getNodeValue(systemPropNode, property);
                        }
                    }
                }

                if ((propertyValue == null) || (propertyValue.trim().length() == 0))
                {
                    if (appAppNode != null)
                    {
                        propertyValue = appHelper.getNodeValue(appAppNode, property);
                    }
                }

                if ((propertyValue == null) || (propertyValue.trim().length() == 0))
                {
                    if (warAppNode != null)
                    {
                        propertyValue = warHelper.getNodeValue(warAppNode, property);
                    }
                }
            }

            if (propertyValue.trim().length() == 0)
            {
                propertyValue = defaultValue;
            }
            return propertyValue;
        }
        catch (Exception e)
        {
            Logger.log("exception e " + e.getMessage());
        }

        return defaultValue;
    }

    public static String getRoot()
    {
        return root;
    }

    /**
     * Reads the Connection setting from the XML files. This is separate from the db field. The
     * marker default is returned when no file defines it.
     */
    public static String getDB()
    {
        return get("Connection", "default-errorifitisused");
    }

    /**
     * Appends ".esys" to the current db, so "prod" becomes "prod.esys". The result is null until
     * db has been set.
     */
    public static String getEsysDB()
    {
        if (db != null)
        {
            return db + ".esys";
        }
        return db;
    }

    private static void setAdminEmail(String value)
    {
        if (!KString.isEmpty(value))
        {
            email = value;
        }
    }

    public static void setCdtsEmail(String value)
    {
        if (!KString.isEmpty(value))
        {
            cdtsEmail = value;
        }
    }

    public static String getTimestamp()
    {
        // Short date and long time in the JVM's default locale and time zone.
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
        String timestamp = formatter.format(new Date());
        return timestamp;
    }

    /**
     * help, directory and usage only write fixed reference text to the log.
     */
    public void help()
    {
        Logger.log("Utilities:");
        Logger.log("--------------------------------------");
        Logger.log("javac, java");
        Logger.log("jconsole");
        Logger.log("");
    }

    public void directory()
    {
        Logger.log("Directory Structure");
        Logger.log("---------------------------------");
        Logger.log("The environment separates by workspaces (servers: localhost) and also by projects (applications).  The following table describes a typical project directory structure.");
        Logger.log("");
        Logger.log("Application Directory Description");
        Logger.log("---------------------------------");
        Logger.log("/ The top of the development directory tree. For this application, the only files in this directory are the build.xml file (the default Ant build file) and the build.properties file (which contains properties that are specific to this particular host).");
        Logger.log("|--build  This directory is the place you build the WAR file in preparing it for deployment. Beneath it is built a direct image of what must go in the WAR file (which is discussed in more detail in the next section). Between builds, this entire directory may be deleted and rebuilt from scratch.");
        Logger.log("|--classes  Binary class files");
        Logger.log("|--db This directory contains database scripts, packages, triggers, and functions.");
        Logger.log("|--deploy This directory contains nothing except those files that will be physically deployed to the server to be run. For this application, this is a single file: [application name].war.");
        Logger.log("|--docs Project documentation is maintained in this directory.");
        Logger.log("|--lib  This directory holds all the .jar files and other library files. All these files are later copied into the build directory for inclusion in the war file.");
        Logger.log("|--src  This is the top of the source directory where all your source code goes.  We recommend that you manage check-in/check-out to and from source control from within this directory. In addition to all Java source files, any other files that must be placed somewhere on the classpath (for example, .properties files) should be placed here as well.");
        Logger.log("|--test This directory contains test data files for testing purposes.");
        Logger.log("|--web  The top of your Web application (.jsp files, images, and so on) directory.");
        Logger.log("|--WEB-INF  The web.xml, struts-config.xml, and all Struts and other JSP custom tag library files (tld files) reside here.");
        Logger.log("");
        Logger.log("Web Applications Directory Setup: [WAR file]");
        Logger.log("---------------------------------");
        Logger.log("/ The top of the Web app directory tree. If you have an index.jsp file, it goes here. You’ll generally have subdirectories below here for other .jsp files, images, and so on.");
        Logger.log("|--WEB-INF  This directory holds the web.xml file, which is the deployment descriptor for the Web app itself. It also holds all TLD files for the Struts and other tag libraries as well as the struts-config.xml configuration file.");
        Logger.log("|--lib  This holds library files (.jar files) that are specific to this particular application.");
        Logger.log("|--classes  This is the top-level directory for all your compiled .class files. As mentioned previously, any of your applications .properties or other files that must be on your classpath must go in this directory structure as well. This directory structure (except for the META-INF directory, which is created by the ant <war> task) is created in your development area (in the build section) by the Ant build script, and then compressed into the Web archive (.war) file for deployment.");
        Logger.log("|--config This directory holds the Connection.xml file for database connectivity.");
        Logger.log("|--logs This directory holds application log files.");
        Logger.log("");
    }

    public void usage()
    {
        Logger.log("Basic usage");
        Logger.log("---------------------------------");
        Logger.log("ant [jar | web | ws] - application jar, web site, web service");
        Logger.log("java [class_name] - run java application");
        Logger.log("");
    }

    /**
     * Runs ipconfig and takes the text after the first colon on the first line that mentions an IP
     * or IPv4 address. count stops later matches from replacing it. The result is "" when nothing
     * matches or the command cannot be started.
     */
    public static String getIpAddress()
    {
        String ip = "";

        try
        {
            Runtime rt = Runtime.getRuntime();
            Process p = rt.exec("ipconfig");
            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            BufferedReader br = new BufferedReader(isr);

            String line = null;
            int count = 0;
            while ((line = br.readLine()) != null)
            {
                if (((line.indexOf("IP Address") == -1) && (line.indexOf("IPv4 Address") == -1)) || (count != 0))
                {
                    continue;
                }
                StringTokenizer st = new StringTokenizer(line, ":");
                st.nextToken();
                String token = st.nextToken().trim();

                Logger.log("[retrieveIP] " + token);
                if (token == null)
                {
                    continue;
                }
                ip = token;
                count++;
            }
            br.close();
            p.destroy();
        }
        catch (IOException e)
        {
            Logger.log("[retrieve ip] Error: " + e.toString());
        }

        return ip;
    }

    /**
     * Uses LogFileDir only if the properties are already loaded and the value is non-blank; it
     * does not load them itself. Otherwise it uses logs/ under the application or WAR path, which
     * is created if missing.
     */
    public static String getLogDirectory()
    {
        String dirPath = "";
        setPath();

        if (properties != null)
        {
            dirPath = properties.getProperty("LogFileDir");
        }

        if ((dirPath == null) || (dirPath.trim().length() == 0))
        {
            dirPath = getDirectory("logs/");
        }

        return dirPath;
    }

    /**
     * Prefers appPath and falls back to warPath. For example, "logs/" with an appPath of "R/Foo/"
     * gives "R/Foo/logs/". The directory is created before the path is returned.
     */
    public static String getDirectory(String path)
    {
        String dirPath = "";
        setPath();

        if (appPath.length() > 0)
        {
            dirPath = appPath + path;
        }
        else
        {
            dirPath = warPath + path;
        }
        makeDirectory(dirPath);
        return dirPath;
    }

    /**
     * Looks up web.xml through the system class loader and returns its URL path, or "" when it is
     * not found.
     */
    public static String getWebDirectory()
    {
        URL webDir = ClassLoader.getSystemResource("web.xml");
        if (webDir != null)
        {
            return webDir.getPath();
        }
        return "";
    }
    
    /**
     * Loads the properties on first use. An IOException is swallowed and the result is null.
     */
    public static String kappProperty(String property)
    {
        String kappProperty = null;

        if (properties == null)
        {
            try
            {
                loadProperties();
                kappProperty = properties.getProperty(property);
            }
            catch (IOException e)
            {
            }
        }
        else
        {
            kappProperty = properties.getProperty(property);
        }
        return kappProperty;
    }
    private static void loadProperties()
            throws IOException
    {
        if (properties == null)
        {
            Class c = KAppConfig.class;
            // The resource name is relative, so it is resolved in this class's own package.
            InputStream file = c.getResourceAsStream("kapp.properties");
            // Assigned before load, so the field is non-null from here on and later calls do not
            // load again.
            properties = new Properties();
            properties.load(file);
            file.close();
        }
    }

    /**
     * Joins the scheme prefix, the server and the value of "<servletName>.default". An unset
     * server or key appears in the result as the text "null".
     */
    public static String getURL(String servletName)
    {
        String url = null;
        String servlet = kappProperty(servletName + ".default");

        url = "http://" + server + servlet;

        return url;
    }

    /**
     * Builds an HTTPS address from server and servlet when the matching jar exists; a value
     * starting with "cdts" needs the cdts jar, any other value needs the rdts jar. Otherwise it
     * returns the part after the last slash, so "/a/b/Servlet" gives "Servlet".
     */
    public static String getURL(String context, String servletName)
    {
        String url = null;
        String servlet = kappProperty(servletName + ".default");
        String prefix = servlet.toLowerCase();
        File cdtsFile = new File("D:/Oracle/iSuites/Apache/Jserv/Jars/cdts.jar");
        File rdtsFile = new File("D:/Oracle/iSuites/Apache/Jserv/Jars/rdts.jar");

        boolean local = false;

        if (local)
        {
            cdtsFile = new File("C:/Sandbox/java/deploy/cdts.jar");
            rdtsFile = new File("C:/Sandbox/java/deploy/rdts.jar");
        }

        if ((prefix.startsWith("cdts")) && (cdtsFile.exists()))
        {
            url = "https://" + server + servlet;
        }
        else if (rdtsFile.exists())
        {
            url = "https://" + server + servlet;
        }
        else
        {
            url = servlet;
            if (url.length() > 0)
            {
                url = url.substring(url.lastIndexOf("/"));
                url = url.substring(1);
            }
        }

        return url;
    }

    /**
     * These settings are filled by initialize. db holds the lower-cased connection name, and root
     * is the schema used to look connections up.
     */
    protected static String db = null;
    public static String root = null;
    static Document web = null;
    private static String server = null;
    private static String email = null;
    private static String cdtsEmail = null;
    /**
     * True until setDefaultValues reads LOAD_DB.
     */
    private static boolean dbLoad = true;

    /**
     * Null until loadProperties runs. After that it is shared by every caller.
     */
    public static Properties properties = null;

    /**
     * Lists the environment with a shell command chosen by OS name and parses each line at its
     * first '=', so "A=b=c" gives key "A" and value "b=c". A repeated key keeps its last value.
     */
    private static Properties getEnvVars()
            throws Throwable
    {
        Process p = null;
        Properties envVars = new Properties();
        Runtime r = Runtime.getRuntime();
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.indexOf("windows 9") > -1)
        {
            p = r.exec("command.com /c set");
        }
        else if ((osName.indexOf("windows") > -1) ||
                (osName.indexOf("nt") > -1) ||
                (osName.indexOf("windows 2000") > -1) ||
                (osName.indexOf("windows xp") > -1))
        {
            p = r.exec("cmd.exe /c set");
        }
        else
        {
            p = r.exec("env");
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;

        while ((line = br.readLine()) != null)
        {

            int idx = line.indexOf('=');
            // continuation lines of multi-line values carry no key
            if (idx < 0)
            {
                continue;
            }
            String key = line.substring(0, idx);
            String value = line.substring(idx + 1);

            envVars.setProperty(key, value);
        }
        br.close();
        p.destroy();

        return envVars;
    }

    /**
     * Cached after the first call. APP_HOME is used if set, otherwise a fixed default. The value
     * is trimmed and a slash is added if it has no trailing separator, so "E:/x" becomes "E:/x/".
     */
    public static String getHomeDirectory()
    {
        if (KString.isEmpty(homeDir))
        {
            homeDir = kappProperty("APP_HOME");
        }

        if (KString.isEmpty(homeDir))
        {
            homeDir = "D:/CTSU/Applications/RDTS/";
        }
        homeDir = homeDir.trim();

        if ((!homeDir.endsWith("/")) && (!homeDir.endsWith("\\")))
        {
            homeDir += "/";
        }

        return homeDir;
    }

    /**
     * Reads KEYSTORE_HOME, loading the properties first if needed.
     */
    public static String getKeystoreFromProperties()
            throws Exception
    {
        loadProperties();
        return kappProperty("KEYSTORE_HOME");
    }

   /**
    * The trimmed, lower-cased host name. It is null until defaults or database settings have been
    * applied.
    */
   public static String getServer()
   {
      return server;
   }
}
