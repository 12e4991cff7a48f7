package com.cylanor.kjdk.file;

import com.cylanor.kjdk.app.KException;
import com.cylanor.kjdk.app.KString;
import com.cylanor.kjdk.app.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *
 * <p>Title: CTSU: KiK (Kioskized) Application</p>
 *
 * <p>Description: Helper class for common file operations. Static methods are used so no instantiation
 * of this class is required at runtime. Static methods are callable at run time.</p>
 *
 * <p>StaticExample: KFileHelper.methodName();</p>
 *
 */
public class KFileHelper
{

  private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

  /**
  * Main() method is primarily for testing purposes.
  * @param args
  */
  public static void main(String[] args)
  {
    String dir = "c:/CTSU/Applications/RandoNode/testMakdDir/";
    try
    {
      KFileHelper.makeDirectory(dir);
    }
    catch (Exception e)
    {
      System.out.println("Failed KFileHelper.makeDirectory with dir path " + dir);
    }
    try
    {
      KFileHelper.clearDir(dir);
    }
    catch (Exception e)
    {
      System.out.println("Failed KFileHelper.clearDir with dir path " + dir);
    }
  }

  /**
   * This always throws. The message names the operation so that callers can tell which check
   * failed.
   */
  private static void abort(String name, String msg)
    throws IOException
  {
    throw new IOException("Aborting [" + name + "] " + msg);
  }

  /**
   * Clears all files from directory.
   * @param directory String path to file
   * @throws IOException
   */
  public static void clearDir(String directory)
            throws IOException
  {
    try
    {
      if (exists(directory))
      {
        File cleanUp = new File(directory);
        // Only direct children are deleted. delete() fails on a non-empty subdirectory, which is
        // left in place, and failed deletes are not reported.
        for (File file : cleanUp.listFiles()) {
          file.delete();
        }
      }
    }
    catch (Exception io)
    {
      Logger.log("Exception occurred: " + io.getMessage());
      throw io;
    }
  }

  /**
   * Compares contents of directory with vector of file names.
   * @param tableVector Vector list of file names to compare against
   * @param directory String path to file to compare
   * @param fileFilter String file filter
   * @return String message describing differences
   */
  public static String compareDirectory(Vector tableVector, String directory, String fileFilter)
  {
    StringBuffer info = new StringBuffer();
    Vector dirFile = new Vector();
    if (!KString.isEmpty(directory))
    {
      String currentFile;

      File dir = new File(directory);
      if (dir.exists())
      {
        String[] files = null;
        if (fileFilter == null)
        {
          files = dir.list();
        }
        else
        {
          files = dir.list(new DirFilter(fileFilter));
        }
        if (files != null)
        {
          for (int i = 0; i < files.length; i++)
          {
            currentFile = files[i];
            if (currentFile != null)
            {
              // Directory names are upper-cased before the contains() checks, so table entries
              // must also be upper case to match.
              currentFile = currentFile.toUpperCase();
              dirFile.add(currentFile);
            }
          }
        }
      }
    }
    Logger.log("Table: " + tableVector.size() + ", Dir: " + dirFile.size());
    // An empty, missing or unlistable directory gives an empty result, even when the table has
    // entries.
    if (dirFile.size() > 0)
    {
      String currentFile;
      // The direction of the comparison depends on which list is longer. If the directory holds
      // more names, this reports directory names missing from the table. Otherwise it reports
      // table names missing from the directory. Example: a directory with A.TXT, B.TXT and C.TXT
      // and a table holding only A.TXT gives "B.TXT. C.TXT. ".
      if (dirFile.size() > tableVector.size())
      {
        for (int i = 0; i < dirFile.size(); i++)
        {
          currentFile = (String)dirFile.elementAt(i);
          if (!tableVector.contains(currentFile))
          {
            info.append(currentFile + ". ");
          }
        }
      }
      else
      {
        for (int i = 0; i < tableVector.size(); i++)
        {
          currentFile = (String)tableVector.elementAt(i);
          if (!dirFile.contains(currentFile))
          {
            info.append(currentFile + ". ");
          }
        }
      }
    }

    return info.toString();
  }

