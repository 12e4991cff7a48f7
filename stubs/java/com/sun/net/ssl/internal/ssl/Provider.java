/*
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, the JSSE provider class that the JDK
 * dropped after Java 8. JSSE is built into the JDK now, so this provider adds no services; it
 * only lets Security.addProvider(new Provider()) in KHttpHelper and KHttpServlet run.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider
{
    private static final long serialVersionUID = 1L;

    public Provider()
    {
        super("SunJSSE-kjdk", "1.0", "Stand-in for the pre-Java 9 JSSE provider class");
    }
}
