package com.cylanor.kjdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cylanor.kjdk.example.Start;
import com.cylanor.kjdk.xml.XMLHelper;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;

public class ConnectionManagerTest {

	@BeforeClass
	public static void bind() throws Exception {
		Start.bindDataSources();
	}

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
		assertEquals("", manager.get("backup", "none"));
		assertEquals("none", new ConnectionManager("unknown").get("dburl", "none"));

		Node entry = ConnectionManager.getConnectInfo("default");
		assertEquals("CTSU_QUEUE", new XMLHelper().getNodeValue(entry, "aqqueue"));
		assertNull(ConnectionManager.getConnectInfo("unknown"));
		assertEquals("[ctsudev, ctsudev.esys]", ConnectionManager.getDataSources().toString());
	}

	@Test
	public void connectsByUrlAndByJndiName() throws Exception {
		assertEquals("ALICE", currentUser(ConnectionManager.getConnection("ALICE", "alice", "ctsudev")));
		assertNull(ConnectionManager.getConnection("ALICE", "wrong", "ctsudev"));
		assertEquals("rdts", currentUser(new ConnectionManager("ctsudev").getDataSource()));

		Connection rdts = ConnectionManager.getConnection("ctsudev");
		assertFalse(rdts.getAutoCommit());
		assertEquals("rdts", currentUser(rdts));
		assertEquals("esys", currentUser(ConnectionManager.getConnection("ctsuqa.esys")));
		assertEquals("rdts", currentUser(new ConnectionManager().getRdtsDataSource(null)));
	}
}
