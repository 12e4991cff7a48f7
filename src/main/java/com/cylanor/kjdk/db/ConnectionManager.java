package com.cylanor.kjdk.db;

import com.cylanor.kjdk.app.KAppConfig;
import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.xml.XMLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleDriver;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * PURPOSE:
 *  The purpose of this class is to read the connection entries from the
 *  connection XML file.  It looks for the entry in the system, application
 *  and war config paths; application entries take precedence over system
 *  entries, which take precedence over war entries.
 * </pre>
 */
public class ConnectionManager {
	/**
	 * File that contains the connection information used to connect to the
	 * database (default value = Connection.xml)
	 */
	static String connectFileName = "Connection.xml";

	/**
	 * Helpers for the connection files found in the war, system and
	 * application config paths.
	 */
	private XMLHelper warHelper = null;
	private XMLHelper systemHelper = null;
	private XMLHelper appHelper = null;
	/**
	 * This name contains ".esys", so the no-argument constructor followed by getRdtsDataSource
	 * resolves to the ESYS data source.
	 */
	private String defaultDB = "ctsudev.esys";

	/**
	 * XML nodes used to parse the connection file.
	 */
	Node warConnectNode = null;
	Node systemConnectNode = null;
	Node appConnectNode = null;

	/**
	 * Default names for element and connection to look for (defaults to
	 * connection and name).
	 */
	static String tagName = "connection";
	static String attributeName = "name";

	private static OracleDriver oracleDriver = new OracleDriver();

	private String connectionName = "";

	/**
	 * Default constructor that loads the default connection entry
	 */
	public ConnectionManager() {
		getResource(defaultDB);
		connectionName = defaultDB;
	}
	/**
	 * @param dbName Name of the connection to get the connection information.
	 */
	public ConnectionManager(String dbName) {
		getResource(dbName);
		connectionName = dbName;
	}

	/**
	 * @return Name of the connection the information was loaded for.
	 */
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * @param dbName Name of the connection to look for in resources
	 */
	protected void getResource(String dbName) {
		// Any failure while reading the files is logged and swallowed. A missing or unreadable
		// file leaves its helper and node null, and get() then falls back to the default value. A
		// helper can be set while its node is null when the file lacks the named entry.
		try  {
			// Locates the connection file in the war config path.
			File warPathFile = new File(KAppConfig.getWarPath() + "config/" , connectFileName);
			File systemPathFile = null;
			File appPathFile =null;

			String appPath = KAppConfig.getAppPath() + "config/" ;
			// get() prefers the application entry, then the system entry,
			// then the war entry.
			systemPathFile = new File(KAppConfig.getSystemPath() + "config/" , connectFileName);
				// Reads the connection entry from the system file.
				if (systemPathFile.exists()) {
					systemHelper = new XMLHelper(systemPathFile);
					systemConnectNode = systemHelper.getPath(tagName,attributeName , dbName);
				}
					appPathFile = new File(appPath , connectFileName);
					if (appPathFile.exists()) {
						appHelper = new XMLHelper(appPathFile);
						appConnectNode = appHelper.getPath(tagName, attributeName, dbName);
					}

					if (warPathFile.exists()) {
						warHelper = new XMLHelper(warPathFile);
						warConnectNode = warHelper.getPath(tagName,attributeName , dbName);
					}
				} catch (Exception ex) {
					Logger.log("ConnectionManager.getResource exception "
							+ ex.getMessage());
			}
	}

	/*
	 * Return the database Connection object.
	 *
	 * @param connectionName - Name provided to the connection.xml file
	 * @return Connection object.  NULL if no connection found.
	 *
	 * @throws SQLException
	 */
	public static Connection getConnection(String connectionName) throws SQLException {

		// Only the connection name matters here. The data source is chosen through JNDI, not from
		// the file's dburl, and null is returned on failure.
		ConnectionManager manager = new ConnectionManager(connectionName);
		return manager.getRdtsDataSource(connectionName);
	}

	public String get(String property, String defaultValue) {
		String propertyValue = defaultValue;

		// The first file with a matching entry decides the value. Lower-priority files are not
		// consulted for properties missing from that entry. The default is used only when no file
		// had the entry at all.
		if (appConnectNode != null)
			propertyValue = appHelper.getNodeValue(appConnectNode, property);
		else if (systemConnectNode != null)
			propertyValue = systemHelper.getNodeValue(systemConnectNode, property);
		else if (warConnectNode != null)
			propertyValue = warHelper.getNodeValue(warConnectNode, property);

		return propertyValue;
	}

	public String get(String property) {
		return get(property, "");
	}

	/*
	 * Return the database Connection object.
	 *
	 * @param username - database account user name
	 * @param password - database password
	 * @param connectionName - connection name used in the connection file.
	 *
	 * @return Connection object.  NULL if no connection found.
	 */

	public static Connection getConnection(String username, String password, String connectionName)
	throws SQLException  {
		ConnectionManager manager = new ConnectionManager(connectionName);
		String dburl = manager.get("dburl");
		Connection db = null;
		try {
			// Registering the Oracle driver lets DriverManager resolve the configured URL. A
			// failed connect is logged and null is returned instead of throwing.
			DriverManager.registerDriver(oracleDriver);

			db = DriverManager.getConnection(dburl, username, password);
		} catch (SQLException e) {
			Logger.log("ConnectionManager.getConnection SQLException "+ e.getMessage());
		}
		return db;
	}

