/*
 * Drives the LoginPrompt dialog from a second thread. That thread waits until the dialog shows,
 * fills its text fields on the Swing event thread and hides it. Meanwhile the test thread waits in
 * isSecure until the dialog is hidden, then reads the resulting User and the new log text.
 */
package com.cylanor.kjdk.ksecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.file.KFileHelper;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoginPromptTest {

	/**
	 * Collects text fields depth first in component order; the test relies on the user, password
	 * and connection fields appearing in that order.
	 */
	static void fields(Container container, List found) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTextField) found.add(component);
			if (component instanceof Container) fields((Container) component, found);
		}
	}

	@Test
	public void theDialogGivesTheTypedUser() throws Exception {
		final LoginPrompt prompt = new LoginPrompt(null);
		assertFalse(prompt.isSecure());
		assertFalse(prompt.isShowing());

		prompt.setPrompt(true);
		Thread typist = new Thread() {
			public void run() {
				try {
					while (!prompt.isShowing()) Thread.sleep(50);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							List found = new ArrayList();
							fields(prompt.getContentPane(), found);
							((JTextField) found.get(0)).setText("alice");
							((JTextField) found.get(1)).setText("secret");
							((JTextField) found.get(2)).setText("ctsudev");
							prompt.setVisible(false);
						}
					});
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		};
		typist.start();
		// Read before isSecure, so the log entries written while prompting fall after this offset.
		int before = KFileHelper.readFile(Logger.getLogFilename()).length();
		assertTrue(prompt.isSecure());
		typist.join();

		User user = prompt.getUser();
		assertEquals("alice", user.getName());
		assertEquals("ctsudev", user.getConnectionName());
		// The key is not the typed password as is; it comes back wrapped in a CDATA section.
		assertEquals("<![CDATA[c2VjcmV0]]>", user.getKey());
		String log = KFileHelper.readFile(Logger.getLogFilename()).substring(before);
		assertTrue(log.contains("<application name=\"ctsudev\">") && log.contains("<username>alice</username>"));
		prompt.dispose();
	}
}
