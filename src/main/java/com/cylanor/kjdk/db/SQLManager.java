package com.cylanor.kjdk.db;

import com.cylanor.kjdk.app.KAppConfig;
import com.cylanor.kjdk.app.KException;
import com.cylanor.kjdk.app.KString;
import com.cylanor.kjdk.app.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//============================================================================
//Class		SQLManager
//Purpose	Contains queries and executeUpdate methods
//============================================================================
public class SQLManager {
	public String connectionName        = null;
	private Connection  dbConnection    = null;
	public boolean debug                = false;
	public PreparedStatement lastPrep	= null;

    /**
     * Creates a new SQLManager connection
     * to the default server
     */
    public SQLManager() throws Exception {
		super();

		connect("ctsudev.esys");
    }

	/**
	 * Returns a SQLManager object wrapping an existing connection.
	 */
	public SQLManager(String connection,Connection dbConn) throws Exception {
		this.connectionName = connection;
		this.dbConnection = dbConn;
	}

    /**
     * Creates a new SQLManager connection
     *
     */
    public SQLManager(String connectionName) throws Exception {
        connect(connectionName);
    }

	public SQLManager( String dbConnection, String application ) throws Exception {
		if ( dbConnection!=null ) this.connectionName = dbConnection;
		if (application!=null && application.startsWith(".")) this.connectionName = dbConnection+application;
		else this.connectionName = this.getConnectionName(application);
		Logger.log("Application Connection: "+this.connectionName);
	}

	/**
	 * @param user
	 * @param password
	 * @param connectionType
	 */
	public SQLManager(String user, String password, String connectionType) throws Exception {
		super();
		this.dbConnection = ConnectionManager.getConnection(user,password,connectionType);
		this.connectionName = connectionType;
	}

    /**
     * Use this method when package is a function and RETURNS a number
     * with a function call, this method will call the function and
     * return what that function returns as a string!
     *
     *<pre>
     * Example:
     * sqlString = "{ ? = call Govt_Geography.get_geocode_from_letter(" +
     *             " :tabulation_code )}" ;
     *
     * sqlManager = new SQLManager(); // Connects to default server
     *
     * returnValue = sqlManager.callFunction(sqlString);
     *</pre>
     */
    public String callFunction(String sqlString) throws Exception {
        String returnValue = null;
        CallableStatement cstmt = null;

        try {
            connect();
            cstmt = this.dbConnection.prepareCall(sqlString);

            cstmt.registerOutParameter(1, Types.NUMERIC);
            cstmt.execute();
            returnValue = cstmt.getString(1);
            cstmt.close();
        } catch ( Exception e ) {
	        try {
				reconnect();
		        cstmt = this.dbConnection.prepareCall(sqlString);

		        cstmt.registerOutParameter(1, Types.NUMERIC);
		        cstmt.execute();
		        returnValue = cstmt.getString(1);
		        cstmt.close();
	        } catch ( Exception ee ) {
	            Logger.logGlobal(ee, "[SQLManager.callFunction] "+sqlString);
			throw ee;
		}
        }
        cstmt = null;

        return returnValue;
    }

    /**
     * Use this method when package is a function and RETURNS an integer
     * with a function call, this method will call the function and
     * return what that function returns!
     *
     *<pre>
     * Example:
     * sqlString = "{ ? = call Govt_Segment_API.get_cases_in_segment(" +
     *             " :segment_id, 1 ) }"
     *
     * sqlManager = new SQLManager(); // Connects to default server
     *
     * returnValue = sqlManager.callIntFunction(sqlString);
     *</pre>
     */
    public int callIntFunction(String sqlString) throws Exception {
        int returnValue;
        CallableStatement cstmt = null;

        try {
            connect();
            cstmt = this.dbConnection.prepareCall(sqlString);
            cstmt.registerOutParameter(1, Types.INTEGER);
            cstmt.execute();
            returnValue = cstmt.getInt(1);
            cstmt.close();
		} catch (Exception ex) {
			try {
				reconnect();
				cstmt = this.dbConnection.prepareCall(sqlString);
				cstmt.registerOutParameter(1, Types.INTEGER);
				cstmt.execute();
				returnValue = cstmt.getInt(1);
				cstmt.close();
			} catch (Exception ee){
				Logger.logGlobal(ee,"DbPkgs.batchFunction: Error: "+sqlString);
				throw ex;
			}
        } finally {
            if ( cstmt!=null ) cstmt.close();
        }

        return returnValue;
    }

