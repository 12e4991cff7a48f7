/*
 * Tests the archive and stream helpers in KUtils, working on files made in a fresh temporary
 * folder. gUnzip is checked for how it derives the output name and for refusing input without a
 * ".gz" suffix. unzip is checked for what it returns, for nested entries, and for refusing an
 * entry that resolves outside the folder. The last test covers toString on a stream and the null
 * check.
 */
package com.cylanor.kjdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylanor.kjdk.app.KException;
import com.cylanor.kjdk.file.KFileHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KUtilsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unzipsKeepingEntriesInsideTheFolder() throws Exception
    {
        File gz = new File(folder.getRoot(), "log.txt.gz");
        GZIPOutputStream gzos = new GZIPOutputStream(new FileOutputStream(gz));
        gzos.write("gzipped text".getBytes());
        gzos.close();
        // The output name is the input name with ".gz" removed, so "log.txt.gz" gives "log.txt".
        File plain = KUtils.gUnzip(gz);
        assertEquals("log.txt", plain.getName());
        assertEquals("gzipped text", KFileHelper.readFile(plain.getPath()));
        // Without a ".gz" suffix there is no output name, so an IOException is expected and the
        // input file is left non-empty.
        File odd = new File(folder.getRoot(), "log.z");
        gz.renameTo(odd);
        try
        {
            KUtils.gUnzip(odd);
            fail("no name to write to");
        }
        catch (IOException expected)
        {
        }
        assertTrue(odd.length() > 0);

        File zip = zip("good.zip", "a.txt", "b.txt");
        // unzip writes the entries next to the zip and returns the last one written.
        assertEquals("b.txt", KUtils.unzip(zip).getName());
        assertEquals("entry a.txt", KFileHelper.readFile(folder.getRoot().getPath(), "a.txt"));
        // A directory entry followed by a deeper file must create the missing folders.
        KUtils.unzip(zip("tree.zip", "dir/", "dir/sub/c.txt"));
        assertEquals("entry dir/sub/c.txt", KFileHelper.readFile(folder.getRoot().getPath(), "dir/sub/c.txt"));

        // "../escaped.txt" resolves to the parent of the temporary folder; it must be refused, and
        // nothing may be written there.
        File evil = zip("evil.zip", "../escaped.txt");
        try
        {
            KUtils.unzip(evil);
            fail("an entry outside the folder is refused");
        }
        catch (IOException expected)
        {
            assertTrue(expected.getMessage().startsWith("Zip entry outside target directory"));
        }
        assertFalse(new File(folder.getRoot().getParentFile(), "escaped.txt").exists());
    }

    /**
     * Writes each entry with "entry " plus its own name as content, so a read-back shows which
     * path it came from.
     */
    private File zip(String name, String... entries) throws IOException
    {
        File zip = new File(folder.getRoot(), name);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        for (String entry : entries)
        {
            zos.putNextEntry(new ZipEntry(entry));
            zos.write(("entry " + entry).getBytes());
            zos.closeEntry();
        }
        zos.close();
        return zip;
    }

    @Test
    public void streamsAndNullChecks() throws Exception
    {
        // The lines are joined without their newlines: "a\nb\n" gives "ab".
        assertEquals("ab", KUtils.toString(new ByteArrayInputStream("a\nb\n".getBytes()), -1));
        KUtils.isNull("x");
        try
        {
            // The cast selects the Object form; a null is expected to be thrown as a KException
            // wrapping a NullPointerException.
            KUtils.isNull((Object)null);
            fail("null is reported");
        }
        catch (KException expected)
        {
            assertTrue(expected.getNestedException() instanceof NullPointerException);
        }
    }
}
