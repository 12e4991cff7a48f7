/*
 * Checks User sessions against the data sources that Start binds once for the class. Covers
 * logging in, the group and role flags, a connection opened as the user, and ending the session.
 */
package com.cylanor.kjdk.ksecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.example.Start;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserTest {

	@BeforeClass
	public static void bind() throws Exception {
		Start.bindDataSources();
	}

	@Test
	public void sessionGroupAndRoles() throws Exception {
		User alice = new User("alice", "alice", "ctsudev");
		// startSession uses the name, password and connection name given to the constructor.
		assertTrue(alice.startSession());
		assertTrue(alice.isActive());
		assertEquals("RDTS", alice.getGroup());
		assertTrue(alice.isRdtsAdmin());
		assertTrue(alice.isReportUser());
		assertFalse(alice.isRdtsUser());
		assertFalse(alice.isCdtsUser());
		assertFalse(alice.isCdtsAdmin());
		assertFalse(alice.isAuthorized(""));

		Connection connection = alice.getConnection();
		ResultSet rs = connection.createStatement().executeQuery("SELECT current_user");
		rs.next();
		// The connection runs as the user, whose name the database reports in upper case.
		assertEquals("ALICE", rs.getString(1));
		connection.close();

		HashMap info = alice.getInfo();
		assertEquals("ALICE", info.get("username"));
		assertEquals("alice", info.get("name"));
		assertEquals("RDTS", info.get("group"));
		assertEquals("<![CDATA[YWxpY2U=]]>", alice.getKey());

		alice.endSession();
		assertFalse(alice.isActive());
		// After endSession, no connection is handed out.
		assertNull(alice.getConnection());

		User bob = new User();
		assertTrue(bob.startSession("bob", "bob", "ctsudev"));
		assertEquals("CDTS", bob.getGroup());
		assertTrue(bob.isCdtsUser());
		assertFalse(bob.isRdtsAdmin());
	}

	@Test
	public void wrongPasswordOrMissingFieldGivesFalse() {
		assertFalse(new User("alice", "wrong", "ctsudev").startSession());
		// A wrong password or a null connection name makes startSession return false rather than
		// throw.
		assertFalse(new User("alice", "alice", null).startSession());
	}
}
