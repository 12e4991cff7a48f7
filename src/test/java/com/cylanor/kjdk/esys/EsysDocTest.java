/*
 * Runs EsysDoc over a small Java source written to a temporary folder and checks the Javadoc
 * template it writes to the log. Only the log text added by that one call is inspected, found by
 * remembering the log length first.
 */
package com.cylanor.kjdk.esys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.app.Logger;
import com.cylanor.kjdk.file.KFileHelper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EsysDocTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesAJavadocTemplateToTheLog() throws Exception {
		File source = new File(folder.getRoot(), "Sample.java");
		KFileHelper.saveFile(source.getPath(), "package x;\n/**\n * old class doc\n */\npublic final class Sample {\n"
				+ "    /**\n     * old field doc\n     */\n    public int count;\n    /** old one-line doc */\n"
				+ "    public String name(int a, String b) {\n        return null;\n    }\n    public static class Inner {\n    }\n"
				+ "    public static Vector getDataSources() {\n        return null;\n    }\n}\n");
		// Log length before the run; taking the substring from here separates this call's output
		// from earlier entries in the shared log file.
		int before = KFileHelper.readFile(Logger.getLogFilename()).length();

		new EsysDoc().getDefaultComments(source);

		String log = KFileHelper.readFile(Logger.getLogFilename()).substring(before);
		assertTrue(log.contains(" * Class Name: Sample.java"));
		assertTrue(log.contains("     * public int count;"));
		assertTrue(log.contains("     * @param int a"));
		assertTrue(log.contains("     * @param String b"));
		assertTrue(log.contains("     * @return String"));
		assertTrue(log.contains("     * @return Vector"));
		assertTrue(log.indexOf(" * Class Name") < log.indexOf("public final class Sample {"));
		assertTrue(log.contains("     * public static class Inner {"));
		// Existing doc comments are dropped from the template, so none of the old text survives.
		assertFalse(log.contains("old"));
	}
}
