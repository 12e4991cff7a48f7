package com.cylanor.kjdk.kora;

import com.cylanor.kjdk.app.KString;
import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.db.ConnectionManager;
import com.cylanor.kjdk.file.KFileHelper;
import com.cylanor.kjdk.xml.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.AQ.AQDequeueOption;
import oracle.AQ.AQDriverManager;
import oracle.AQ.AQEnqueueOption;
import oracle.AQ.AQMessage;
import oracle.AQ.AQOracleQueue;
import oracle.AQ.AQOracleSQLException;
import oracle.AQ.AQOracleSession;
import oracle.AQ.AQQueue;
import oracle.AQ.AQRawPayload;
import oracle.AQ.AQSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * AQ Queue Utility Class
 * 
 */
public class KQManager
{
    /**
     * Cache of queue settings keyed by connection name. Entries are added but never removed, so
     * edits to the XML configuration are not seen while this class stays loaded.
     */
    private static HashMap gblQMap = new HashMap(10);

    /* noinspection ConstantConditions,UnusedDeclaration */
    AQOracleQueue getQueue() { return null; }
    /* noinspection ConstantConditions,UnusedDeclaration */
    String getMessage() { return null; }


    /**
     * Get a Session to the Queue using the default connection ID
     * 
     * @return AQSession
     * @throws Exception 
     */
    public static AQSession createSession() throws Exception { return createSession("default"); }

    /**
     * Get a Session to the Queue using given connection ID
     * 
     * @param connectionName - Connection Name to use for Queue connection
     * @return AQSession
     * @throws Exception 
     */
    public static AQSession createSession(String connectionName) throws Exception {
        AQSession aqSession = null;
        ConnectionManager cm = new ConnectionManager(connectionName);
        // Step 1. Connect to the database.
        Connection dbConn = cm.getDataSource();
        if (dbConn == null) {
        	Logger.log("No connection for Connection ID="+connectionName);
        } else {
            Logger.log("KQManager: Database Connection Opened");            
        }
        // Step 2. Create AQ Sessions.
        Class.forName("oracle.AQ.AQOracleDriver");
        // The AQ driver class is loaded by name just above, before AQDriverManager is asked for a
        // session.
        aqSession = AQDriverManager.createAQSession(dbConn);
        Logger.log("KQManager: Successfully Created an AQ Connection ");
        return aqSession;
    }

    /**
     * Obtain Queue Information from the Configuration information 
     * found in the XML file.
     * The information is cached in the gblQMap and returned
     * if found there or obtained if not previously retrieved.
     * 
     * @param connectString - Connection String Name
     * @return HashMap object containing the
     *      KEY=aqqueue VALUE=Actual Name of Queue
     *      KEY=aqtable VALUE=Actual Name of Queue Table 
     *      KEY=aqsid VALUE=SID of database instance
     * @throws Exception
     */
    public static HashMap getQInfo(String connectString) throws Exception {
        // A cached entry is returned as is, without rereading the configuration.
        HashMap qInfo = (HashMap) gblQMap.get(connectString);
        if (qInfo == null) {
            Node connNode = ConnectionManager.getConnectInfo(connectString);
            // When no connection node exists, null is returned and nothing is cached, so a later
            // call looks the name up again.
            if (connNode!=null) {
                qInfo = new HashMap();
                XMLHelper helper = new XMLHelper(); 
                String qname = helper.getNodeValue(connNode, "aqqueue");
                String qtable = helper.getNodeValue(connNode, "aqtable");
                String qsid = helper.getNodeValue(connNode, "aqsid");
                Logger.log("KQManager.getQInfo - qname="+qname+" qtable="+qtable+" qsid="+qsid);
                qInfo.put("aqqueue", qname);
                qInfo.put("aqtable", qtable);
                qInfo.put("aqsid", qsid);
                gblQMap.put(connectString, qInfo);
            } // Check for connect Node
        } // Obtain QInfo from connectString
        return qInfo;
    }

