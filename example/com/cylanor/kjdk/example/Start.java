package com.cylanor.kjdk.example;

import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.db.ConnectionManager;
import com.cylanor.kjdk.net.KHttpServlet;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The host's part, as JBoss plays it for the library: the two JNDI data sources on the local
 * ctsuesys database, and KHttpServlet served at /servlet/* on localhost.
 */
public class Start
{
    /**
     * Guards against a second bind in the same JVM, where createSubcontext and bind would meet
     * names that are already present; each database test class calls bindDataSources.
     */
    private static boolean bound = false;

    /**
     * Binds java:jboss/RDTSDS and java:jboss/RDTSESYSDS to the Connection.xml entries ctsudev and
     * ctsudev.esys.
     */
    public static synchronized void bindDataSources()
            throws NamingException
    {
        if (!bound)
        {
            // The context comes from the JNDI environment, set by system properties or
            // jndi.properties. The java:jboss subcontext must exist before names under it can be
            // bound.
            InitialContext context = new InitialContext();
            context.createSubcontext("java:jboss");
            context.bind("java:jboss/RDTSDS", dataSource("ctsudev"));
            context.bind("java:jboss/RDTSESYSDS", dataSource("ctsudev.esys"));
            // Set only after both binds, so a throw from either one leaves the flag false.
            bound = true;
        }
    }

    private static PGSimpleDataSource dataSource(String connectionName)
    {
        // Each call builds its own non-pooling data source from the named entry's dburl, username
        // and password.
        ConnectionManager entry = new ConnectionManager(connectionName);
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(entry.get("dburl"));
        dataSource.setUser(entry.get("username"));
        dataSource.setPassword(entry.get("password"));
        return dataSource;
    }

    public static Server serve(int port)
            throws Exception
    {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binding to localhost accepts connections only from the same machine.
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        // SESSIONS turns on HTTP session support for the servlet.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(KHttpServlet.class, "/servlet/*");
        server.setHandler(context);
        // The caller keeps the returned Server to join or stop it.
        server.start();
        return server;
    }

    public static void main(String[] args)
            throws Exception
    {
        // The port is the first argument, else 8080. A non-numeric argument throws
        // NumberFormatException before anything is bound.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        bindDataSources();
        Server server = serve(port);
        Logger.log("kjdk serves KHttpServlet at http://localhost:" + port + "/servlet/");
        // join blocks the main thread until the server stops, which keeps the JVM running.
        server.join();
    }
}
