/*
 * Tests KMail against a local GreenMail SMTP server, first with the host and port set directly and
 * then with settings read from a database. A failed send is expected to disable mailing until
 * KMail.reset() is called, so each test sends in a fixed order. Each test starts and stops the
 * server itself to control when sends can succeed. The database test reads the log written since
 * its start to check the retry and fallback steps.
 */
package com.cylanor.kjdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.db.SQLManager;
import com.cylanor.kjdk.example.Start;
import com.cylanor.kjdk.file.KFileHelper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KMailTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Bound to GreenMail's test SMTP port; it accepts nothing until a test calls start(), which
	 * lets a test make sends fail on purpose.
	 */
	private GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);

	@BeforeClass
	public static void bindTheDefaultSession() {
		// GreenMail's own default Session must not be the one KMail gets.
		Session.getDefaultInstance(KMail.mailProps, null);
	}

	@Before
	public void pointAtLocalhost() {
		KMail.setSMTPHost("localhost");
		// Every test points KMail at the test port, then resets it, so a send that was disabled by
		// an earlier test does not carry over.
		KMail.mailProps.put("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
		KMail.reset();
	}

	@After
	public void stop() {
		smtp.stop();
	}

	@Test
	public void sendsOverSmtp() throws Exception {
		// The server is not running yet, so this send fails, and the next one is expected to be
		// skipped even though the server is now up.
		KMail.sendMailMessageSMTP("down@localhost", "while down", "lost", "kjdk@localhost");
		smtp.start();
		KMail.sendMailMessageSMTP("down@localhost", "still disabled", "lost", "kjdk@localhost");
		assertEquals(0, smtp.getReceivedMessages().length);
		// Only reset re-enables sending: one message here plus one copy per recipient of the
		// two-address send makes 3 received.
		KMail.reset();
		KMail.sendMailMessageSMTP("up@localhost", "after reset", "delivered", "kjdk@localhost");
		KMail.sendMailMessage(new String[] {"a@localhost", "b@localhost"}, "two", "to both", "kjdk@localhost");
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(3, received.length);
		assertEquals("after reset", received[0].getSubject());
		assertEquals("delivered", GreenMailUtil.getBody(received[0]));
		assertEquals("to both", GreenMailUtil.getBody(received[2]));

		File report = new File(folder.getRoot(), "report.txt");
		KFileHelper.saveFile(report.getPath(), "attached text");
		KMail.sendMailAttachment("c@localhost", "with file", "see file", "kjdk@localhost", report.getPath());
		MimeMessage attached = smtp.getReceivedMessages()[3];
		Multipart parts = (Multipart) attached.getContent();
		// The text part gets a "Send Time: " line added after the body; line endings are
		// normalised because the server returns CRLF.
		assertTrue(((String) parts.getBodyPart(0).getContent()).replace("\r\n", "\n").startsWith("see file\nSend Time: "));
		// The attachment keeps the full path it was given as its file name.
		assertEquals(report.getPath(), parts.getBodyPart(1).getFileName());
		assertEquals("attached text", parts.getBodyPart(1).getContent());
	}

	@Test
	public void sendsThroughTheDatabaseWithRetryAndFallback() throws Exception {
		// Binds the data sources so that SQLManager can open "ctsudev", whose mail_settings row
		// decides the SMTP port.
		Start.bindDataSources();
		SQLManager settings = new SQLManager("ctsudev");
		smtp.start();
		settings.executeUpdate("UPDATE mail_settings SET smtp_port = " + ServerSetupTest.SMTP.getPort());

		KMail.sendMailMessage("one@localhost", "single", "body\n", "kjdk@localhost");
		KMail.sendMailMessage("two@localhost, three@localhost", "comma", "body\n", "kjdk@localhost");
		KMail.sendMailMessage("four@localhost;five@localhost", "semicolon", "body\n", "kjdk@localhost");
		// A comma-space list and a semicolon list each become two recipients: 1 + 2 + 2 = 5
		// messages. They are compared as a set because the order is not checked.
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(5, received.length);
		HashSet to = new HashSet();
		for (MimeMessage message : received) to.add(message.getAllRecipients()[0].toString().trim());
		assertEquals(new HashSet(Arrays.asList("one@localhost", "two@localhost", "three@localhost", "four@localhost", "five@localhost")), to);
		String body = GreenMailUtil.getBody(received[0]).replace("\r\n", "\n");
		assertTrue(body, body.startsWith("body\nSend Time: ") && body.contains("Process Info: single\n"));

		// Port 1 makes every connection attempt fail, so the failure path runs.
		settings.executeUpdate("UPDATE mail_settings SET smtp_port = 1");
		// Only the log text written after this offset is checked.
		int before = KFileHelper.readFile(Logger.getLogFilename()).length();
		String open = "SELECT count(*) FROM pg_stat_activity WHERE usename = 'rdts'";
		String connections = settings.singleSelect(open);
		KMail.sendMailMessage("lost@localhost", "refused", "body\n", "kjdk@localhost");
		// Ends the open transaction so that the second pg_stat_activity count is not served from
		// the first query's snapshot. An equal count shows the failed send left no database
		// connection open.
		settings.commit();
		assertEquals(connections, settings.singleSelect(open));
		String log = KFileHelper.readFile(Logger.getLogFilename()).substring(before);
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one is exactly the
		// number of "mail" connection lines: 2 tries before falling back to mail_common.
		assertEquals(2, log.split("Get mail connection\\.\\.\\.mail\r\n", -1).length - 1);
		assertTrue(log.contains("Get mail connection...mail_common\r\n"));
		assertTrue(log.contains("DB Mail exception again?"));
		KMail.sendMailMessage("lost@localhost", "disabled", "body\n", "kjdk@localhost");
		assertTrue(Logger.lastLogEntry.endsWith("Mail Disabled: disabled\r\n"));

		settings.executeUpdate("UPDATE mail_settings SET smtp_port = " + ServerSetupTest.SMTP.getPort());
		KMail.reset();
		KMail.sendMailMessage("back@localhost", "after reset", "body\n", "kjdk@localhost");
		assertEquals(6, smtp.getReceivedMessages().length);
		// Sets the stored port back to 25 so the shared settings row does not keep the test port.
		settings.executeUpdate("UPDATE mail_settings SET smtp_port = 25");
		settings.disconnect();
	}
}
