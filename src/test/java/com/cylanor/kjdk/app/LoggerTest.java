/*
 * Checks Logger's three destinations: the global daily log, a per-application log and the files of
 * named Logger instances. Each test writes a nanoTime stamp and then searches the file for it, so
 * a run finds only its own lines. Other tests check that logging continues after a failed write
 * and from another working directory, that the first and last exceptions are kept, and that
 * dumpFileLine names its caller.
 */
package com.cylanor.kjdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.file.KFileHelper;

import java.io.File;

import org.junit.Test;

public class LoggerTest
{
   /**
    * Reads the whole current global log file back as text.
    */
   static String globalLog() throws Exception {
      return KFileHelper.readFile(Logger.getLogFilename());
   }

   @Test
   public void logsGloballyPerApplicationAndByName() throws Exception {
      String stamp = "" + System.nanoTime();
      Logger.log("global " + stamp);
      // The global file is named ctsu.<yyyyMMdd>.log, and each entry carries a [SYSTEM] tag, two
      // spaces and a CRLF at the end.
      assertEquals("./public_html/WEB-INF/logs/ctsu." + DateTime.formatDateTime("yyyyMMdd") + ".log", Logger.getLogFilename());
      assertTrue(globalLog().contains("[SYSTEM]  global " + stamp + "\r\n"));

      Logger.log("RandoNode", "application " + stamp);
      String appLog = KFileHelper.readFile("./public_html/WEB-INF/logs/RandoNode." + DateTime.formatDateTime("yyyyMMdd") + ".log");
      assertTrue(appLog.contains("application " + stamp));

      Logger named = new Logger("esys" + stamp);
      new Logger("other" + stamp);
      // setName changes the tag written into each entry, not the file, which stays esys<stamp>.
      named.setName("unit");
      named.info("info " + stamp);
      named.warn("warn " + stamp);
      named.error("error " + stamp);
      String local = KFileHelper.readFile(Logger.getDirectory() + "esys" + stamp + "." + DateTime.formatDateTime("yyyyMMdd") + ".log");
      assertTrue(local.contains("[unit]  [WARN]    warn " + stamp));
      // Error entries of a named Logger also reach the global log.
      assertTrue(globalLog().contains("[ERROR]   error " + stamp));
      int open = new File("/proc/self/fd").list().length;
      for (int i = 0; i < 50; i++)
         assertEquals(1, Logger.getLogCount(Logger.LOG_LEVEL_WARN, named.getFileName(), null, null));
      assertTrue(new File("/proc/self/fd").list().length < open + 10);

      String report = named.logs();
      // The HTML report lists each file with its WARN and ERROR counts, followed by the number of
      // files in the log directory.
      assertTrue(report, report.contains(named.getFileName() + "</a> [WARN=1] [ERROR=1]"));
      assertTrue(report, report.contains("LOGS: " + new File(Logger.getDirectory()).list().length));
   }

   @Test
   public void keepsLoggingAfterAFailure() throws Exception {
      String stamp = "" + System.nanoTime();
      // A name with a missing subdirectory makes the named file unwritable. The entry must still
      // reach the global log, and logging after it must still work.
      new Logger("missing/" + stamp).warn("unwritten " + stamp);
      assertTrue(globalLog().contains("unwritten " + stamp));
      Logger.log("after " + stamp);
      assertTrue(globalLog().contains("after " + stamp));
      // No log4j property is set, so getProperty returns null.
      assertEquals(null, Logger.getProperty("log4j.rootLogger"));
   }

   /** Logs once, from a working directory of its own. */
   public static class LogElsewhere {
      public static void main(String[] args) {
         Logger.log("elsewhere");
      }
   }

   @Test
   public void logsFromAnotherWorkingDirectory() throws Exception {
      // Runs LogElsewhere in a child JVM started in a fresh temporary directory. Exit code 0 shows
      // that logging does not fail there, and the combined output is printed if it does.
      File dir = new File(System.getProperty("java.io.tmpdir"), "kjdk" + System.nanoTime());
      dir.mkdir();
      Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            LogElsewhere.class.getName()).directory(dir).redirectErrorStream(true).start();
      String output = new String(java.getInputStream().readAllBytes());
      assertEquals(output, 0, java.waitFor());
      dir.delete();
   }

   @Test
   public void capturesFirstAndLastException() throws Exception {
      // Clearing firstException lets the next logGlobal call fill it. logGlobal returns the
      // exception's text, and later calls update only lastException.
      Logger.firstException = null;
      assertEquals("java.lang.Exception: first", Logger.logGlobal(new Exception("first"), "capture one"));
      Logger.logGlobal(new Exception("second"), "capture two");
      assertTrue(Logger.firstException.startsWith("java.lang.Exception: first"));
      assertTrue(Logger.lastException.startsWith("java.lang.Exception: second"));
      assertTrue(globalLog().contains("capture two\r\njava.lang.Exception: second"));
   }

   @Test
   public void dumpsTheCallingLine() {
      // lastLogEntry holds the calling class and method followed by the message. Both the
      // two-argument call with false and the one-argument call report the caller.
      Logger.dumpFileLine("here", false);
      assertTrue(Logger.lastLogEntry, Logger.lastLogEntry.contains("." + "LoggerTest.dumpsTheCallingLine():"));
      assertTrue(Logger.lastLogEntry.endsWith(": here\r\n"));
      Logger.dumpFileLine("there");
      assertTrue(Logger.lastLogEntry, Logger.lastLogEntry.contains("." + "LoggerTest.dumpsTheCallingLine():"));
   }
}
