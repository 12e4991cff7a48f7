/*
 * Checks SQLManager's text-only helpers with a null connection: splitting a SQL script into
 * statements, building SQL names from XML paths, writing an element's start tag, and unescaping
 * values for SQL.
 */
package com.cylanor.kjdk.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cylanor.kjdk.file.KFileHelper;
import com.cylanor.kjdk.xml.XMLHelper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class SQLManagerFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void parsesSqlFilesAndNamesWithoutADatabase() throws Exception {
		SQLManager manager = new SQLManager("ctsudev", (java.sql.Connection) null);
		File file = new File(folder.getRoot(), "batch.sql");
		KFileHelper.saveFile(file.getPath(), "-- spool header\nINSERT INTO t VALUES (1);\nUPDATE t\n  SET a = 2\n  WHERE b = 3;\n"
				+ "-- trailer\nDELETE FROM t\n  WHERE a = 2\n");
		// parse drops -- comment lines and joins continuation lines with single spaces. A
		// statement ends at a semicolon or at the end of the file.
		assertArrayEquals(new String[] {"INSERT INTO t VALUES (1)", "UPDATE t SET a = 2 WHERE b = 3", "DELETE FROM t WHERE a = 2"},
				manager.parse(file));
		assertEquals(3, manager.parseBatch(file).size());
		String twelve = "";
		for (int i = 0; i < 12; i++) twelve += "DELETE FROM t WHERE a = " + i + ";\n";
		KFileHelper.saveFile(file.getPath(), twelve);
		// With twelve statements the order is kept: index 2 holds the statement for a = 2.
		assertEquals("DELETE FROM t WHERE a = 2", manager.parse(file)[2]);

		assertEquals("UD_Entity_Name", manager.getSQLName("/UserData@EntityName"));
		Element item = (Element) XMLHelper.parse("<Items><Item OID=\"I1\" Name=\"x\"/></Items>").getElementsByTagName("Item").item(0);
		// toTag writes the attributes in name order, and an element without attributes closes as
		// <Items/>.
		assertEquals("<Item Name=\"x\" OID=\"I1\"/>", manager.toTag(item));
		assertEquals("<Items/>", manager.toTag(item.getParentNode()));

		// getString turns entities back into characters, doubles the apostrophe, and maps null to
		// an empty string.
		assertEquals("it''s <b> & \"q\"", SQLManager.getString("it&apos;s &lt;b&gt; &amp; &quot;q&quot;"));
		assertEquals("", SQLManager.getString(null));
		assertEquals("a+b+c", SQLManager.replaceAll("a-b-c", "-", "+"));
	}
}
