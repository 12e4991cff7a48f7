/*
 * Accepts an HTTPS connection only when the requested hostname appears among the server
 * certificate's subject alternative names and both it and the session's peer host resolve to the
 * same address. setHostnameVerifier installs it as the JVM default for HttpsURLConnection. Any
 * exception during the check rejects the connection.
 */
package com.cylanor.kjdk.net;

import com.cylanor.kjdk.app.Logger;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class MyHostnameVerifier
	implements HostnameVerifier
{
	public MyHostnameVerifier()
	{
	}

	public boolean verify(String theRealHost, SSLSession thePeerHost)
	{
		try
		{
			InetAddress thePeerInet = InetAddress.getByName(thePeerHost.getPeerHost());
			InetAddress theRealInet = InetAddress.getByName(theRealHost);
			Logger.log("Real host: " + theRealHost +
								"\nSession peer host: " + thePeerHost +
								"\nReal inet: " + theRealInet.toString() +
								"\nPeer inet: " + thePeerInet.toString()
								);
			boolean certified = false;
			// Each SAN entry is a two-item list of type and value, and only the value at index 1
			// is compared, ignoring case. A certificate without SANs gives null here, so the call
			// throws and verify returns false.
			Iterator names = ((X509Certificate)thePeerHost.getPeerCertificates()[0]).getSubjectAlternativeNames().iterator();
			while (names.hasNext()) {
				if (theRealHost.equalsIgnoreCase(String.valueOf(((List)names.next()).get(1)))) {
					certified = true;
				}
			}
			if (certified && theRealInet.equals(thePeerInet))
			{
				Logger.log("Real host matches peer host");
				return true;
			}
			else
			{
				Logger.log("Real host does not match peer host or its certificate");
				return false;
			}
		}
		catch (Exception e)
		{
			Logger.log("In MyHostnameVerify().verify");
			return false;
		}
	}
	
	public static void setHostnameVerifier()
	{
		HostnameVerifier theVerifier = new MyHostnameVerifier();
		// Applies to HttpsURLConnection instances created after this call.
		HttpsURLConnection.setDefaultHostnameVerifier(theVerifier);
	}
}
