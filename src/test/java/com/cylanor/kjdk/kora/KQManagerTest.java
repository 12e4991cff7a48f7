/*
 * Tests KQManager and KQThread without a running queue. AQ messages are faked with dynamic
 * proxies, and queue settings come from the "default" configuration. The session tests expect each
 * AQ call to fail for lack of an Oracle connection, and they check each failure through Logger's
 * last entry, its last exception or the log file.
 */
package com.cylanor.kjdk.kora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.file.KFileHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import oracle.AQ.AQMessage;
import oracle.AQ.AQRawPayload;

import org.junit.Test;

public class KQManagerTest
{
    /** An AQ message as the queue hands it over: its id and its raw payload. */
    static Object message(final byte[] id, final byte[] payload)
    {
        // The payload proxy answers every method with the payload bytes. The message proxy returns
        // the id for getMessageId and the payload proxy for every other method.
        final Object raw = Proxy.newProxyInstance(AQRawPayload.class.getClassLoader(), new Class[] {AQRawPayload.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) { return payload; }
                });
        return Proxy.newProxyInstance(AQMessage.class.getClassLoader(), new Class[] {AQMessage.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getMessageId") ? id : raw;
                    }
                });
    }

    @Test
    public void readsQueueSettingsAndMessages() throws Exception
    {
        HashMap qInfo = KQManager.getQInfo("default");
        assertEquals("CTSU_QUEUE", qInfo.get("aqqueue"));
        assertEquals("CTSU_QUEUE_TABLE", qInfo.get("aqtable"));
        assertEquals("CTSUESYS", qInfo.get("aqsid"));
        // The same map instance comes back on a second lookup, and an unknown name gives null.
        assertSame(qInfo, KQManager.getQInfo("default"));
        assertNull(KQManager.getQInfo("unknown"));

        AQMessage aqm = (AQMessage) message(new byte[] {1, 2, -3}, "<RECORD_TYPE>CHG</RECORD_TYPE>".getBytes());
        assertEquals("<RECORD_TYPE>CHG</RECORD_TYPE>", KQManager.getMessagePayload(aqm));
        // The id bytes 1, 2 and -3 are joined as decimal numbers without separators, giving
        // "12-3".
        assertEquals("12-3", KQManager.getMessageId(aqm));
        assertNull(KQManager.getMessagePayload(null));
        assertNull(KQManager.getMessageId(null));
        assertNull(KQManager.dequeueMessage(null, "default", 1));
        assertNull(KQManager.peekMessage(null, "default", 1));
    }

    @Test
    public void aqSessionsNeedOracle() throws Exception
    {
        try
        {
            KQManager.createSession("default");
            fail("AQ needs an Oracle connection");
        }
        catch (Exception expected)
        {
            assertTrue(Logger.lastLogEntry.contains("KQManager: Database Connection Opened"));
        }
        KQManager.scanQueue("default", "default");
        assertTrue(Logger.lastException.startsWith("oracle.AQ.AQException: JMS-112: Connection is invalid"));
        // Cleared so that the next assertion sees only what scanQueueTable records.
        Logger.lastException = null;
        KQManager.scanQueueTable("default", "default");
        assertTrue(Logger.lastException.startsWith("oracle.AQ.AQException: JMS-112: Connection is invalid"));
    }

    @Test
    public void threadPollsWithoutASessionAndStopsOnCommand() throws Exception
    {
        int before = KFileHelper.readFile(Logger.getLogFilename()).length();
        KQThread stopped = new KQThread();
        KQThread restarted = new KQThread("default");
        stopped.start();
        restarted.start();
        // Gives both threads time to attempt a session and make their first poll before the
        // commands arrive.
        Thread.sleep(500);
        stopped.handleCmd("stop");
        restarted.handleCmd("restart");
        stopped.join(10000);
        // Both stop and restart are expected to end the thread's run within the ten-second wait.
        restarted.join(10000);
        assertFalse(stopped.isAlive());
        assertFalse(restarted.isAlive());
        String log = KFileHelper.readFile(Logger.getLogFilename()).substring(before);
        assertTrue(log.contains("[ERROR] Initializing AQ Session"));
        assertTrue(log.contains("dequeueMessage: No AQ session available (is null)"));
        // An empty poll waits 4000 ms before the next one.
        assertTrue(log.contains("No message.. sleep time=4000"));
    }
}
