/*
 * Checks the values KAppConfig derives once getInstance has loaded the RandoNode application: the
 * war, home, log and keystore paths under ./public_html, the database name, and the default
 * returned for an unknown property.
 */
package com.cylanor.kjdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class KAppConfigTest
{
    @Test
    public void readsApplicationXmlAndKappProperties() throws Exception
    {
        KAppConfig.getInstance("RandoNode");
        assertEquals("./public_html/WEB-INF/", KAppConfig.getWarPath());
        assertEquals("ctsudev", KAppConfig.getDB());
        assertEquals("fallback", KAppConfig.get("NoSuchProperty", "fallback"));
        // With an empty first argument, getURL gives only the part after the last slash.
        assertEquals("PartnerPortal", KAppConfig.getURL("", "/servlet/PartnerPortal"));
        assertEquals("./public_html/", KAppConfig.getHomeDirectory());
        assertEquals("./public_html/WEB-INF/config/keystore.jks", KAppConfig.getKeystoreFromProperties());

        assertEquals("./public_html/WEB-INF/logs/", KAppConfig.getLogDirectory());
        // getDirectory must leave an existing directory at the returned path, which the test then
        // deletes.
        File reports = new File(KAppConfig.getDirectory("reports/"));
        assertTrue(reports.isDirectory());
        reports.delete();
    }
}