  /**
   * Compares two files
   * @param file1 String path to file1
   * @param file2 String path to file2
   * @return boolean
   * @throws IOException
   */
  public static boolean compareFiles(String file1, String file2)
            throws IOException
  {
    String line1;
    String line2;
    boolean same = true;
    try
    {
      String text1 = readFile(file1);
      String text2 = readFile(file2);
      Vector map1 = mapText(text1);
      Vector map2 = mapText(text2);
      // Only the first file's lines drive the loop. Extra lines in the second file are caught only
      // by the size check below.
      for (int i = 0; i < map1.size(); i++)
      {
        line1 = (String)map1.elementAt(i);
        // the second file may have fewer lines than the first
        line2 = i < map2.size() ? (String)map2.elementAt(i) : null;
        if (KString.isEmpty(line1))
          line1 = "";
        else
          line1 = line1.trim();
        if (KString.isEmpty(line2))
          line2 = "";
        else
          line2 = line2.trim();
        // Lines are trimmed and compared ignoring case, so a trailing "\r" or a change in
        // indentation or letter case is not a difference.
        if (!line1.equalsIgnoreCase(line2))
        {
          System.err.println("> " + line1.trim());
          System.err.println("< " + line2.trim());
          same = false;
        }
      }
      Logger.log("Lines [" + map1.size() + ", " + map2.size() + "]");
      if (map1.size() != map2.size())
      {
        same = false;
      }
      return same;
    }
    catch (IOException e)
    {
      Logger.log("IOException occurred: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Copies files
   * @param fromName String path to from file
   * @param toName String path to to file
   * @throws IOException
   */
  public static void copy(String fromName, String toName)
    throws IOException
  {
    File fromFile = new File(fromName),
         toFile = new File(toName);

    if (!fromFile.exists())
      abort("copy", "No such source file: " + fromName);
    if (!fromFile.isFile())
      abort("copy", "Can't copy directory: " + fromName);
    if (!fromFile.canRead())
      abort("copy", "Source file is unreadable: " + fromName);

    // When the destination is a directory, the copy keeps the source file's name inside it.
    if (toFile.isDirectory())
      toFile = new File(toFile, fromFile.getName());
    if (toFile.getCanonicalPath().equals(fromFile.getCanonicalPath()))
      abort("copy", "Source and destination are the same file: " + fromName);

    if (toFile.exists())
    {
      if (!toFile.canWrite())
        abort("copy", "Destination file is unwriteable: " + toName);
    }
    else
    {
      String parent = toFile.getParent();
      // A bare file name has no parent, so the working directory is the one checked for
      // writability.
      if (parent == null)
        parent = System.getProperty("user.dir");
      File dir = new File(parent);
      if (!dir.exists())
        abort("copy", "Destination directory doesn't exist: " + parent);
      if (dir.isFile())
        abort("copy", "Destination is not a directory: " + parent);
      if (!dir.canWrite())
        abort("copy", "Destination directory is unwriteable: " + parent);
    }

    FileInputStream from = null;
    FileOutputStream to = null;
    try
    {
      from = new FileInputStream(fromFile);
      // An existing destination is truncated and overwritten.
      to = new FileOutputStream(toFile);
      Logger.log("Copying: " + fromName + " => " + toName);
      byte[] buffer = new byte[4096];
      int bytesRead;

      while ((bytesRead = from.read(buffer)) != -1)
      {
        to.write(buffer, 0, bytesRead);
      }
    }
    finally
    {
      if (from != null)
      {
        try
        {
          from.close();
        }
        catch (IOException e)
        {
          Logger.log("IOException occurred: " + e.getMessage());
        }
      }
      if (to != null)
      {
        try
        {
          to.close();
        }
        catch (IOException e)
        {
          Logger.log("IOException occurred: " + e.getMessage());
        }
      }
    }
  }

  /**
   * Copies directories
   * @param fromName String path to from directory
   * @param toName String path to to directory
   * @throws KException
   */
  public static void copyDir(String fromName, String filter, String toName)
    throws KException
  {
    try
    {
      Vector dir = KFileHelper.listDirectory(fromName, filter);
      for (int i = 0; i < dir.size(); i++)
      {
        String filename = (String)dir.elementAt(i);
        // fromName is joined to each name with no separator, so it must end with one. Only plain
        // files are copied, not subdirectories, and an existing directory given as toName receives
        // each file under its own name.
        KFileHelper.copy(fromName + filename, toName);
      }
    }
    catch (IOException e)
    {
      Logger.log("IOException occurred: " + e.getMessage());
      throw new KException(e);
    }
  }

  /**
   * Counts files in directory
   * @param directory String path to directory
   * @param fileFilter String file filter
   * @return int number of files/directories
   */
  public static int countFiles(String directory, String fileFilter)
  {
    // The result is -1 for an empty, missing or unlistable path, and 0 for an existing empty
    // directory.
    int listing = -1;
    if (!KString.isEmpty(directory))
    {
      File dir = new File(directory);
      if (dir.exists())
      {
        String[] files = dir.list(new DirFilter(fileFilter));
        if (files != null)
          listing = files.length;
      }
    }
    return listing;
  }

  /**
   * Checks to see if directory exists
   * @param directory String path to directory
   * @return boolean value
   */
  public static boolean exists(String directory)
  {
    // This is true for any existing path, plain files included, not only directories.
    boolean exists = false;
    if (!KString.isEmpty(directory))
    {
      File dir = new File(directory);
      if (dir.exists())
        exists = true;
    }
    return exists;
  }

  /**
   * Gets list of directories
   * @param directory String path to directory
   * @return Vector list of directories
   * @throws IOException
   */
  public static Vector listDirectories(String directory, String fileFilter)
    throws IOException
  {
    Vector listing = new Vector();
    if (!KString.isEmpty(directory))
    {
      File dir = new File(directory);
      String[] files = null;
      if (fileFilter == null)
      {
        files = dir.list();
      }
      else
      {
        files = dir.list(new DirFilter(fileFilter));
      }
      if (files != null)
      {
        for (int i = 0; i < files.length; i++)
        {
          File f = new File(directory, files[i]);
          // This throws if an entry disappears between list() and this check. Only names are
          // returned, not full paths.
          if (!f.exists())
          {
            throw new IOException("No such file or directory");
          }
          if (f.isDirectory())
          {
            listing.add(files[i]);
          }
        }
      }
    }
    return listing;
  }

  /**
   * Gets listing
   * @param directory String path to directory
   * @return HashMap listing
   * @throws IOException
   */
  public static HashMap listDirectory(String directory)
    throws IOException
  {
    HashMap listing = new HashMap();
    if (!KString.isEmpty(directory))
    {
      File dir = new File(directory);
      if (dir.exists())
      {
        String[] files = dir.list();
        for (int i = 0; i < files.length; i++)
        {
          String fileData;
          File f = new File(directory, files[i]);
          if (!f.exists())
          {
            throw new IOException("No such file or directory");
          }
          // Each plain file is read whole into memory and keyed by its name. Subdirectories are
          // left out.
          if (!f.isDirectory())
          {
            fileData = readFile(directory, files[i]);
            listing.put(files[i], fileData);
          }
        }
      }
    }
    return listing;
  }

  /**
   * Get list of all files in directory
   * @param directory String path to directory
   * @return Vector list of all files in directory
   * @throws IOException
   */
  public static Vector listDirectory(String directory, String fileFilter)
    throws IOException
  {
    Vector listing = new Vector();
    if (!KString.isEmpty(directory))
    {
      File dir = new File(directory);
      String[] files = null;
      if (fileFilter == null)
      {
        files = dir.list();
      }
      else
      {
        DirFilter filter = new DirFilter(fileFilter);
        files = dir.list(filter);
      }
      if (files != null)
      {
        for (int i = 0; i < files.length; i++)
        {
          File f = new File(directory, files[i]);
          if (!f.exists())
          {
            throw new IOException("No such file or directory");
          }
          if (!f.isDirectory())
            listing.add(files[i]);
        }
      }
    }
    return listing;
  }

  /**
   * Makes a directory
   * @param directory String path to directory
   * @throws KException
   */
  public static void makeDirectory(String directory)
    throws KException
  {
    if (!exists(directory))
    {
      try
      {
        // Forward slashes are turned into the platform's separator before mkdir. mkdir creates
        // only the last level, so the parent must already exist.
        directory = KString.replaceAll(directory, "/", File.separator);
        new File(directory).mkdir();
      }
      catch (Exception e)
      {
        Logger.log("Exception occurred: " + e.getMessage());
        throw new KException("[KFileHelper.makeDirectory] Unable to create " + directory, e);
      }
    }
    // The boolean from mkdir is ignored, so this second check is what turns a failed create into a
    // KException.
    if (!exists(directory))
    {
      throw new KException("[KFileHelper.makeDirectory] Directory " + directory + " does not exist.");
    }
  }

  /**
   * StringTokenizer skips empty tokens, so blank lines vanish. "a\n\nb" maps to two entries, which
   * means compareFiles ignores blank lines.
   */
  private static Vector mapText(String text)
  {
    StringTokenizer st = new StringTokenizer(text, "\n");
    Vector map = new Vector();
    while (st.hasMoreTokens())
    {
      map.add(st.nextToken());
    }
    return map;
  }

  /**
   * Reads the manifest file in the specified directory.
   * @param directory String path to directory
   * @return String information
   */
  public static String readManifest(String directory)
  {
    String delimeter = "\n";
    String filename = "manifest.txt";
    StringBuffer manifestInfo = new StringBuffer();
    try
    {
      // First read manifest file .. count lines .. # of files expected
      File file = new File (directory, filename);
      BufferedReader br = new BufferedReader(
            new InputStreamReader(
            new FileInputStream(file)));

      HashMap map = new HashMap();
      String line,
             status;
      Integer count;
      StringTokenizer st;
      int statusCount = 0,
          protocolCount = 0;
      // For each non-empty line, the first comma field counts toward the protocol total and the
      // second field is tallied by status. Example: "p1,DONE", "p2,DONE", "p3,FAIL" give a total
      // of 3, then 2 DONE and 1 FAIL, in HashMap order. A line with only one field adds to the
      // total but to no status.
      while ((line = br.readLine()) != null)
      {
        if (!KString.isEmpty(line))
        {
          st = new StringTokenizer(line, ",");
          if (st.hasMoreTokens())
          {
            st.nextToken();
            protocolCount++;
          }
          if (st.hasMoreTokens())
          {
            status = st.nextToken();
            statusCount = 0;
            if (map.containsKey(status))
            {
              count = (Integer)map.get(status);
              statusCount = count.intValue();
              statusCount++;
              map.put(status, statusCount);
            }
            else
            {
              statusCount++;
              map.put(status, statusCount);
            }
          }
        }
      }

      br.close();

      manifestInfo.append("  Manifest Information: " + protocolCount + delimeter);
      Iterator itr = map.keySet().iterator();
      while (itr.hasNext())
      {
        status = (String)itr.next();
        count = (Integer)map.get(status);
        manifestInfo.append("  - " + count.toString() + " " + status + delimeter);
      }
    }
    catch (Exception e)
    {
      Logger.log("Exception occurred: " + e.getMessage());
      manifestInfo.append("Trace Message: " + e.toString() + delimeter);
    }
    return manifestInfo.toString();
  }

  /**
   * Reads DTD file
   * @param documentType String document type
   * @param filename String path to file
   * @return String text
   * @throws Exception
   */
  public static String readDTD(String documentType, String filename)
            throws Exception
  {
    StringBuffer text = new StringBuffer();
    InputStream is = null;
    InputStreamReader isr = null;
    BufferedReader br = null;
    String line;
    String data;
    try
    {
      File file = new File(filename);
      is = new FileInputStream(file);
      isr = new InputStreamReader(is);
      br = new BufferedReader(isr);
      text.append("<!DOCTYPE " + documentType + " [\n");
      while ((line = br.readLine()) != null)
      {
        // Lines containing an XML declaration are dropped so that only declarations go inside the
        // DOCTYPE block.
        if (line.indexOf("<?xml") == -1)
        {
          // The quotes are escaped in two steps through a placeholder. Each double quote ends up
          // as backslash-quote, so a"b becomes a\"b. Any "~~~~" already in the input also becomes
          // \".
          data = KString.replaceAll(line, "\"", "~~~~");
          data = KString.replaceAll(data, "~~~~", "\\\"");
          text.append("" + data + "\n");
        }
      }
      text.append("]>\");\n");
    }
    catch (Exception e)
    {
      Logger.log("Exception occurred: " + e.getMessage());
      throw e;
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e1)
        {
          Logger.log("IOException occurred: " + e1.getMessage());
        }
      }
      if (isr != null)
      {
        try
        {
          isr.close();
        }
        catch (IOException e1)
        {
          Logger.log("IOException occurred: " + e1.getMessage());
        }
      }
      if (br != null)
      {
        try
        {
          br.close();
        }
        catch (IOException e1)
        {
          Logger.log("IOException occurred: " + e1.getMessage());
        }
      }
    }
    return text.toString();
  }

  /**
   * Reads file and returns contents.
   * @param filename String path to file
   * @return String text
   * @throws IOException
   */
  public static String readFile(String filename)
    throws IOException
  {
    StringBuffer text = new StringBuffer();
    File file = null;
    FileReader in = null;
    file = new File (filename);
    if (!file.exists())
    {
      // These checks run before opening so that each failure gives its own message. abort always
      // throws, so reading starts only after all three pass.
      abort("readFile", "No such source file: " + filename);
    }
    if (!file.isFile())
    {
      abort("readFile", "Can't read directory: " + filename);
    }
    if (!file.canRead())
    {
      abort("readFile", "Source file is unreadable: " + filename);
    }
    in = new FileReader(file);
    int len;
    char[] buffer = new char[4096];
    while ((len = in.read(buffer)) != -1)
    {
      text.append(new String(buffer, 0, len));
    }
    if (in != null)
    {
      in.close();
    }
    return text.toString();
  }

  /**
   * Reads file and returns contents.
   * @param filename String path to file
   * @return String text
   * @throws IOException
   */
  public static String readFile(String directory, String filename)
            throws IOException
  {
    StringBuffer text = new StringBuffer();
    File file = new File (directory, filename);
    if (!file.exists())
    {
      abort("readFile", "No such source file: " + directory+filename);
    }
    if (!file.isFile())
    {
      abort("readFile", "Can't read directory: " + directory+filename);
    }
    if (!file.canRead())
    {
      abort("readFile", "Source file is unreadable: " + directory+filename);
    }
    FileReader in = new FileReader(file);
    int len;
    char[] buffer = new char[4096];
    while ((len = in.read(buffer)) != -1)
    {
      text.append(new String(buffer, 0, len));
    }
    in.close();
    return text.toString();
  }

  /**
   * Saves the contents to a file.
   * @param filename String path to file
   * @param contents String contents to file
   * @throws Exception
   */
  public static void saveFile(String filename, String contents)
            throws Exception
  {
    if (KString.isEmpty(filename))
    throw new Exception("Empty filename");
    // Each '*' is removed from the name before the file is written, and the file is overwritten
    // rather than appended.
    if (filename.indexOf("*") != -1)
    {
      System.err.println("Special character (*) not allowed: " + filename);
      filename = KString.replace(filename, "*", "");
      System.err.println("Saving: " + filename);
    }

    BufferedWriter out = new BufferedWriter(
        new FileWriter(filename, false));

    out.write(contents);
    out.close();
  }

  /**
   * Zip up the directory and contents.
   * @param directory String relative path to directory
   * @param filename String path to filename
   * @throws IOException
   */
  public static void zipDir(String directory, String filename)
    throws IOException
  {
    zipDir(directory, directory, filename);
  }


  /**
   * Zip up the directory and contents.
   * @param parentDirectory String relative path to the root directory
   * @param directory String path to directory
   * @param filename String path to filename
   * @throws IOException
   */
  public static void zipDir(String parentDirectory, String directory, String filename)
    throws IOException
  {
    Logger.log("Creating zip archive: " + parentDirectory+filename);
    // parentDirectory is joined to filename with no separator, so it must end with one. Example:
    // "out/" + "a.zip".
    FileOutputStream zipFile = new FileOutputStream(new File(parentDirectory+filename));
    ZipOutputStream zipoutputstream = new ZipOutputStream(zipFile);
    zipoutputstream.setMethod(ZipOutputStream.DEFLATED);
    Vector files = KFileHelper.listDirectory(directory, "");
    for (int i = 0; i < files.size(); i++)
    {
      // The archive's own name is skipped so that the zip is not added to itself when it is
      // written into the listed directory.
      if (!files.elementAt(i).equals(filename))
      {
        // Entry names are bare file names, and subdirectories are never listed, so the archive is
        // flat.
        File file = new File(directory + files.elementAt(i));
        byte[] buffer = new byte[1000];
        CRC32 crc32 = new CRC32();
        FileInputStream fileinputstream =
        new FileInputStream(file);
        // The first pass reads each file only to compute its CRC. Size, time and CRC are set on
        // the entry before putNextEntry, and the file is then read a second time for the data.
        while (true)
        {
          int n = fileinputstream.read(buffer);
          if (n > -1)
          {
            crc32.update(buffer, 0, n);
          }
          else
          {
            break;
          }
        }
        fileinputstream.close();
        ZipEntry zipentry = new ZipEntry((String)files.elementAt(i));
        zipentry.setSize(file.length());
        zipentry.setTime(file.lastModified());
        zipentry.setCrc(crc32.getValue());
        zipoutputstream.putNextEntry(zipentry);
        fileinputstream =
        new FileInputStream(file);
        while (true)
        {
          int n = fileinputstream.read(buffer);
          if (n > -1)
          {
            zipoutputstream.write(buffer, 0, n);
          }
          else
          {
            break;
          }
        }
        fileinputstream.close();
        zipoutputstream.closeEntry();
      }
    }
    zipoutputstream.close();
    Logger.log("Archive created.");
  }


 public void wordCount(String word, String file)
  {
    String text;
    try
    {
      text = readFile(file);
      // StringTokenizer treats word as a set of delimiter characters, not a phrase, so this counts
      // the text between any of those characters. Example: word "ab" over "cat bat" gives 3 tokens
      // ("c", "t ", "t").
      StringTokenizer st = new StringTokenizer (text,word);
      Logger.log("Word Count: " + word);
      Logger.log(file + ": " + st.countTokens());
    }
    catch (IOException e)
    {
      Logger.log("IOException occurred: " + e.getMessage());
    }
  }

  /**
   * Searches for and returns file
   * @param directory String directory path
   * @param filename String path to file in directory to search for
   * @return boolean true or false if found
   */
  public static boolean searchFile(String directory, String filename)
  {
    boolean match = false;
    // This is true for directories as well as files.
    File file = new File (directory, filename);
    match = file.exists();
    return match;
  }

  /**
   * Searches for and returns files
   * @param directory String directory path
   * @param search String filename prefix to search for
   * @return boolean true or false
   */
  public static boolean searchFiles(String directory, String search)
  {
    boolean match = false;
    if (!KString.isEmpty(directory))
    {
      File dir = new File(directory);
      String[] files = dir.list();
      if (files != null)
      {
        for (int i = 0; i < files.length; i++)
        {
          File f = new File(directory, files[i]);
          if (!f.isDirectory())
          {
            String filename = f.getName();
            filename = filename.toLowerCase();
            // A null search becomes an empty prefix, which matches any plain file. The match is a
            // case-insensitive prefix test, and directories are ignored.
            if (search == null)
            search = "";
            else
            search = search.toLowerCase();
            if (!match)
            match = filename.startsWith(search);
          }
        }
      }
    }
    return match;
  }

  public static String directory = "RANDHUB.data";

    public static void setDirectory(String application) {
    File dir = new File( application );
    // directory is set to application whether or not the path exists.
    if ( dir.exists() ) {
     directory = application;
    } else {
     directory = application;
    }
   }

  /**
   * Searches a directory and returns a list of strings for contents.
   * @param dir path/filename to directory/file
   * @return List of path/contents found in dir
   */
  public static List recurseDir( String dir ) {
  String result = KFileHelper.recurseInDirFrom( dir );
  String[] aResult = result.split( "\\|" ); // split() takes a regex, so the pipe must be escaped
  return Arrays.asList( aResult );
 } // recurseDir()

  /**
   * The starting path comes first, then each child depth-first, all joined by '|'. Example:
   * directory d holding a and b gives "d|d/a|d/b" when the separator is '/'. A name containing '|'
   * would split into separate items in recurseDir.
   */
  private static String recurseInDirFrom( String dirItem ) {
   String result = dirItem;

   File file = new File( dirItem );

   if ( file.isDirectory() ) {
    String[] list = file.list();
    for (int i = 0; list != null && i < list.length; i ++ )
     result += "|" + KFileHelper.recurseInDirFrom( dirItem + File.separatorChar + list[ i ] );
   } // if ( file.isDirectory() )

   return result;
  } // recurseInDirFrom()


}
