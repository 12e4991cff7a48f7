/*
 * Checks ConnectionManager against Connection.xml and a local PostgreSQL database. It covers entry
 * lookup with defaults, connections by explicit user, by entry name and through the data sources
 * Start binds, and failover from an unreachable entry to its backup. The last test points
 * KAppConfig's private appPath at a temporary Connection.xml by reflection and restores it in
 * finally.
 */
package com.cylanor.kjdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.app.KAppConfig;
import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.file.KFileHelper;

import com.cylanor.kjdk.example.Start;
import com.cylanor.kjdk.xml.XMLHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

public class ConnectionManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void bind() throws Exception {
		Start.bindDataSources();
	}

	/**
	 * Asks the server for the session user and closes the connection, so each connection passed in
	 * is used only once.
	 */
	static String currentUser(Connection connection) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery("SELECT current_user");
		rs.next();
		String user = rs.getString(1);
		connection.close();
		return user;
	}

	@Test
	public void readsTheEntriesOfConnectionXml() {
		ConnectionManager manager = new ConnectionManager("ctsudev");
		assertEquals("rdts", manager.get("username"));
		// For a known entry, get returns "" for a missing tag and ignores the default. The default
		// applies only when the entry itself is unknown.
		assertEquals("", manager.get("backup", "none"));
		assertEquals("none", new ConnectionManager("unknown").get("dburl", "none"));

		Node entry = ConnectionManager.getConnectInfo("default");
		assertEquals("CTSU_QUEUE", new XMLHelper().getNodeValue(entry, "aqqueue"));
		assertNull(ConnectionManager.getConnectInfo("unknown"));
		// getDataSources lists ctsudev and ctsudev.esys, the entries that Start binds.
		assertEquals("[ctsudev, ctsudev.esys]", ConnectionManager.getDataSources().toString());
	}

	@Test
	public void connectsByUrlAndByJndiName() throws Exception {
		assertEquals("ALICE", currentUser(ConnectionManager.getConnection("ALICE", "alice", "ctsudev")));
		// A wrong password gives null instead of an exception.
		assertNull(ConnectionManager.getConnection("ALICE", "wrong", "ctsudev"));
		assertEquals("rdts", currentUser(new ConnectionManager("ctsudev").getDataSource()));

		Connection rdts = ConnectionManager.getConnection("ctsudev");
		// Connections opened by entry name have auto-commit off.
		assertFalse(rdts.getAutoCommit());
		assertEquals("rdts", currentUser(rdts));
		assertEquals("esys", currentUser(ConnectionManager.getConnection("ctsuqa.esys")));
		assertEquals("rdts", currentUser(new ConnectionManager().getRdtsDataSource(null)));
	}

	@Test
	public void readsTheApplicationFileAndFailsOverToTheBackup() throws Exception {
		File config = folder.newFolder("config");
		// Port 1 on localhost refuses connections, so "primary" falls over to its backup ctsudev.
		// "alone" has no backup, so it yields null and an SQLException is logged.
		String entry = "<dburl>jdbc:postgresql://localhost:1/ctsuesys</dburl><username>rdts</username><password>rdts</password>";
		KFileHelper.saveFile(new File(config, "Connection.xml").getPath(), "<connections><connection name=\"primary\" type=\"db\">" + entry
				+ "<backup>ctsudev</backup></connection><connection name=\"alone\" type=\"db\">" + entry + "</connection></connections>");
		Field appPath = KAppConfig.class.getDeclaredField("appPath");
		appPath.setAccessible(true);
		Object before = KAppConfig.getAppPath();
		appPath.set(null, folder.getRoot().getPath() + "/");
		try {
			assertEquals("rdts", currentUser(new ConnectionManager("primary").getDataSource()));
			assertNull(new ConnectionManager("alone").getDataSource());
			assertTrue(Logger.lastLogEntry.contains("SQLException"));
		} finally {
			appPath.set(null, before);
		}
	}
}