    /**
     * Use this method when package is a function and RETURNS a string
     * with a function call, this method will call the function and
     * return what that function returns!
     *
     *<pre>
     * Example:
     * sqlString = "{ ? = call Govt_Geography.get_geocode_from_letter(" +
     *             " :tabulation_code )}" ;
     *
     * sqlManager = new SQLManager(); // Connects to default server
     *
     * returnValue = sqlManager.callStringFunction(sqlString);
     *</pre>
     */
    public String callStringFunction(String sqlString) throws Exception {
		if ( KString.isEmpty(sqlString) ) throw new KException("Sql string is empty");
        CallableStatement cstmt = null;
        String returnValue = null;

        try {
			connect();
			cstmt = this.dbConnection.prepareCall(sqlString);

			cstmt.registerOutParameter(1, Types.VARCHAR);
			cstmt.execute();
			returnValue = cstmt.getString(1);
			cstmt.close();
        } catch ( Exception e ) {
	        try {
				reconnect();
		        cstmt = this.dbConnection.prepareCall(sqlString);

		        cstmt.registerOutParameter(1, Types.VARCHAR);
		        cstmt.execute();
		        returnValue = cstmt.getString(1);
		        cstmt.close();
	        } catch ( Exception ee ) {
	            Logger.logGlobal(ee, "[SQLManager.callStringFunction] "+sqlString);
			throw ee;
		}
        }
        cstmt = null;

        return returnValue;
    }

    public void  callProcedure(String sqlString) throws Exception {
        CallableStatement cstmt = null;

		try {
			connect();
			cstmt = this.dbConnection.prepareCall(sqlString);
			cstmt.execute();
			cstmt.close();
		 } catch ( Exception e ) {
		 	try {
				reconnect();
				cstmt = this.dbConnection.prepareCall(sqlString);
				cstmt.execute();
				cstmt.close();
		 	} catch ( Exception ee ) {
		 	    Logger.logGlobal(ee, "[SQLManager.callProcedure] "+sqlString);
				throw ee;
		 	}
		 }
        cstmt = null;
	}

    public void commit() throws SQLException {
        this.dbConnection.commit();
    }

	private void connect() throws Exception {
		connect(this.connectionName);
	}

	/**
	 * Opens the connection using the default datasource
	 * Makes the SQLManager optimistic about using conntion
	 *
	 * @param connectionName
	 * @throws Exception
	 */
	public void connect(String connectionName) throws Exception {
		try {
	        if (this.dbConnection == null || this.dbConnection.isClosed()) {
				this.dbConnection = ConnectionManager.getConnection(connectionName);
				this.connectionName = connectionName;
	   		} else { // connection exists and is open
				if (!this.connectionName.equalsIgnoreCase(connectionName)) {
					this.dbConnection.close();
					this.dbConnection = ConnectionManager.getConnection(connectionName);
					this.connectionName = connectionName;
				}
		    }
		} catch (Exception e){
			try {
				// Failed because connecion is dead
				this.dbConnection = ConnectionManager.getConnection(connectionName);
				this.connectionName = connectionName;
			} catch (Exception ee) {
				Logger.log("Exception occurred: " + ee.getMessage());
				throw ee;
			}
		}
    }

    public void disconnect() {
        try {
            if (this.dbConnection != null && ! this.dbConnection.isClosed()) {
                this.dbConnection.close();
            }
            this.dbConnection = null;
        } catch(SQLException e) {
            Logger.log("Exception occurred: " + e.getMessage());
            this.dbConnection = null;
        }
        this.connectionName = null;
    }

    public int executeBatch(String sqlString) throws Exception {
		if ( KString.isEmpty(sqlString) ) throw new KException("Sql string is empty");
        Statement stmt = null;
        int[] updateCounts = null;


		String message = "[SQLManager.executeBatch] SQL not executed ["+this.connectionName+"] "+sqlString;
		try {
			connect();
			stmt = this.dbConnection.createStatement();
			stmt.addBatch(sqlString);

			updateCounts = stmt.executeBatch();
			commit();
		 } catch ( Exception e ) {
		 	try {
				reconnect();
				stmt = this.dbConnection.createStatement();
				stmt.addBatch(sqlString);
				updateCounts = stmt.executeBatch();
				commit();
		 	} catch ( Exception ee ) {
				rollback();
		 		Logger.logGlobal(e,message);
		 		throw ee;
		 	}
		} finally {
			if ( stmt!=null ) stmt.close();
		}

		int count = 0;
		if ( updateCounts!=null ) count = updateCounts[0];
		return count;
	}

