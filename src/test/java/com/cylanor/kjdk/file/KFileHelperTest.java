/*
 * Exercises KFileHelper's static file utilities on real files in a temporary folder: saving,
 * reading, listing, counting, comparing, copying, zipping, parsing manifest and DTD files,
 * searching and clearing. The first test runs these steps in one order, because each step relies
 * on files the earlier ones created. The second test drives main, which works under a fixed
 * directory that the test removes afterwards.
 */
package com.cylanor.kjdk.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylanor.kjdk.app.KException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KFileHelperTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void fileOperations() throws Exception
  {
    String src = folder.newFolder("src").getPath() + "/";
    String dest = folder.newFolder("dest").getPath() + "/";
    KFileHelper.saveFile(src + "a.txt", "one\ntwo\n");
    KFileHelper.saveFile(src + "b.txt", "ONE\n\n  two");
    // The '*' is not part of the stored name: the file is read back, and later zipped, as c.xml.
    KFileHelper.saveFile(src + "c*.xml", "<c/>");
    KFileHelper.makeDirectory(src + "sub");

    assertEquals("<c/>", KFileHelper.readFile(src, "c.xml"));
    Vector texts = KFileHelper.listDirectory(src, ".txt");
    Collections.sort(texts);
    assertEquals("[a.txt, b.txt]", texts.toString());
    assertEquals("[sub]", KFileHelper.listDirectories(src, "").toString());
    assertEquals(3, KFileHelper.listDirectory(src).size());
    assertEquals(2, KFileHelper.countFiles(src, ".txt"));
    assertEquals(-1, KFileHelper.countFiles(src + "missing", ""));
    // The two files differ only in case, a blank line and leading spaces, and compareFiles still
    // reports them as matching.
    assertTrue(KFileHelper.compareFiles(src + "a.txt", src + "b.txt"));
    assertFalse(KFileHelper.compareFiles(src + "a.txt", src + "c.xml"));

    KFileHelper.copyDir(src, ".txt", dest);
    assertEquals("one\ntwo\n", KFileHelper.readFile(dest + "a.txt"));
    Vector table = new Vector();
    table.add("A.TXT");
    // Files in dest whose upper-cased names are missing from the table are returned, each followed
    // by ". "; A.TXT is in the table, so only B.TXT remains.
    assertEquals("B.TXT. ", KFileHelper.compareDirectory(table, dest, ".txt"));
    try
    {
      KFileHelper.copy(src + "sub", dest);
      fail("a directory is not copied");
    }
    catch (java.io.IOException expected)
    {
      assertTrue(expected.getMessage().startsWith("Aborting [copy] Can't copy directory"));
    }
    try
    {
      // Copying a file into its own directory throws, and the source keeps its content.
      KFileHelper.copy(src + "a.txt", src);
      fail("a file is not copied onto itself");
    }
    catch (java.io.IOException expected)
    {
      assertEquals("one\ntwo\n", KFileHelper.readFile(src + "a.txt"));
    }

    KFileHelper.zipDir(src, "all.zip");
    List names = new ArrayList();
    ZipFile zip = new ZipFile(src + "all.zip");
    for (ZipEntry entry : Collections.list(zip.entries()))
      names.add(entry.getName());
    zip.close();
    Collections.sort(names);
    assertEquals("[a.txt, b.txt, c.xml]", names.toString());

    // The blank line is skipped, so three entries are counted: two DONE and one FAIL.
    KFileHelper.saveFile(src + "manifest.txt", "p1,DONE\np2,DONE\n\np3,FAIL\n");
    String manifest = KFileHelper.readManifest(src);
    assertTrue(manifest, manifest.startsWith("  Manifest Information: 3\n"));
    assertTrue(manifest, manifest.contains("  - 2 DONE\n") && manifest.contains("  - 1 FAIL\n"));

    KFileHelper.saveFile(src + "doc.dtd", "<?xml version=\"1.0\"?>\n<!ATTLIST a b CDATA \"x\">\n");
    // The XML declaration is dropped, the rest is wrapped in a DOCTYPE named by the first
    // argument, and double quotes come back escaped with backslashes.
    assertEquals("<!DOCTYPE doc [\n<!ATTLIST a b CDATA \\\"x\\\">\n]>\");\n", KFileHelper.readDTD("doc", src + "doc.dtd"));

    assertTrue(KFileHelper.searchFile(src, "sub"));
    assertTrue(KFileHelper.searchFiles(src, "MANI"));
    assertFalse(KFileHelper.searchFiles(src, "zzz"));
    assertTrue(KFileHelper.recurseDir(src + "sub").contains(src + "sub"));
    // Seven entries (a.txt, b.txt, c.xml, sub, all.zip, manifest.txt, doc.dtd) plus the starting
    // directory itself give 8.
    assertEquals(8, KFileHelper.recurseDir(folder.getRoot().getPath() + "/src").size());

    KFileHelper.clearDir(dest);
    assertEquals(0, KFileHelper.countFiles(dest, ""));
    try
    {
      KFileHelper.makeDirectory(src + "no/such/parent");
      fail("mkdir makes only the last level");
    }
    catch (KException expected)
    {
    }
  }

  @Test
  public void mainMakesAndClearsItsTestDirectory() throws Exception
  {
    File parent = new File("c:/CTSU/Applications/RandoNode");
    File made = new File(parent, "testMakdDir");
    parent.mkdirs();
    try
    {
      KFileHelper.main(new String[0]);
      assertTrue(made.isDirectory());
      KFileHelper.saveFile(made.getPath() + "/left.txt", "x");
      KFileHelper.main(new String[0]);
      assertEquals(0, made.list().length);
    }
    finally
    {
      // File.delete removes only empty directories, so these calls leave a parent in place if
      // anything else is stored in it.
      made.delete();
      parent.delete();
      parent.getParentFile().delete();
      parent.getParentFile().getParentFile().delete();
    }
  }
}
