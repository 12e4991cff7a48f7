package com.cylanor.kjdk.net;

import com.cylanor.kjdk.app.Logger;

import java.net.InetAddress;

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
			if (theRealInet.equals(thePeerInet))
			{
				Logger.log("Real host matches peer host");
				return true;
			}
			else
			{
				Logger.log("Real host does not match peer host");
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
		HttpsURLConnection.setDefaultHostnameVerifier(theVerifier);
	}
}
