/*
 * Sends plain-text mail either through an SMTP relay with JavaMail or, on the main path, by
 * calling a send_mail stored procedure over a named database connection. sendMailMessage(String,…)
 * splits a recipient list and passes each address to sendMailMessageDB. That method retries a
 * failure, first on the same connection name and then on a fallback, and stops sending for a time
 * after repeated errors. The SMTP properties, failure flags and counters, connection name and last
 * attempt time are static and shared by every caller. reset() clears the failure state.
 */
package com.cylanor.kjdk.net;

import com.cylanor.kjdk.app.DateTime;
import com.cylanor.kjdk.app.KAppConfig;
import com.cylanor.kjdk.app.KString;
import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.db.ConnectionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class KMail {
	/**
	 * Holds mail.smtp.host, read by both SMTP send methods.
	 */
	static Properties mailProps = new Properties();
	static boolean mailException = false;
	static int dbMailExceptions = 0;
	static long lastMailTime = 0;
	static String mailConnName = "mail";
	/**
	 * 60*60*1000 = 3,600,000 ms. Once this much time passes after the last DB attempt, the next DB
	 * send clears the failure count.
	 */
	public static long mailRetryTime =	60*60*1000;	// default is every hour.

	static {
		setSMTPHost("smtp-relay.example");
	}

	public static void setSMTPHost(String smtpHost) {
		mailProps.put("mail.smtp.host", smtpHost);
	}

	public static void setConnName(String newConnName) {
		mailConnName = newConnName;
	}

	public static void reset() {
		mailException = false;
		dbMailExceptions = 0;
	}

	/**
	 * Builds a two-part message: the text with send time and server address appended, then the
	 * file. It uses a fresh session, so a host set later through setSMTPHost applies. Exceptions
	 * propagate to the caller.
	 */
	public static void sendMailAttachment(String toAddress, String subject, String text, String myFrom, String filePath) throws Exception {

		// Get a new session.
		Session session = Session.getInstance(mailProps, null);

		// Create a new message.
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(myFrom));

		msg.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
		
		msg.setSubject( subject );

		// Create a body part and set the text for the message
		MimeBodyPart mbp1 = new MimeBodyPart();
		text = text + "\nSend Time: " + DateTime.getTimestamp() + "\n";
		text = text + "Server: " + KAppConfig.getIpAddress() + "\n";
		mbp1.setText(text);

		// Create another body part and attach the file there.
		Multipart mp = new MimeMultipart();
		mp.addBodyPart(mbp1);

		mbp1 = new MimeBodyPart();

		// Make a data source object
		DataSource source = new FileDataSource(filePath);
		mbp1.setDataHandler(new DataHandler(source));

		// A relative path is resolved against the working directory
		mbp1.setFileName(filePath);

		mp.addBodyPart(mbp1);
		msg.setContent(mp);

		// Send the message to the recipient
		Transport.send(msg);
	}

	/**
	 * A comma takes precedence over a semicolon, so "a@x,b@x;c@x" splits only at the comma and
	 * "b@x;c@x" is sent as one address. Empty tokens are skipped, and an empty list is only
	 * logged.
	 */
	public static void sendMailMessage(String toAddress, String subject, String message, String fromAddress) {
		String separator = ",";
		boolean multiple = false;

		if (KString.isEmpty(toAddress)) {
			Logger.logGlobal("No recipient for email: " + subject);
		}
		else if (toAddress.indexOf(",") != -1) {
			separator = ",";
			multiple = true;
		}
		else if (toAddress.indexOf(";") != -1) {
			separator = ";";
			multiple = true;
		}
		else {
			sendMailMessageDB(toAddress, subject, message, fromAddress);
		}

		if (multiple) {
			StringTokenizer	st = new StringTokenizer(toAddress, separator);
			while (st.hasMoreTokens()) {
				String address = st.nextToken();
				if (KString.isEmpty(address) == false) {
					sendMailMessageDB(address, subject, message, fromAddress);
				}
			}
		}
	}
	
	/**
	 * After the first failure mailException stays true, and later calls only log until reset() is
	 * called. Errors never reach the caller.
	 */
	public static void sendMailMessageSMTP(String toAddress, String subject, String message, String from) {
		
		if ( mailException == true ) {
			Logger.logGlobal( "Mail Disabled: " + subject );
		}
		else {
			try {
				
				Logger.logGlobal( "Sending mail, subject=" + subject );
				
				String[] recipients = new String[1];
				
				recipients[0] = toAddress;

				sendMailMessage( recipients, subject, message, from );
				
			} catch ( Exception ex ) {
				mailException = true;
				Logger.logGlobal( "Exception in sending mail (" + subject + ")" );
			}
		}
	}

	public static void sendMailMessage(String[] to, String subject, String message, String from) throws MessagingException, Exception {
		boolean debug = false;

		// getDefaultInstance returns the JVM-wide default session, whose properties are fixed by
		// the first call, so a later setSMTPHost does not change the host used here.
		Session session = Session.getDefaultInstance(mailProps, null);
		if ( session == null ) {
			throw new Exception( "Could not create Mail Session" );
		}

		session.setDebug(debug);
		Message msg = new MimeMessage(session);
		if ( msg == null ) {
			throw new Exception( "Could not create Mail Message" );
		}

		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);

		InternetAddress[] addressTo = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			addressTo[i] = new InternetAddress(to[i]);
		}

		msg.setRecipients(Message.RecipientType.TO, addressTo);
		msg.setSubject(subject);
		
		msg.setContent(message, "text/plain");
		Transport.send(msg);
	}
	
	public static boolean inFormatError = false;
	
	public static void sendMailMessageDB(String toAddress, String subject, String message, String from) {
		String sqlString = null;
		
		if (DateTime.getTimeInMilliSecs() > lastMailTime + mailRetryTime) {
			Logger.logGlobal("Mail: Reset exceptions (if any)...");
			dbMailExceptions = 0;
		}
		
		// After three failures sending stays off until mailRetryTime passes since lastMailTime.
		// Disabled calls do not update lastMailTime.
		if ( dbMailExceptions > 2 ) {
			Logger.logGlobal( "Mail Disabled: " + subject );
		}
		else {
			lastMailTime = DateTime.getTimeInMilliSecs();
			Connection mailConn = null;	
			
			try {
				message = message + "Send Time: " + DateTime.getTimestamp() + "\n";
				message = message + "Process Info: " + subject + "\n";
				message = message + "Server: " + KAppConfig.getIpAddress() + "\n";
				// The footer is appended before truncation to 30000 characters, so a long message
				// can lose its footer.
				if (message.length() > 30000) {
					message = message.substring(0, 30000);
				}

				if ( mailConn == null ) {
					Logger.logGlobal( "Get mail connection..." + mailConnName );
					mailConn = ConnectionManager.getConnection( mailConnName );					
				}
				
		    	sqlString = "{ call send_mail(?,?,?,?) }";
		    	
				CallableStatement stmt = mailConn.prepareCall( sqlString );
				stmt.setString( 1, from );
				stmt.setString( 2, toAddress );
				stmt.setString( 3, subject );
				stmt.setString( 4, message );				
				// execute closes the statement on success.
				KMail.execute( mailConn, stmt );
				
				dbMailExceptions = 0;

				if ( mailConn != null ) {
					mailConn.close();
				}
			} catch ( Exception ex ) {
				String exText = ex.getMessage();
				try {
					if ( mailConn != null ) {
						mailConn.close();
					}
				} catch ( Exception closeEx ) {
					Logger.logGlobal( closeEx, "DB Mail close" );
				}
				
				// When the error text contains that code, one notice is sent with the original
				// subject as its body. inFormatError stops the notice from recursing again if it
				// fails the same way.
				if (exText != null && exText.indexOf("ORA-06502") > -1) {
					if (inFormatError == false) {
						inFormatError = true;
						Logger.logGlobal("Can't send email based on content");
						Logger.logGlobal(toAddress);
						Logger.logGlobal(subject);						
						Logger.logGlobal(message);			
						sendMailMessageDB(toAddress, "Can't send email based on content", subject, from);
						inFormatError = false;						
					}
				}
				else {
					// On the first failure the count is 1 and the send is retried on the same
					// connection. If that retry fails, the count is 2 and the send is tried on
					// mail_common, restoring the name afterwards. A third failure only logs, and
					// the count of 3 disables sending.
					++dbMailExceptions;
					
					if ( dbMailExceptions == 1 ) {
						sendMailMessageDB(toAddress, subject, message, from);
					} 
					else if ( dbMailExceptions == 2 ) {
						String tmpMailConn = mailConnName;
						mailConnName = "mail_common";
						sendMailMessageDB(toAddress, subject, message, from);
						mailConnName = tmpMailConn;
						Logger.logGlobal( ex, "DB Mail exception" );
					}
					else {
						Logger.logGlobal( ex, "DB Mail exception again?" );
					}
				}
			}
		}
	}
	
	/**
	 * Closes the statement only on success. Any exception is logged and rethrown.
	 */
	public static void execute(Connection dbConn, String sqlString) throws Exception {
		CallableStatement stmt = null;
		
		try {
			stmt = dbConn.prepareCall(sqlString);
			stmt.execute();
			stmt.close();
		}
		catch (Exception ex) {
			Logger.log("Exception occurred in execute method of KMail : " + ex.getMessage());
			throw ex;
		}
	}		
	
	public static void execute(Connection dbConn, CallableStatement stmt) throws Exception {
		try {
			stmt.execute();
			stmt.close();
		}
		catch (Exception ex) {
			Logger.log("Exception occurred in execute method of KMail :" + ex.getMessage());
			throw ex;
		}
	}		
}