    public void rollback() throws SQLException {
        this.dbConnection.rollback();
    }

    /**
     * Executes a String of commands.
     * Usually a batch
     */
    public int[] executeBatch(String[] sqlBatch) throws Exception {
        Statement stmt = null;
        int[] updateCounts = null;

        String message = "[SQLManager.executeBatch] ("+this.connectionName+") ";
		try {
			connect();
			stmt = this.dbConnection.createStatement();

	        for ( int i=0; i < sqlBatch.length; i++ ) {
	            String command = sqlBatch[i];

				if (KString.isEmpty(command)) {
					throw new KException(message + " Batch command " + i + " is empty");
				} else if (command.toUpperCase().startsWith("SELECT")) {
					if(command.indexOf(":")!=-1) {
						Logger.log("[DEBUG] Bind variables: "+command);
					} else {
						ResultSet rs = this.executeQuery(command);
						while(rs.next()) Logger.log(rs.toString());
					} // EndIf
				} else {
					stmt.addBatch(command);
				} // EndIf
	        } // EndFor

			updateCounts = stmt.executeBatch();
			commit();
		 } catch ( Exception e ) {
		 	try {
				reconnect();
				stmt = this.dbConnection.createStatement();

				for ( int i=0; i < sqlBatch.length; i++ ) {
					String command = sqlBatch[i];

					if (KString.isEmpty(command)) {
						throw new KException(message + " Batch command " + i + " is empty");
					} else if (command.toUpperCase().startsWith("SELECT")) {
						if(command.indexOf(":")!=-1) {
							Logger.log("[DEBUG] Bind variables: "+command);
						} else {
							ResultSet rs = this.executeQuery(command);
							while(rs.next()) Logger.log(rs.toString());
						} // EndIf
					} else {
						stmt.addBatch(command);
					} // EndIf
				} // EndFor

				updateCounts = stmt.executeBatch();
				commit();
		 	} catch ( Exception ee ) {
				rollback();
		 		Logger.logGlobal(e,message);
		 		throw ee;
		 	}
		}

        return updateCounts;
    }

    public static String eolnSeparator = System.getProperty("line.separator");

    /** Executes a batch represented in a document */
    public int executeBatch (Document document) throws Exception {
    	int rows = 0;
    	SQLManager sqlManager = null;
    	try {
			KAppConfig.getInstance("RANDONODE");
			sqlManager = new SQLManager(KAppConfig.getDB());

			rows += sqlManager.executeBatch("serializableVersionID",document.getDocumentElement());
			sqlManager.commit();
    	} catch (Exception e){
    		Logger.log("Exception occurred: " + e.getMessage());
    		throw e;
    	} finally {
    		if ( sqlManager!=null ) sqlManager.disconnect();
    	} // EndTry
    	return rows;
    }

    public int executeBatch (File file) throws Exception {
    	int rows = 0;

    	try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(file);

			rows = executeBatch(document);
    	} catch (Exception e) {
			Logger.log("Exception occurred: " + e.getMessage());
    	} // EndTry

