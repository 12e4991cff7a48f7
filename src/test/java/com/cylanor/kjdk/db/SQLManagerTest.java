/*
 * Runs SQLManager against the local PostgreSQL database through the bound data source. It covers
 * updates, batches, queries, prepared statements with commit and rollback, function and procedure
 * calls, reconnection, preferences and event logging. connect binds the data sources and deletes
 * every odm_data row whose id starts with T before each test. connections counts the server
 * sessions of user rdts, so the tests can check that failing calls leave no extra sessions open.
 */
package com.cylanor.kjdk.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylanor.kjdk.app.KException;
import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.example.Start;
import com.cylanor.kjdk.file.KFileHelper;
import com.cylanor.kjdk.xml.XMLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class SQLManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SQLManager manager;

	@Before
	public void connect() throws Exception {
		Start.bindDataSources();
		manager = new SQLManager("ctsudev");
		// Deleting before each test, not after, keeps rows left by an earlier failed run from
		// changing the counts.
		manager.executeUpdate("DELETE FROM odm_data WHERE id LIKE 'T%'");
	}

	int connections() throws Exception {
		// Commits first so the count is read in a new transaction, since PostgreSQL keeps
		// statistics views fixed for the rest of a transaction once they are read.
		manager.commit();
		return Integer.parseInt(manager.singleSelect("SELECT count(*) FROM pg_stat_activity WHERE usename = 'rdts'"));
	}

	@Test
	public void queriesUpdatesAndBatches() throws Exception {
		assertEquals(1, manager.executeUpdate("INSERT INTO odm_data (id, name) VALUES ('T1', 'one')"));
		// executeBatch with a single statement returns that statement's update count.
		assertEquals(1, manager.executeBatch("INSERT INTO odm_data (id, name) VALUES ('T2', 'two')"));
		// The SELECT in the middle adds no count, so three statements give two counts.
		assertArrayEquals(new int[] {1, 1}, manager.executeBatch(new String[] {
				"INSERT INTO odm_data (id, name) VALUES ('T3', 'three')",
				"SELECT id FROM odm_data WHERE id = 'T1'",
				"INSERT INTO odm_data (id, name) VALUES ('T4', 'four')"}));
		try {
			// A blank statement makes the batch throw KException, and T5 is not there afterwards,
			// as the count of four below shows.
			manager.executeBatch(new String[] {"INSERT INTO odm_data (id) VALUES ('T5')", " "});
			fail("an empty command stops the batch");
		} catch (KException expected) {
		}

		ResultSet rs = manager.executeQuery("SELECT id FROM odm_data WHERE id LIKE 'T%'");
		int rows = 0;
		while (manager.next(rs)) rows++;
		assertEquals(4, rows);
		// next closes the ResultSet once the rows run out.
		assertTrue(rs.isClosed());

		assertEquals("one", manager.singleSelect("SELECT name FROM odm_data WHERE id = 'T1'"));
		assertEquals("two", manager.getValue("SELECT name FROM odm_data WHERE id = 'T2'"));
		assertEquals("T1,T2,T3,T4", manager.getCSV("SELECT id FROM odm_data WHERE id LIKE 'T%' ORDER BY id"));
		assertEquals(null, manager.lastPrep);
		manager.print(manager.executeQuery("SELECT id, name FROM odm_data WHERE id = 'T4'"));
		// print logs each row as its columns joined by commas.
		assertTrue(Logger.lastLogEntry.endsWith(" T4,four\r\n"));

		PreparedStatement update = manager.preparedStatement("UPDATE odm_data SET name = ? WHERE id = ?");
		update.setString(1, "uno");
		update.setString(2, "T1");
		assertEquals(1, manager.executeUpdate(update));
		manager.commit();
		update.setString(1, "dos");
		update.setString(2, "T2");
		manager.executeUpdate(update);
		// The commit keeps uno for T1, and the rollback discards dos, so T2 still reads two.
		manager.rollback();
		assertEquals("uno,two", manager.getCSV("SELECT name FROM odm_data WHERE id IN ('T1', 'T2') ORDER BY id"));

		assertTrue(manager.validate(new String[] {"SELECT name FROM odm_data WHERE id = ?"}));
		// validate is true for a statement with a ? placeholder and false for an empty one.
		assertFalse(manager.validate(new String[] {""}));

		int open = connections();
		try {
			// A failing statement throws SQLException, and the session count must not go up.
			manager.executeUpdate("UPDATE no_such_table SET a = 1");
			fail("no such table");
		} catch (SQLException expected) {
		}
		assertTrue(connections() <= open);
	}

	@Test
	public void callsFunctionsAndProceduresAndReconnects() throws Exception {
		try {
			// The PostgreSQL driver cannot read a NUMERIC out parameter with getString.
			// callFunction rethrows, and Logger records the driver's message.
			manager.callFunction("{ ? = call abs(-4.5) }");
			fail("PostgreSQL's driver reads no NUMERIC out parameter with getString, Oracle's does");
		} catch (SQLException expected) {
			assertTrue(Logger.lastException.contains("registered, but call to getString"));
		}
		assertEquals(4, manager.callIntFunction("{ ? = call length('abcd') }"));
		assertEquals("CTSUQA", manager.callStringFunction("{ ? = call ctsuesys.rdts.get_conn_name('localhost') }"));
		manager.callProcedure("{ call ctsuesys.esys_events.log_event('T', 'callProcedure', 'proc', null, null, null, 'ALICE') }");
		manager.commit();
		assertEquals("1", manager.singleSelect("SELECT count(*) FROM esys_events.events WHERE source = 'callProcedure'"));

		// getValue must still succeed after the manager's own connection has been closed.
		Connection first = manager.getConnection();
		first.close();
		assertEquals("CTSUQA", manager.getValue("SELECT ctsuesys.rdts.get_conn_name('localhost')"));
		// reconnect leaves a different Connection object in place, and disconnect makes
		// isConnected false.
		manager.reconnect();
		assertNotSame(first, manager.getConnection());
		assertTrue(manager.isConnected());
		manager.disconnect();
		assertFalse(manager.isConnected());
	}

	@Test
	public void readsPreferencesAndLogsEvents() throws Exception {
		// getPreferenceString returns the module's parameter, or the given default when the
		// parameter is missing. It throws KException when the module name is empty.
		assertEquals("rdts-admin@localhost", SQLManager.getPreferenceString("rdts", "admin_email", null, null));
		assertEquals("fallback", SQLManager.getPreferenceString("rdts", "no_such_param", "fallback", null));
		try {
			SQLManager.getPreferenceString("", "admin_email", null, null);
			fail("the module is required");
		} catch (KException expected) {
		}

		String message = "event " + System.nanoTime();
		// logEvent is static and needs no manager. Its row is found again by its unique message.
		SQLManager.logEvent("TEST", "SQLManagerTest", message, null, null, null, "ALICE");
		assertEquals("TEST,ALICE", manager.getValue("SELECT event_type_id || ',' || user_id FROM esys_events.events WHERE message = '" + message + "'"));
	}

	@Test
	public void oracleSyntaxFailsOnTheStandIn() throws Exception {
		try {
			// The query getNextVal sends fails here with SQLException. A name that is not a plain
			// sequence identifier makes it throw KException instead.
			manager.getNextVal("odm_seq");
			fail("dual is Oracle's");
		} catch (SQLException expected) {
		}
		try {
			manager.getNextVal("odm_seq; drop table odm_data");
			fail("not a sequence name");
		} catch (KException expected) {
		}

		Document document = XMLHelper.parse("<ODM OID=\"O1\" Name=\"study\"/>");
		try {
			// Both XML batch forms send :ID binds, which PostgreSQL rejects with SQLException. The
			// session count must not go up after the failure.
			manager.executeBatch("T9", document.getDocumentElement());
			fail(":ID binds are Oracle's");
		} catch (SQLException expected) {
		}
		int open = connections();
		try {
			manager.executeBatch(document);
			fail(":ID binds are Oracle's");
		} catch (SQLException expected) {
		}
		assertTrue(connections() <= open);
		File file = new File(folder.getRoot(), "odm.xml");
		KFileHelper.saveFile(file.getPath(), "<ODM OID=\"O1\"/>");
		// A file whose root carries only an OID makes the file form return 0 without throwing.
		assertEquals(0, manager.executeBatch(file));
	}
}