	public Connection getDataSource() throws SQLException  {
		Connection db = null;
		String username = null;
		String password = null;
		String dburl = null;
		String backup = null;
		try {
			username = get("username");
			password =  get("password");
			dburl = get("dburl");
			backup = get("backup");
			DriverManager.registerDriver(oracleDriver);
			db = DriverManager.getConnection(dburl, username, password);
		} catch (SQLException e) {
			// The failure is logged, then retried once with the entry named by backup, when one is
			// configured; otherwise null is returned.
			Logger.log("SQLException " + e.getMessage());
			if (!isEmpty(backup)) {
				ConnectionManager backupEntry = new ConnectionManager(backup);
				username = backupEntry.get("username");
				password =  backupEntry.get("password");
				dburl = backupEntry.get("dburl");
				DriverManager.registerDriver(oracleDriver);
				db = DriverManager.getConnection(dburl, username, password);
				}
			}
		return db;
	}

	/*
	 * Return the database connection node object.
	 *
	 * @param tagName - Name of the connection to use from Connection.xml
	 *
	 * @return Node object.  NULL if no connection found.
	 */
	public static Node getConnectInfo(String tagName) {

		ConnectionManager manager = new ConnectionManager();
		// This reloads the files for the default entry. The helpers are set whenever a file
		// exists, whether or not it holds that entry, so the search below covers every file found.
		// tagName here is a connection name, not the element name.
		manager.getResource(manager.connectionName);
		Node connectNode = null;
		// This uses the same precedence as get(): application, then system, then war.
		if (manager.appHelper != null)
			connectNode = manager.appHelper.getPath("connection", "name" , tagName);

		if (connectNode == null && manager.systemHelper != null)
			connectNode = manager.systemHelper.getPath("connection", "name" , tagName);

		if (connectNode == null && manager.warHelper != null)
			connectNode = manager.warHelper.getPath("connection", "name" , tagName);

		return connectNode;
	}

	/*
	 * Return the helper of the connection file to use.
	 *
	 * @return XMLHelper object.  return an empty helper if no connection file found.
	 */
	public XMLHelper getConnectHelper() {
		// Callers always receive a helper. When no connection file exists an empty one is
		// returned, so no null check is needed.
		XMLHelper helper = null;
		if (appHelper != null)
			helper = appHelper;
		if (helper == null)
			helper = systemHelper;
		if (helper == null)
			helper = warHelper;
		if (helper == null)
			helper = new XMLHelper();
		return helper;
	}

	private boolean isEmpty(String text) {
		return (text == null || text.length() == 0);
	}

	public static Vector getDataSources() {
		Vector dataSource = new Vector();
		ConnectionManager manager = new ConnectionManager();
		// Only the highest-priority file that exists is scanned, so entries found only in lower
		// files are not listed.
		XMLHelper helper = manager.getConnectHelper();
        NodeList list = helper.getElementsByTagName("connection");
        for (int i=0; i<list.getLength(); i++) {
            Node item = list.item(i);
           if (item.hasAttributes()) {
        	   boolean add = false;
        	   String name = null;
        	   NamedNodeMap attributes = item.getAttributes();
    		   // An entry is listed only when its type is "db", ignoring case, and its name
    		   // attribute comes before type in the attribute map. An entry with no name adds
    		   // nothing.
    		   for (int j=0; j<attributes.getLength(); j++) {
    			   Node attribute = attributes.item(j);
    	           if (attribute.getNodeName().equalsIgnoreCase("name")) {
    	               name = attribute.getNodeValue();
    	               add = true;
    	           }

    	           if (add && attribute.getNodeName().equalsIgnoreCase("type")) {
    	        	   if (attribute.getNodeValue().equalsIgnoreCase("db")) {
    	        		   dataSource.add(name);
    	        	   }
    	           }
    		   }
           }
        }
		return dataSource;
	}

	public Connection getRdtsDataSource(String connectionName)  {
		Connection db = null;
		DataSource ds = null;
		try {
			Context ctx = new InitialContext();
			// Names containing ".esys" map to the ESYS data source. Any other name, including
			// null, maps to the other one.
			if(( connectionName != null )&&( connectionName.contains( ".esys" ) ))
				ds = (DataSource)ctx.lookup("java:jboss/RDTSESYSDS");
			else
				ds = (DataSource)ctx.lookup("java:jboss/RDTSDS");
			db = ds.getConnection();
			// Connections come back with auto-commit off, so callers must commit or roll back
			// themselves. Every exception is logged and null is returned.
			db.setAutoCommit(false);
		} catch (NamingException ne) {
			Logger.log("Naming Exception occured in ConnectionManager.getRdtsDataSource" + ne.getMessage());
		} catch (SQLException se){
			Logger.log("SQL Exception occured in ConnectionManager.getRdtsDataSource" + se.getMessage());
		} catch (Exception e){
			Logger.log("Exception occured in ConnectionManager.getRdtsDataSource" + e.getMessage());
		}
		return db;
	}
}