    /**
     * As connectString is allowed to have different connections per thread,
     * queue information can be set and the same queue obtained. To resolve it
     * the queue and queue table information is obtained from the connection
     * information via an internal lookup with getQInfo().
     * @param aqSession - Valid instance of an Oracle Queue Session
     * @param connectString - Connection String Name
     * @param waitSecs - Wait Timeout
     * @return an Oracle Message retrieved from the Queue
     * @throws java.lang.Exception
     */
    public static AQMessage dequeueMessage(AQSession aqSession, String connectString,  int waitSecs) throws Exception {
        AQMessage aqm = null;
        try {
            AQQueue queue = null;
            // Queue and table names come from the configuration entry for connectString, not from
            // the session, so the same session can reach the queue of another entry.
            HashMap qInfo = getQInfo(connectString);
            String qname = (String)qInfo.get("aqqueue");
            String qsid = (String)qInfo.get("aqsid");
            String qtable = (String)qInfo.get("aqtable");
            // check if the session is null
            if(aqSession == null) {
            	Logger.log("dequeueMessage: No AQ session available (is null)");
                return aqm;
            }
            ((AQOracleSession)aqSession).getDBConnection();
            // The queue table is looked up before the queue, in the same schema given by aqsid.
            aqSession.getQueueTable(qsid,qtable);
            queue = aqSession.getQueue(qsid,qname);
            AQDequeueOption deqOption = new AQDequeueOption();
            // The dequeue blocks for up to waitSecs seconds when the queue is empty.
            deqOption.setWaitTime(waitSecs);
            try {
                aqm = queue.dequeue(deqOption);
            } catch (AQOracleSQLException ex) {
                String exText = ex.getMessage();
                Logger.log("Exception in dequeueMessage method of KQManager : "+ex.getMessage());
                // An AQ error whose text contains ORA-25228 is only logged. aqm stays null, so the
                // caller sees it the same as an empty queue. Any other AQ error is logged and
                // rethrown.
                if (exText.indexOf("ORA-25228")>-1) {
                    // We may ignore this
                } else {
                    Logger.dumpFileLine(exText, true);
                    Logger.logGlobal(ex, "Exception in dequeueMessage method of KQManager");
                    throw ex;
                }
            } finally {
                // The queue is opened on every call and closed here even when the error is
                // rethrown.
                if (queue!=null) {
                    queue.close();
                    queue=null;
                }
            }
        } catch (AQEmptyException ex) {
            // An empty-queue exception is logged and turned into a null result instead of being
            // thrown.
            Logger.logGlobal(ex, "AQEmptyException");
        }
        return aqm;
    } // End of dequeueMessage

    /* noinspection ConstantConditions */
    public static AQMessage peekMessage(AQSession aqSession, String connectString, int waitSecs) 
    throws Exception {
        AQMessage aqm = null;
        try {
            HashMap qInfo = getQInfo(connectString);
            String qname = (String)qInfo.get("aqqueue");
            String qsid = (String)qInfo.get("aqsid");
            String qtable = (String)qInfo.get("aqtable");
            // check if the session is null
            if(aqSession == null) {
            	Logger.log("dequeueMessage: No AQ session available (is null)");
                return aqm;
            }
            ((AQOracleSession)aqSession).getDBConnection();
            AQQueue queue = aqSession.getQueue(qsid,qname);
            aqSession.getQueueTable(qsid, qtable);
            AQDequeueOption deqOption = new AQDequeueOption();
            deqOption.setWaitTime(waitSecs);
            // Only the "ctepout" entry reads as consumer "x"; all other entries dequeue without a
            // consumer name.
            if (connectString.equals("ctepout")) deqOption.setConsumerName("x");
            deqOption.setDequeueMode(AQDequeueOption.DEQUEUE_BROWSE);
            try {
                aqm = queue.dequeue(deqOption);
            } catch (AQOracleSQLException ex) {
                String exText = ex.getMessage();
                // The same error text is treated as "no messages" here, so a browse that finds
                // nothing returns null.
                if (exText.indexOf("ORA-25228")>-1) {
                    // We may ignore this
                    Logger.log("No messages");
                } else {
                    Logger.logGlobal(ex, "Dequeue exception");
                    throw ex;
                }
            } finally {
                if (queue!=null) {
                    queue.close();
                    queue=null;
                }
            }
        } catch (AQEmptyException ex) {
            Logger.logGlobal(ex, "AQEmptyException");
        }
        return aqm;
    } // End of peekMessage

