package com.cylanor.kjdk.ksecurity;

import com.cylanor.kjdk.app.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginAction implements ActionListener {

	public LoginAction() {
	}

	/**
	 * Logs a hint when the login button is pressed.
	 */
	public void actionPerformed(ActionEvent e) {

		Logger.log("Press [x] to process");

	}
}
