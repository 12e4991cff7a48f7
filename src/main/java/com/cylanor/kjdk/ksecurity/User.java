package com.cylanor.kjdk.ksecurity;

import com.cylanor.kjdk.app.DateTime;
import com.cylanor.kjdk.app.KString;
import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.db.ConnectionManager;
import com.cylanor.kjdk.db.SQLManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HashMap;

/**
 * A class to tracks the user username and password and authenticating them
 */

public class User {

	boolean authorized = false;
	private String connectionName;
	private String group;
	private String name;
	private String password;
	private String username;
	private HashMap roles = new HashMap();
	private String myRoles;

	public User() {
	}

	/**
	 * Constructor storing the input name and password
	 * 
	 * @param String
	 *            username
	 * @param String
	 *            passkey
	 */
	public User(String username, String passkey) {
		name = username;
		password = passkey;
	}

	/**
	 * Constructor storing the input name, password and initial connection
	 * 
	 * @param String
	 *            username
	 * @param String
	 *            passkey
	 * @param String
	 *            connection
	 */
	public User(String username, String passkey, String connection) {
		name = username;
		password = passkey;
		connectionName = connection;
	}

	/**
	 * Authenticate the user
	 * 
	 * @param String
	 *            id
	 * @param String
	 *            passwd
	 * @param String
	 *            connection
	 */
	private boolean authenticate(String id, String passwd, String connection) {

		boolean authenticated = false;
		Connection dbConn = null;

		if (!KString.isEmpty(id) && !KString.isEmpty(passwd) && !KString.isEmpty(connection)) {
			try {
				dbConn =
						ConnectionManager.getConnection(id, passwd, connection);
				username = id;
				password = passwd;
				connectionName = connection;
				authenticated = true;
				group = select("SELECT PRIMARY_GROUP FROM ESYS_USERS WHERE USER_ID='" + id.replace("'", "''") + "'", true);
				SQLManager tx = new SQLManager(connectionName, dbConn);
				getRoles(tx);
				dbConn.close();
				dbConn = null;
			}
			catch (Exception e) {
				authenticated = false;
				if (dbConn != null) {
					try {
						dbConn.close();
					}
					catch (SQLException sqlEx) {
						Logger.log("Exception occurred in authenticate method of User.java " + sqlEx.getMessage());
					}
				}
				dbConn = null;
			}
		}
		return authenticated;
	}

	/**
	 * run a count query and return its value
	 * 
	 * @param String
	 *            sqlString
	 */
	private int count(String sqlString) {

		int count = 0;

		String value = select(sqlString, false);
		if (!KString.isEmpty(value)) {
			count = Integer.parseInt(value);
		}

		return count;
	}

	/**
	 * End user session
	 */
	public void endSession() {
		username = null;
		password = null;
		name = null;
		group = null;
		authorized = false;
	}

	/**
	 * @return the Database Connection Object if Authenticated
	 * @throws Exception
	 */

	public Connection getConnection() throws Exception {

		if (isActive()) {
			try {
				return ConnectionManager.getConnection(username, password, connectionName);
			}
			catch (Exception e) {
				throw e;
			}
		}
		return null;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * @return the user info
	 */
	public HashMap getInfo() {
		HashMap info = new HashMap();
		info.put("username", username);
		info.put("name", name);
		info.put("group", group);
		return info;
	}

	/**
	 * @return true if authorized user is active.
	 */
	public boolean isActive() {
		return authorized;
	}

	/**
	 * get Role access on the system
	 */
	public String getRoles(SQLManager tx) throws Exception {

		String qstring = "SELECT granted_role FROM USER_ROLE_PRIVS";
		myRoles = tx.getCSV(qstring);
		return myRoles;
	}

	public boolean isAuthorized(String roleName) {
		boolean privileges = false;
		if (!KString.isEmpty(roleName)) {
			if (roles.size() > 0) {
				if (roles.get(roleName) != null) {
					privileges = true;
				}
			}
			if (privileges == false) {
				if (!KString.isEmpty(myRoles)) {
					privileges = myRoles.contains(roleName);
				}
				else {
					String sqlString =
							"SELECT COUNT(GRANTED_ROLE) FROM USER_ROLE_PRIVS WHERE GRANTED_ROLE='" + roleName.replace("'", "''")
									+ "'";
					Logger.log(sqlString);
					if (count(sqlString) > 0) {
						privileges = true;
					}
				}
			}
		}
		return privileges;
	}

	public boolean isRdtsAdmin() {
		return isAuthorized("RDTS_ADMIN_ROLE");
	}

	public boolean isRdtsUser() {
		return isAuthorized("RDTS_MOD_ROLE");
	}

	public boolean isCdtsUser() {
		return isAuthorized("CDTS_GROUP_ROLE");
	}

	public boolean isCdtsAdmin() {
		return isAuthorized("CDTS_ADMIN_ROLE");
	}

	public boolean isReportUser() {
		return isAuthorized("CTSU_MOD_ROLE");
	}

	/**
	 * select single method
	 * 
	 * @param String
	 *            sqlString
	 * @param boolean esys
	 * @return String value
	 */
	private String select(String sqlString, boolean esys) {
		String value = null;
		SQLManager manager = null;

		try {
			if (esys) {
				String connect = null;
				if (connectionName.indexOf(".") != -1) {
					connect =
							connectionName.substring(0, connectionName.indexOf(".")) + ".esys";
				}
				else {
					connect = connectionName + ".esys";
				}
				manager = new SQLManager(connect);
			}
			else {
				manager = new SQLManager(connectionName);
			}
			value = manager.singleSelect(sqlString);
			manager.disconnect();
			manager = null;
		}
		catch (Exception e) {
			if (manager != null) {
				manager.disconnect();
			}
			manager = null;
		}
		return value;
	}

	/**
	 * Start user session : return true if authorized, false otherwise
	 * 
	 * @return boolean
	 */
	public boolean startSession() {
		return startSession(name, password, connectionName);
	}

	/**
	 * start user session, set return value - true if authorized, false
	 * otherwise
	 * 
	 * @param String
	 *            id
	 * @param String
	 *            passwd
	 * @param String
	 *            connection
	 * @return boolean
	 */
	public boolean startSession(String id, String passwd, String connection) {

		if (!KString.isEmpty(id) && !KString.isEmpty(passwd) && !KString.isEmpty(connection)) {
			if (authenticate(id.toUpperCase(), passwd, connection)) {
				authorized = true;
			}
			else {
				authorized = false;
			}
		}
		return authorized;
	}

	/**
	 * Get user name
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the Base 64 encoded Password
	 * 
	 * @return String
	 */
	public String getKey() {

		return "<![CDATA[" + Base64.getEncoder().encodeToString(password.getBytes()) + "]]>";
	}

	/**
	 * Get a Reminder Token
	 * 
	 * @return String
	 */
	private String getReminderToken() {

		String unique = DateTime.formatDateTime("ssmm");

		if (name.length() > 7) {
			unique += "#";

			for (int i = 0; i < name.length(); i++) {

				if (i % 3 == 0) {
					unique += name.charAt(i);
				}

			}
		}
		else {
			unique += "!";

			for (int i = name.length() - 1; i >= 0; i--) {

				if (i % 3 == 0) {
					unique += name.charAt(i);
				}

			}
		}

		return unique;
	}

}
