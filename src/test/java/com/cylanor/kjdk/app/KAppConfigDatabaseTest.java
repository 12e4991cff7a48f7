/*
 * Checks that KAppConfig.initialize, once the data sources are bound, loads the server, database
 * names and admin addresses from the database. It also checks that initialize still succeeds when
 * the ROOT_DB property is missing.
 */
package com.cylanor.kjdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.example.Start;

import java.lang.reflect.Field;

import org.junit.Test;

public class KAppConfigDatabaseTest
{
    /**
     * Reads a private static field of KAppConfig by reflection, for values that have no getter.
     */
    static Object field(String name) throws Exception
    {
        Field field = KAppConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void initializeLoadsTheConnectionAndEmailsFromTheDatabase() throws Exception
    {
        // Binding first puts the JNDI data sources in place before initialize reads from the
        // database.
        Start.bindDataSources();
        assertTrue(KAppConfig.initialize());
        assertEquals("localhost", KAppConfig.getServer());
        assertEquals("ctsudev", KAppConfig.getRoot());
        assertEquals("ctsuqa.esys", KAppConfig.getEsysDB());
        assertEquals("ctsudev", KAppConfig.getDB());
        assertEquals("rdts-admin@localhost", field("email"));
        assertEquals("cdts-admin@localhost", field("cdtsEmail"));
        assertEquals("http://localhost/rdts/servlet/PartnerPortal", KAppConfig.getURL("/servlet/PartnerPortal"));

        // Removes ROOT_DB and clears the cached root so that initialize has to derive it again.
        // The finally block restores the property and runs initialize again, so later tests see
        // the full state.
        Object rootDb = KAppConfig.properties.remove("ROOT_DB");
        KAppConfig.root = null;
        try
        {
            assertTrue(KAppConfig.initialize());
            // Without ROOT_DB, initialize still succeeds and the root stays null.
            assertEquals(null, KAppConfig.getRoot());
        }
        finally
        {
            KAppConfig.properties.put("ROOT_DB", rootDb);
            KAppConfig.initialize();
        }
    }
}