    /**
     * Enqueue (put) a message on the queue
     * 
     * @param aqSess - AQOracleSession for the Queue
     * @param xdoc - XML Document to Queue
     * @param connectString - Connection String Name
     * @throws Exception Unspecified AQ Error
     */
    public static void enqueueMessage(AQSession aqSess, 
    								  Document xdoc, 
    								  String connectString) throws Exception {
        Connection dbConn = null;
        try {
            // The database connection behind the AQ session is kept so the enqueue can be
            // committed on it.
            dbConn = ((AQOracleSession)aqSess).getDBConnection();        
            HashMap qInfo = getQInfo(connectString);
            String qname = (String)qInfo.get("aqqueue");
            String qsid = (String)qInfo.get("aqsid");
            String qtname = (String)qInfo.get("aqtable");
            aqSess.getQueueTable(qsid,qtname);
            AQQueue queue = null;
            queue = aqSess.getQueue(qsid,qname);
            AQMessage message = queue.createMessage();
            
            // Get a byte array stream to place the xdoc as a string
            ByteArrayOutputStream postw = new ByteArrayOutputStream();
            XMLHelper.print(postw, xdoc);
            String docStr = postw.toString();
            // The document is turned into bytes with the platform default charset.
            // getMessagePayload decodes with the same default, so producer and consumer must share
            // it.
            byte[] bArray = docStr.getBytes();
            AQRawPayload rawPayload = message.getRawPayload();
            rawPayload.setStream(bArray,bArray.length);
            
            // Enqueue Options
            AQEnqueueOption enqOption = new AQEnqueueOption();
            queue.enqueue(enqOption, message);
            // database transaction should be committed here
            dbConn.commit();
        } catch (Exception ex) {
            Logger.logGlobal(ex, "Enqueuing a message error");
            throw ex;
        }
    }	

    /**
     * Extract the AQ queue Message Payload as String.
     * 
     * @param aqm as AQMessage from the Queue
     * @return String representation of AQ queue Payload
     */
    public static String getMessagePayload( AQMessage aqm ) {
        String msgPayload = null;
    	if(aqm != null) {
    	    try {            
            	AQRawPayload rawPayload = aqm.getRawPayload();
            	// Any failure reading the payload is logged and gives null.
            	msgPayload = new String(rawPayload.getBytes());            
    	    } catch (Exception ex) {
                Logger.log("Exception occurred in getMessagePayload method of KQManager : " + ex.getMessage() );            
    	    }
    	}
    	return msgPayload;
    } //End of getMessagePayload

    /**
     * Extract the AQ queue Message Id from the AQMessage
     * 
     * @param aqm as AQMessage from the Queue
     * @return String representation of a queue message id
     */
    public static String getMessageId( AQMessage aqm ) {
        String aqMsgId = null;
        if(aqm != null) {
            try {
                // A null message or a failure reading the id gives null.
                aqMsgId = KString.valueOf(aqm.getMessageId());            
            } catch (Exception ex) {
                Logger.log("Exception occurred in getMessageId method of KQManager: " + ex.getMessage() );            
            }
        } 
        return aqMsgId;
    } // End of getMessageId

    public static AQMessage lastAQMessage = null;

