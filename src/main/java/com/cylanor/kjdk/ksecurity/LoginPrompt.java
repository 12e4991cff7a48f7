/*
 * Modal login dialog that gathers a user name, password and connection name and turns them into a
 * User. A caller sets the prompt flag with setPrompt, then calls isSecure, which shows the dialog,
 * reads the fields through getUser once it closes, and logs a connections XML fragment for the
 * entered user. The Login button is the root pane's default button, so Enter triggers it; its
 * listener only logs a hint.
 */
package com.cylanor.kjdk.ksecurity;

import com.cylanor.kjdk.app.Logger;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class LoginPrompt extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * When false, isSecure skips the dialog entirely and simply returns false.
	 */
	private boolean prompt = false;
	private JTextField loginNameBox;
	private JPasswordField passwordBox;
	private JTextField connectionBox;

	public LoginPrompt(Frame parent) {

		super(parent, "Login", true);

		JPanel pp = new JPanel();
		pp.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.RAISED),
				new EmptyBorder(5, 5, 5, 5)));
		pp.add(new JLabel("User name:"));
		loginNameBox = new JTextField(16);
		pp.add(loginNameBox);
		pp.add(new JLabel("Password:"));
		passwordBox = new JPasswordField(16);
		pp.add(passwordBox);
		pp.add(new JLabel("Connection:"));
		connectionBox = new JTextField(16);
		pp.add(connectionBox);

		JPanel p = new JPanel();
		p.setBorder(new EmptyBorder(10, 10, 10, 10));
		p.add(pp);

		JButton saveButton = new JButton("Login");
		saveButton.addActionListener(new LoginAction());
		getRootPane().setDefaultButton(saveButton);
		p.add(saveButton);
		getContentPane().add(p, BorderLayout.CENTER);
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	public User getUser() {

		// Empty fields only log a message; getUser still returns a User built from whatever text
		// was entered.
		if (loginNameBox.getText() == null || loginNameBox.getText().length() == 0) {
			Logger.log("Please enter username.");
		}

		if (new String(passwordBox.getText()) == null || passwordBox.getText().length() == 0) {
			Logger.log("Please enter password.");
		}

		return (new User(loginNameBox.getText(), (new String(passwordBox.getText())), connectionBox.getText()));
	}

	public void setPrompt(boolean success) {
		prompt = success;
	}

	public boolean isPrompt() {
		return prompt;
	}

	public User setUser(User user) {
		User returnUser = null;
		return returnUser;
	}

	public Object getResource(String resource) {
		Object object = null;
		return object;
	}

	public boolean isSecure() {

		Logger.log("Prompt: " + prompt);
		User user = null;
		if (prompt) {
			// The dialog is modal, so show() blocks until it is hidden, and the fields are read
			// only after that.
			show();
			user = getUser();
			Logger.log("Connection.xml");
			Logger.log("<connections>");
			// Only the connection name and user name are logged here; the password is not written
			// out.
			Logger.log("<application name=\"" + user.getConnectionName() + "\">");
			Logger.log("<username>" + user.getName() + "</username>");
			Logger.log("</application>");
			Logger.log("</connections>");
		}
		Logger.log("Exiting login");
		return prompt;
	}

}