    	return rows;
    }

    /** Executes a batch represented in an element */
    public int executeBatch (String id, Element node) throws Exception {
    	int rows = 0;

    	if (node!=null && node.hasAttributes()) {
    		NamedNodeMap map = node.getAttributes();
    		Properties attributes = new Properties();

    		for (int i=0;i<map.getLength();i++) {
				Node attribute = map.item(i);
				attributes.put(attribute.getNodeName(),attribute.getNodeValue());
    		}

			if ( node.hasChildNodes() ) {
				NodeList event = node.getChildNodes();

				for (int i=0;i<event.getLength();i++){
				}

			}

			String sql = "INSERT INTO odm_data ";
			sql += "(ID, ELEMENT, OID, NAME, PARENT, NODE)";
			sql += " VALUES ";
			sql += "(:ID, :ELEMENT, :OID, :NAME, :PARENT, :NODE)";

			PreparedStatement pstmt = this.dbConnection.prepareStatement(sql);

			pstmt.setString(1,id);
			pstmt.setString(2,node.getNodeName());
			pstmt.setString(3,(String) attributes.get("OID"));
			pstmt.setString(4,(String) attributes.get("Name"));
			pstmt.setString(5,this.toTag(node.getParentNode()));
			pstmt.setString(6,this.toTag(node));

			rows += pstmt.executeUpdate();

			pstmt.close();
    	} // EndIf

    	return rows;
    } // End executeBatch

	/**
	 * Creates XML string for node in document
	 *
	 * @param node
	 * @return empty tag with the node's attributes
	 */
    public String toTag(Node node) {
    	StringBuffer xmlString = new StringBuffer();

    	if (node!=null) {
			xmlString.append("<" + node.getNodeName());

			if (node.hasAttributes()) {
				NamedNodeMap map = node.getAttributes();

				for (int i=0;i<map.getLength();i++) {
					Node attribute = map.item(i);

					xmlString.append(" ");
					xmlString.append(attribute.getNodeName());
					xmlString.append("=\"");
					xmlString.append(attribute.getNodeValue());
					xmlString.append("\"");
				}
			} // EndIf

			xmlString.append("/>"+eolnSeparator);
    	}

    	return xmlString.toString().trim();
    }

    /**
     * Perform a database retrieve as a raw SQL String.
     */
    public ResultSet executeQuery(final String sqlString) throws Exception {
		if ( KString.isEmpty(sqlString) ) throw new KException("Sql string is empty");
        PreparedStatement prep = null;
        ResultSet rs = null;

		try {
			connect();
			prep = this.dbConnection.prepareStatement(sqlString);
			rs = prep.executeQuery();
			lastPrep = prep;
		 } catch ( Exception e ) {
			String message = "[SQLManager.executeQuery] "+this.connectionName+": "+sqlString;
		 	try {
		 		reconnect();
		 		prep = this.dbConnection.prepareStatement(sqlString);
		 		rs = prep.executeQuery();
				lastPrep = prep;
		 	} catch ( Exception ee ) {
		 		Logger.logGlobal(ee, message);
		 		throw ee;
		 	}
		 }

        return rs;
    }

	/**
	 * Should use this for all results from executeQuery(String)
	 *
	 * @param rs
	 * @return true while rows remain; closes the statement and result set at the end
	 */
    public boolean next(ResultSet rs) throws SQLException {
		boolean next = false;

		if ( rs!=null ) {
			next = rs.next();
			if ( !next ) {
				if ( this.lastPrep!=null ) this.lastPrep.close();
				rs.close();
			}
		}

		return next;
	}

    /**
     * Executes update statement
     * Default rollback checking should by done at individal level
     */
    public int executeUpdate(String sqlString) throws Exception {
		if ( KString.isEmpty(sqlString) ) throw new KException("Sql String is empty");
        PreparedStatement prep = null;
		int rows = 0;

		try {
			connect();
			prep = this.dbConnection.prepareStatement(sqlString);
			rows = prep.executeUpdate();
			commit();
			return rows;
		 } catch ( Exception e ) {
			String message = "[SQLManager.executeUpdate] "+this.connectionName+": "+sqlString;
		 	try {
		 		reconnect();
		 		prep = this.dbConnection.prepareStatement(sqlString);
		 		rows = prep.executeUpdate();
		 		commit();
		 	} catch ( Exception ee ) {
				rollback();
		 		Logger.logGlobal(e, message);

		 		throw ee;
		 	}
		} finally {
			if ( rows > 0 ) this.dbConnection.commit();
			if ( prep!=null ) {prep.close(); prep = null;}
		}

		return rows;
    }

    public int executeUpdate(PreparedStatement pstmt) throws Exception {
        int rows = -1;

        try {
            rows = pstmt.executeUpdate();
        } catch ( Exception e ) {
            Logger.logGlobal("[SQLManager.executeUpdate] "+this.connectionName+": "+e.toString());
        }

        return rows;
    }

	/**
	 * Returns the next value of a sequence
	 *
	 * @param seq
	 * @return next value, -1 if none
	 * @throws Exception
	 */
    public int getNextVal(String seq) throws Exception {
        ResultSet rs = null;
        int nextval = -1;

        if ( !isSequenceName(seq) ) throw new KException("[SQLManager.getNextVal] Invalid sequence name: "+seq);

        try {
            String sqlString = "select "+seq+".nextval from dual";
            rs = executeQuery(sqlString);
            while (rs.next()){
                nextval = rs.getInt("nextval");
            }

            rs.close();
            closePreparedStatement();
        } catch (Exception ex) {
            if ( rs!=null ) rs.close();
            throw ex;
        } // EndTry

        return nextval;
    } // EndMethod

	/**
	 * Checks that a sequence name is a plain or schema-qualified
	 * SQL identifier, with each part unquoted or double-quoted.
	 */
	private static boolean isSequenceName(String seq) {
		if ( seq==null ) return false;
		String part = "(\"[^\"\\u0000]+\"|[\\p{L}][\\p{L}\\p{N}_$#]*)";
		return seq.matches(part+"(\\."+part+")*");
	}

	/**
	 * Method to translate a string to proper SQL object
	 * name.
	 *
	 * /UserData@EntityName -> UD_Entity_Name
	 *
	 * @param name
	 * @return
	 */
	public String getSQLName(String name){
		StringBuffer sqlName = new StringBuffer();
		String attribute = "";

		// Divide out the attribute
		if ( name!=null ) {
			if ( name.indexOf("@")!=-1 ) {
				attribute = name.substring(name.indexOf("@") + 1);
				name = name.substring(0,name.indexOf("@"));
			}
		}

		if ( name!=null ) {
			if ( name.indexOf("/")!=-1 ) {
				// Get uppercase letter
				StringTokenizer st = new StringTokenizer(name,"/");

				while(st.hasMoreTokens()){
					String token = st.nextToken();

					char[] capitalLetters = token.toCharArray();

					for ( int i=0; i < capitalLetters.length; i++ ){
						if ( Character.isUpperCase(capitalLetters[i])){
							sqlName.append(Character.toString(capitalLetters[i]));
						}
					}
				}

			} // EndIf
		}

		if ( sqlName.length() > 0 ) sqlName.append("_");

		// Deal with attribute name, _ before a capital that follows a lowercase letter
		if ( attribute!=null && attribute.length()>0){
			char[] capitalLetters = attribute.toCharArray();
			boolean previous = false;
			boolean first    = true;

			for (int i=0; i < capitalLetters.length; i++){

				if (Character.isUpperCase(capitalLetters[i])){
					if ( first ){
						sqlName.append(Character.toString(capitalLetters[i]));
						first = false;
					} else if ( previous ){
						sqlName.append(Character.toString(capitalLetters[i]));
					} else {
						sqlName.append("_" + Character.toString(capitalLetters[i]));
					}

					previous = true;
				} else {
					sqlName.append(Character.toString(capitalLetters[i]));
					previous = false;
				} // EndIf
			}

		}

		return sqlName.toString();
	}

    public Connection getConnection() {
        return this.dbConnection;
    }

    public boolean isConnected() {
        boolean connected = false;

        try {
            if ((this.dbConnection != null) && (! this.dbConnection.isClosed())){
                connected = true;
            }
        } catch (SQLException e) {
            Logger.log("Exception occurred: " + e.getMessage());
        }

        return connected;
    }

    /*
     * Use this method if you must retrieve large ammounts of data
     * from the database and the resultset object is to ugly and is too over whelming to use.
     */
    public PreparedStatement preparedStatement(String sqlString) throws Exception {
        PreparedStatement prep = null;

        try {
	        if ( debug ) Logger.logGlobal(sqlString);

            connect();
            prep = this.dbConnection.prepareStatement(sqlString);
		 } catch ( Exception e ) {
			String message = "[SQLManager.executeQuery] "+this.connectionName+": "+sqlString;
		 	try {
		 		reconnect();
		 		prep = this.dbConnection.prepareStatement(sqlString);
		 	} catch ( Exception ee ) {
		 		Logger.logGlobal(e, message);
		 		throw ee;
		 	}
		 }

        return prep;
    }

    /**
     * Forces connection to use current connection name
     */
    public void reconnect() throws Exception {
    	try {
			if ( this.dbConnection!=null ) this.dbConnection.close();
			this.dbConnection = ConnectionManager.getConnection(this.connectionName);
    	} catch (Exception e) {
			String message = "Connection Dead. Opening: "+this.connectionName;

			try {
				this.dbConnection = ConnectionManager.getConnection(this.connectionName);
			} catch (Exception ee) {
				Logger.logGlobal(e, message);
				throw ee;
			}
    	} // EndTry
    }

    public static String getConnectionName(String contextName){
		KAppConfig.getInstance(contextName);
		return KAppConfig.getDB();
    }

	/**
	 * Sets the main connection of the SQLManager
	 *
	 * Does not open new connection
	 *
	 * @param connectionName
	 */
	public void setConnectionName(String connectionName){
		this.connectionName = this.getConnectionName(connectionName);
	} // EndMethod

    public String singleSelect(String sqlString) throws Exception {

        String resultString = null;

        if (isConnected() && !KString.isEmpty(sqlString)) {
            ResultSet rs = null;

            if(this.debug) Logger.log("[SQLManager.select] "+this.connectionName+": "+sqlString);

            try {
                rs = this.executeQuery(sqlString);
                if (rs.next()){
                    resultString = rs.getString(1);
                }

                if(rs!=null){
                    rs.close();
                    rs = null;
                }
                closePreparedStatement();
            } catch(Exception ex) {
                if(this.debug) Logger.log("[SQLManager.select] Exception: " + ex.toString());
                throw new Exception("[SQLManager.select] Exception: " + ex.toString());
            } // EndTry
        } else {
        	if ( this.debug ) {
				if(isConnected()) Logger.log("[SQLManager.select] SQL: " + sqlString);
				else Logger.log("[SQLManager.select] DB not connected.");
        	}
        } // EndIf

        return resultString;

    } // singleSelect

	/**
	 * Get data from simple comma separted value String from
	 * query string.
	 */
	public String getCSV(String qstring) throws Exception {

        String resultString = new String();

        if (isConnected() && !KString.isEmpty(qstring)) {
            ResultSet rs = null;
            String comma = "";

            try {
	            rs = this.executeQuery(qstring);

				while(rs.next()) {
					resultString += comma + rs.getString(1);
					comma = ",";
				} // EndWhile

				rs.close();
				rs = null;
				closePreparedStatement();
            } catch(Exception ex) {
                if(this.debug) Logger.log("[SQLManager.select] Exception: " + ex.toString());
                throw new Exception("[SQLManager.select] Exception: " + ex.toString());
            } // EndTry
        } // EndIf

        return resultString;

		} // End getCSV(String)

	/**
	 * Closes last prepated statement
	 */
	public void closePreparedStatement() {
		if ( this.lastPrep!=null ) {
			try {
				this.lastPrep.close();
				lastPrep = null;
			} catch (SQLException e) {
				Logger.log("Exception occurred: " + e.getMessage());
			} // EndTry
		} // EndIf
	} // End closePreparedStatement

    /**
     * Use this method when package is a proecedure
     * with an IN/OUT param
     *
     *<pre>
     * Example:
     * sqlString = "{ call pkg_id.procedure(:parm) }"
     *
     * sqlManager = new SQLManager(); // Connects to default/current server
     * callableStatement= sqlManager.callableStatement(sqlString);
     * callableStatement.registerOutParameter(1, Types.VARCHAR);
     *
     * prepStatement = sqlManager.preparedStatement(sqlString);
     * rs = prepStatement.executeQuery();
     *</pre>
     */
    public CallableStatement callableStatement(String sql) throws Exception {
        CallableStatement cstmt = null;


		if (KString.isEmpty(sql)) throw new KException("Sql String is empty");
		try {
			connect();
			cstmt = this.dbConnection.prepareCall(sql);
		} catch (Exception e){
			try {
				reconnect();
				cstmt = this.dbConnection.prepareCall(sql);
			} catch (Exception ee){
				Logger.logGlobal(ee,"[SQLManager.callableStatement] "+sql);
				throw ee;
			}
		}

        return cstmt;
    }

	/**
	 * Gets a String parameter. Optional value if not found.
	 *
	 * @param moduleName
	 * @param paramName
	 * @param defaultValue - Default, optional
	 * @param dbInstance
	 * @return
	 * @throws KException
	 */
	public static String getPreferenceString(String moduleName, String paramName,
			String defaultValue, String dbInstance) throws KException {

		String preference = null;

		if ( KString.isEmpty(moduleName) ) {
			throw new KException("[SQLManager.getPreferenceString] Module name is empty");
		} else moduleName = moduleName.toUpperCase();

		if( KString.isEmpty(paramName) ) {
			throw new KException("[SQLManager.getPreferenceString] Parameter name is empty");
		} else paramName = paramName.toUpperCase();

		// Falls back to ctsudev.esys
		if ( !KString.isEmpty(dbInstance) ) {
			dbInstance = dbInstance.toUpperCase();
		} else dbInstance = "ctsudev.esys";

		String sql = "{ ? = call CTSUESYS.ESYS_LIBRARY.GET_PREFERENCE_STRING (?, ?, ?, ?) }";

		String value = null;
		try {
			SQLManager manager = new SQLManager(dbInstance);
			CallableStatement cstmt = manager.callableStatement(sql);

			cstmt.registerOutParameter(1, Types.VARCHAR);
			if ( KString.isEmpty(moduleName) ) cstmt.setNull(2, Types.VARCHAR);
			else cstmt.setString(2,moduleName);

			if ( KString.isEmpty(paramName) ) cstmt.setNull(3, Types.VARCHAR);
			else cstmt.setString(3,paramName);

			if ( KString.isEmpty(defaultValue) ) cstmt.setNull(4, Types.VARCHAR);
			else cstmt.setString(4,defaultValue);

			if ( KString.isEmpty(dbInstance) ) cstmt.setNull(5, Types.VARCHAR);
			else cstmt.setString(5,dbInstance);

			cstmt.execute();
			value = cstmt.getString(1);

			if ( cstmt!=null ) cstmt.close();
			manager.disconnect();
		} catch ( Exception e ) {
			Logger.log("Exception occurred: " + e.getMessage());
			throw new KException("[EsysLibrary.getPreferenceString]", e);
		}

		return value;
	} // EndMethod

	public static void logEvent(String eventTypeId, String source, String message, String details,
								String detailsData, String otherInfo, String userId) throws KException {
		String sql = "{ call ctsuesys.ESYS_EVENTS.LOG_EVENT(?,?,?,?,?,?,?) }";

		try {
			SQLManager manager = new SQLManager();

			CallableStatement cstmt = manager.callableStatement(sql);

			if (!KString.isEmpty(eventTypeId)) cstmt.setString(1, eventTypeId);
			else cstmt.setNull(1,Types.VARCHAR);
			if (!KString.isEmpty(source)) cstmt.setString(2, source);
			else cstmt.setNull(2,Types.VARCHAR);
			if (!KString.isEmpty(message)) cstmt.setString(3, message);
			else cstmt.setNull(3,Types.VARCHAR);
			if (!KString.isEmpty(details)) cstmt.setString(4, details);
			else cstmt.setNull(4,Types.VARCHAR);
			if (!KString.isEmpty(detailsData)) cstmt.setString(5, detailsData);
			else cstmt.setNull(5,Types.VARCHAR);
			if (!KString.isEmpty(otherInfo)) cstmt.setString(6, otherInfo);
			else cstmt.setNull(6,Types.VARCHAR);
			if (!KString.isEmpty(userId)) cstmt.setString(7, userId);
			else cstmt.setNull(7,Types.VARCHAR);

			cstmt.execute();
			Logger.log("[EsysEvents.log_event] "+eventTypeId+"="+message);

			cstmt.close();
			manager.commit();
			manager.disconnect();
		} catch (Exception ex){
			Logger.log("Exception occurred: " + ex.getMessage());
			throw new KException("[EsysEvents.log_event]",ex);
		} // EndTry
	} // EndMethod

	/**
	 * A querys to retrive a single value
	 *
	 * @param sql
	 * @return first column of the first row, null if none
	 */
	public String getValue(String sql){
		String result = null;

		try {
			ResultSet rs = this.executeQuery(sql);
			if ( rs.next() )result = rs.getString(1);
			closePreparedStatement();
		} catch (Exception e){
			Logger.log("Exception occurred: " + e.getMessage());
		}

		return result;
	} // EndMethod getValue

	/**
	 * Logs column headers and all results from a query,
	 * plain text. Pretty simple
	 *
	 * COLUMN_NAME1,COLUMN_NMAE2,...
	 * ROW1COL1,ROW1COL2,...
	 *
	 * @param ResultSet rs
	 */
	public void print(ResultSet rs){
		try {
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();

			// Headers
			StringBuffer columns = new StringBuffer();
			for ( int i=1; i <= count; i++ ) columns.append(meta.getColumnName(i)+",");
			Logger.log(columns.toString());

			// Values
			while(rs.next()) {
				StringBuffer line = new StringBuffer();
				for ( int i=1; i <= count; i++ ) line.append(rs.getString(i)+",");

				String output = line.toString();
				if ( output.endsWith(",") ) output = output.substring(0,output.length()-1);
				Logger.log(output);
			}
		} catch (SQLException e){
			Logger.log("Exception occurred: " + e.getMessage());
		}
	} // EndMethod

	/**
	 * ASSERTS: Only data sql is processed
	 *
	 * Parses file and returns the sql commands
	 * in the order of parseBatch's counters
	 *
	 * @param file
	 * @return
	 */
	public String[] parse(File file){
		TreeMap batch = parseBatch(file);
		String[] array = new String[batch.size()];
		Iterator itr   = batch.keySet().iterator();

		while ( itr.hasNext() ){
			String key   = (String) itr.next();
			String value = (String) batch.get(key);

			array[Integer.parseInt(key)] = value;
		}

		return array;
	} // EndMethod

	/**
	 * Parses file and returns a sorted TreeMap with
	 * command counters as String keys, values are SQL
	 *
	 * @param file
	 * @return
	 */
	public TreeMap parseBatch(File file){
		StringBuffer buffer = new StringBuffer();
		int counter 		= 0;
		TreeMap batch 		= new TreeMap();

		try {
			Logger.log("Parsing: "+file.getAbsolutePath());
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = reader.readLine();

			/**
			 * case#1 - end of file, complete one line command (easy)
			 * case#2 - spool metadata, not concerned with this
			 * case#3 - multiple line command
			 */
			String append = new String();
			while (line!=null){

				if ( line.trim().endsWith(";") ) {        // case#1 - END one line command
					append = append+" "+line.trim();
					append = append.trim();
					if (append.length()>0) append = append.substring(0,append.length()-1);
					if ( this.debug ) Logger.log(counter+"="+append);
					batch.put(new Integer(counter).toString(),append);
					counter++;
					append = new String();
				} else if ( line.trim().startsWith("--") ) {// case#2 - START of metadata
					if ( append.length() > 0 ) {          // case#3 - END of multiple line command
						if ( this.debug ) Logger.log(counter+"="+append.trim());
						batch.put(new Integer(counter).toString(),append.trim());
						counter++;
					} // EndIf

					append = line.trim();
					append = new String();
				} else {                                  // MIDDLE OF MULTILINE COMMAND
					append = append+" "+line.trim();
				} // EndIf
				line = reader.readLine(); // advance to next line
			} // EndWhile
			reader.close();

			// Get last line
			if ( append.trim().length()>0 ){
				if ( this.debug ) Logger.log(counter+"="+append.trim());
				batch.put(new Integer(counter).toString(),append.trim());
				counter++;
			}

		} catch (Exception e){
			Logger.log("Exception occurred: " + e.getMessage());
		}

		return batch;
	} // EndMethod

	/**
	 * Replaces all XML gen. chars from original string
	 * @param in
	 * @return
	 */
	static public String getString(String in){
		String tmp = in;

		if (tmp != null && tmp.length() > 0) {
			if (tmp.indexOf("&apos;") != -1)
				tmp = SQLManager.replaceAll(tmp, "&apos;", "'");

			if (tmp.indexOf("'") != -1) {
				tmp = SQLManager.replaceAll(tmp, "'", "&apos;");
				tmp = SQLManager.replaceAll(tmp, "&apos;", "''");
			}

			if (tmp.indexOf("&amp;") != -1) tmp = SQLManager.replaceAll(tmp, "&amp;", "&");
			if (tmp.indexOf("&lt;") != -1) tmp = SQLManager.replaceAll(tmp, "&lt;", "<");
			if (tmp.indexOf("&gt;") != -1) tmp = SQLManager.replaceAll(tmp, "&gt;", ">");
			if (tmp.indexOf("&quot;") != -1) tmp = SQLManager.replaceAll(tmp, "&quot;", "\"");
		} else tmp = "";

		return tmp;
	}

	/**
	 * Replace all occurrences of findStr in str
	 * with replaceStr.
	 *
	 * @param str base string
	 * @param findStr string to find
	 * @param replaceStr string to replace with
	 */
	static public String replaceAll(String str, String findStr, String replaceStr) {
		String tmp = str;
		if (tmp!=null){
			int pos = tmp.indexOf(findStr);
			while ( pos >= 0 ) {
				tmp = tmp.substring(0,pos) + replaceStr + tmp.substring(pos+findStr.length());
				pos = tmp.indexOf(findStr);
			}
		}

		return tmp;
	}

	/**
	 * Validates bind variables
	 *
	 * @param sqlBatch
	 * @return
	 */
	public boolean validate(String[] sqlBatch){
		boolean validate = true;

		Logger.log("===== [SQLManager.validate]  =====");

		try {
			for (int i=0; i < sqlBatch.length; i++ ) {
				String sql = sqlBatch[i];

				if (KString.isEmpty(sql)){
					throw new KException(" Batch command "+i+" is empty");
				} else if (sql.toUpperCase().startsWith("SELECT")) {
					PreparedStatement pstmt = this.preparedStatement(sql);
					ParameterMetaData meta = pstmt.getParameterMetaData();
					int count = meta.getParameterCount();
					// JDBC parameter indexes start at 1
					for (int j=1;j<=count;j++) {
						Logger.log("[SQLManager.validate] "+meta.getParameterClassName(j));
						pstmt.setString(j,"String");
					}
				}
			}

		} catch (Exception e){
			Logger.log("Exception occurred: " + e.getMessage());
			validate = false;
		}

		return validate;
	} // EndMethod

} // End SQLManager