    /**
     * Read a message from a testing queue
     * 
     * @param useConnection - Connection ID
     * @param useQueue - Queue Name
     */
    public static void scanQueue(String useConnection, String useQueue) {
        try {
            AQSession aqSession = KQManager.createSession(useConnection);
            AQMessage aqm = null;
            int count=0;
            String firstMessageId=null;
            String aqMsgId = null;
            boolean repeating = false;
            // The loop browses at most 5 messages. It stops early on the first null, or when the
            // first message id comes back again.
            do {
                count++;
                aqm = KQManager.peekMessage(aqSession, useQueue, 3);
                if(aqm != null) {
                    aqMsgId = KQManager.getMessageId(aqm);
                    if (firstMessageId==null) {
                        firstMessageId=aqMsgId;
                    } else {
                        // Browsing does not remove messages, so a repeated first id means the scan
                        // has come around again. Nothing is written for the repeated one.
                        if (firstMessageId.equals(aqMsgId) ) {
                            repeating = true;
                            Logger.log("Looped around...");
                        }
                    } 
                    if (!repeating) {
                        Logger.log("#" + count + " = "+aqMsgId);
                        String msgPayload = KQManager.getMessagePayload(aqm);
                        // parse the payload to find the record type
                        ByteArrayInputStream in = new ByteArrayInputStream(msgPayload.getBytes());
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // External entities and external DTDs are turned off, so parsing the
                        // payload does not load outside content.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document xdoc = builder.parse(in);
                        String recordType="";
                        NodeList nodes = xdoc.getElementsByTagName("RECORD_TYPE");
                        // When several RECORD_TYPE elements exist, the last one wins. When there
                        // are none, the type stays empty.
                        for( int i=0; i<nodes.getLength(); i++) {
                            Text t = (Text) nodes.item(i).getFirstChild();
                            recordType = t.getNodeValue();
                        } 
                        // The file name holds text taken from the payload, so it is checked to
                        // stay inside the output folder before saving.
                        KFileHelper.saveFile(resolveInFolder("C:/CTSU/txs/CTSU_1111/", "Q_CHG_"+KString.get0String(count,8)+"-"+recordType+".xml"), msgPayload);
                    }
                } // msg != null
            } while ((aqm != null) && !repeating && count < 5);
        } catch (Exception ex) {
            Logger.logGlobal(ex, "KQManager Test Failed");
        }
    } //End of scanQueue

    private static String resolveInFolder(String baseDir, String fileName) throws IOException {
        File base = new File(baseDir);
        String basePath = base.getCanonicalPath();
        String targetPath = new File(base, fileName).getCanonicalPath();
        // The separator is appended so that a sibling folder whose name starts with the same text
        // does not pass. For example, base ".../CTSU_1111" must not accept ".../CTSU_11112/x".
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("File name leads outside of folder " + baseDir + ": " + fileName);
        }
        // The path returned is built from baseDir as given, so baseDir must end with a separator.
        return baseDir + fileName;
    }

    public static void scanQueueTable(String useConnection, String useQueue) {
        try {
            AQSession aqSession = KQManager.createSession(useConnection);
            AQMessage aqm = null;
            int count=0;
            String firstMessageId=null;
            String aqMsgId = null;
            boolean repeating = false;
            // This loop works the same way as scanQueue: at most 5 browsed messages, stopping on a
            // null or when the first id repeats.
            do {
                count++;
                aqm = KQManager.peekMessage(aqSession, useQueue, 3);
                if(aqm != null) {
                    aqMsgId = KQManager.getMessageId(aqm);
                    if (firstMessageId==null) {
                        firstMessageId=aqMsgId;
                    } else {
                        if (firstMessageId.equals(aqMsgId) ) {
                            repeating = true;
                            Logger.log("Looped around...");
                        }
                    } 
                    if (!repeating) {
                        Logger.log("#" + count + " = "+aqMsgId);
                        String msgPayload = KQManager.getMessagePayload(aqm);
                        // parse the payload to find the record type
                        ByteArrayInputStream in = new ByteArrayInputStream(msgPayload.getBytes());
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // External entities and external DTDs are turned off here too before the
                        // payload is parsed.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document xdoc = builder.parse(in);
                        String recordType="";
                        NodeList nodes = xdoc.getElementsByTagName("RECORD_TYPE");
                        for( int i=0; i<nodes.getLength(); i++) {
                            Text t = (Text) nodes.item(i).getFirstChild();
                            recordType = t.getNodeValue();
                        } 
                        // The files are saved to the same folder and under the same name pattern
                        // as scanQueue, so the two scans overwrite each other's files.
                        KFileHelper.saveFile(resolveInFolder("C:/CTSU/txs/CTSU_1111/", "Q_CHG_"+KString.get0String(count,8)+"-"+recordType+".xml"), msgPayload);
                    }
                } // msg != null
            } while ((aqm != null) && !repeating && count < 5);
        } catch (Exception ex) {
            Logger.logGlobal(ex, "KQManager Test Failed");
        }
    }
} //End of KQManager
