/*
 * Appends timestamped text lines to log files: a shared daily global file named by getLogFilename,
 * a daily file per application name, and one file per Logger instance. The static methods write to
 * the global file. Instances build lines with their name, version and level label, write them to
 * their own file, and forward entries at ERROR or above to the global file. Every write opens its
 * file in append mode and closes it again, so no handle is held between calls. Static fields hold
 * the state shared by all callers: the scratch buffer, the debug echo flag, the failure latch, the
 * system level and the exception records.
 */
package com.cylanor.kjdk.app;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The Logger class logs messages.<br/>
 * NOTE: there are 2 different implementations, new and old,  for
 * specific and global logging. The new implementation uses static methods
 * and handles logging for:
 * <li>multiple applications and</li>
 * <li>handles logging in a static and non-static way</li>
 * </br>
 * The old implementation used only global static methods.
 * <br/>
 */
public class Logger
{
   /**
    * Scratch buffer for the two synchronized logGlobal overloads; both lock the class, so one
    * thread at a time clears and refills it.
    */
   private static StringBuffer buffer = new StringBuffer(1024);
   public static boolean debug = false;
   /**
    * Once set by a failed global write, both synchronized logGlobal overloads skip all writing
    * from then on, and nothing in this class resets it. It also ends recursion: their catch blocks
    * call log, which reaches logGlobal again, sees the flag and returns.
    */
   private static boolean exceptionInLogging = false;
   /**
    * Set only once, by the first logGlobal(Throwable, String) call with a non-null throwable; the
    * last* fields are overwritten on every such call.
    */
   public static String firstException = null;
   public static String firstExceptionTime = null;
   public static String lastException = null;
   public static String lastExceptionTime = null;
   /**
    * The full line, CRLF included, most recently written by a synchronized logGlobal overload.
    */
   public static String lastLogEntry = null;
   
   /**
    * The numeric order DEBUG < INFO < WARN < ERROR < FATAL < SYSTEM is what the >= test in
    * logLocal relies on.
    */
   public final static int LOG_LEVEL_DEBUG = 2;
   public final static int LOG_LEVEL_ERROR = 5;
   public final static int LOG_LEVEL_FATAL = 6;
   public final static int LOG_LEVEL_INFO = 3;
   public final static int LOG_LEVEL_WARN = 4;
   public final static int LOG_LEVEL_SYSTEM = 8;

   /**
    * Both formatters are created lazily, on first use, and then shared by every caller.
    */
   public static SimpleDateFormat logDateFormatter;
   public static DateFormat longTimeStamp;
   
   ////////////////////////
   // START NEW METHODS  //
   ////////////////////////
    /**
     * static logging to the global log
     * @param message
     */
   public synchronized static void log(String message) {
      // Goes to the global file with the label taken from sysLevel, not a per-call level.
      logGlobal(message);
   }

    /**
     * log based on application name
     * @param appName
     * @param message
     */
   public synchronized static void log(String appName, String message) {
      try {
         KAppConfig.getInstance(appName);
         // Falls back to a path built from appName when no LogFileDir entry is found; a missing
         // trailing slash is added so that the file name can simply be appended.
         String dir = KAppConfig.get("LogFileDir", "d:/CTSU/Applications/" + appName + "/logs/");
         if (!dir.endsWith("/")) {
            dir = dir + "/";
         }
         StringBuffer buff = new StringBuffer();
         buff.append(DateTime.formatDateTime(System.currentTimeMillis(), "yyyy/MM/dd hh:mm:ss "));
         buff.append(message);
         buff.append("\r\n");
         String timestamp = DateTime.formatDateTime(System.currentTimeMillis(), "yyyyMMdd");
         // One file per application per day, e.g. appName "Sales" gives "Sales.<yyyyMMdd>.log", so
         // a new file starts when the date changes.
         String filename = appName + "." + timestamp + ".log";
         BufferedWriter out = new BufferedWriter(new FileWriter(dir + filename, true));
         String logEntry = buff.toString();
         out.write(logEntry);
         // Any IOException is swallowed, so a failed write loses the entry without any trace.
         out.close();
      } catch (java.io.IOException e) {
      }
   }

    /**
     * wrapper for DateFormat.getDateTimeInstance
     * @param dateTime
     * @return
     */
    public static String getTimestamp(long dateTime) {
      String t = "";
      // Zero or negative times give an empty string instead of a formatted date.
      if (dateTime > 0) {
         if (longTimeStamp == null) {
            // SHORT date style with LONG time style, in the default locale.
            longTimeStamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
         }
         t = longTimeStamp.format(new Date(dateTime));
      }
      return t;
   }    

    /**
     * wrapper for DateFormat.getDateTimeInstance
     * @return
     */
    public static String getTimestamp() {
      if (longTimeStamp == null) {
         longTimeStamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
      }
      String t = longTimeStamp.format(new Date());
      return t;
   }

   /**
    * Computed once when the class loads, so it keeps that day's date; it only appears in error
    * messages, while actual writes use getLogFilename.
    */
   static String logFilespec = KAppConfig.getLogDirectory() + "ctsu." + DateTime.formatDateTime(System.currentTimeMillis(), "yyyyMMdd") + ".log";
   synchronized public static void logGlobal(String message) {
      if (!exceptionInLogging)  {
         try  {
           if (buffer == null) {
              buffer = new StringBuffer();
           }
           // The buffer is cleared before each entry, because it is reused across calls.
           buffer.setLength(0);
           // The label comes from sysLevel, which is 0 until setSystemLevel is called, and 0 maps
           // to "[SYSTEM] ".
           buffer.append(DateTime.formatDateTime(System.currentTimeMillis(), "yyyy/MM/dd hh:mm:ss") + " " + getLevel(sysLevel) + " ");
           buffer.append(message);
           buffer.append("\r\n");
           BufferedWriter out = new BufferedWriter(new FileWriter(getLogFilename(), true));
           String logEntry = buffer.toString();
           
           out.write(logEntry);
           out.close();
           lastLogEntry = logEntry;
         } catch (Exception ex2)  {
            // The latch is set before logging the failure so that the recursive log calls below
            // return at once instead of failing again.
            exceptionInLogging = true;
            log ("Exception occured: " + ex2.getMessage());
            log("\n" + message + " !!! Exception logging to " + logFilespec);
         }
      }
   }

   synchronized public static void logGlobal(int level, String message) {
      if (!exceptionInLogging)  {
         try  {
           if (buffer == null) {
              buffer = new StringBuffer();
           }
           buffer.setLength(0);
           // Same as the single-argument overload except that the caller chooses the label.
           buffer.append(DateTime.formatDateTime(System.currentTimeMillis(), "yyyy/MM/dd hh:mm:ss") + " " + getLevel(level) + " ");
           buffer.append(message);
           buffer.append("\r\n");
           BufferedWriter out = new BufferedWriter(new FileWriter(getLogFilename(), true));
           String logEntry = buffer.toString();
           out.write(logEntry);
           out.close();
           lastLogEntry = logEntry;
         } catch (Exception ex2)  {
            exceptionInLogging = true;
            log ("Exception occured: " + ex2.getMessage());
            log("\n" + message + " !!! Exception logging to " + logFilespec);
         }
      }
   }

    /**
     * return the string representing the logging level
     * @param level
     * @return
     */
   private static String getLevel(int level)  {
      // Each label is padded to nine characters so that message text lines up; any value other
      // than the five listed, including 0 and 8, yields "[SYSTEM] ".
      String mainLevel = "";
      if (level == LOG_LEVEL_DEBUG)  {
         mainLevel = "[DEBUG]  ";
      } else if (level == LOG_LEVEL_INFO)  {
         mainLevel = "[INFO]   ";
      } else if (level == LOG_LEVEL_WARN)  {
         mainLevel = "[WARN]   ";
      } else if (level == LOG_LEVEL_ERROR)  {
         mainLevel = "[ERROR]  ";
      } else if (level == LOG_LEVEL_FATAL)  {
         mainLevel = "[FATAL]  ";
      } else {
         mainLevel = "[SYSTEM] ";
      }
      return mainLevel;
   }
   
   /**
    * Not synchronized and ignores the exceptionInLogging latch. It writes the message with no
    * timestamp, level or trailing line break. It returns the first line of the stack trace as a
    * subject, or null when ex is null.
    */
   public static String logGlobal(Throwable ex, String message) {
      String subject = null;
      try {
         BufferedWriter out = new BufferedWriter(new FileWriter(new File(getLogFilename()), true));
         if (ex != null)  {
            lastException = toString(ex);
            // The full stack trace follows the message after a CRLF.
            message += "\r\n" + lastException;

            lastExceptionTime = DateTime.formatDateTime(DateTime.getTimestamp(),"MM/dd/yyyy hh:mm:ss");
            if (firstException == null)  {
               firstException = lastException;
               firstExceptionTime = lastExceptionTime;
            }
            subject = KString.getFirstLine(lastException);
         }
         out.write(message);
         out.flush();
         out.close();
      } catch (Exception ex2)  {
         // On failure the message is retried through log, which reaches the global file again
         // unless the latch is already set.
         log ("Exception occured: " + ex2.getMessage());
         log(message);
      }
      return subject;
   }
   
   public static String toString(Throwable ex) {
   ByteArrayOutputStream baos = new ByteArrayOutputStream();
   PrintStream ps = new PrintStream (baos);
   // A null throwable throws NullPointerException here, so callers check for null first.
   ex.printStackTrace(ps);
   return baos.toString();
  }
   ////////////////////////
   // END NEW METHODS    //
   ////////////////////////

   
   
   ///////////////////////
   // START OLD METHODS //
   ///////////////////////
   private int level = LOG_LEVEL_ERROR;
   /**
    * Empty until setName is called; the constructor argument goes to shortLogName instead.
    */
   protected String name = "";
   public String shortLogName = "Logger";
   protected String version = "";
   /**
    * Shared by all instances; it selects the label used by the single-argument logGlobal.
    */
   private static int sysLevel;
   /**
    * This initial value is replaced in the constructor by a dated name.
    */
   String logFilename = shortLogName + ".log";

   /** 
    * 
    * @param name
    */
   public Logger(String name) {
      // Must be assigned before logFilename is built just below, because that line reads it.
      shortLogName = name;

      // The date is fixed here, so an instance keeps writing to the same file across midnight.
      // getLogFilename, by contrast, takes the date on each call.
      logFilename = shortLogName + "." + DateTime.formatDateTime("yyyyMMdd") + ".log";
      // Overrides the field default of ERROR, so a new instance starts at INFO.
      setLevel(LOG_LEVEL_INFO);
   }

   public String getFileName()  {
      return logFilename;
   }

    public String getLogFilespec()   {
        return getDirectory() + getFileName();
    }

    public String getFilePath()   {
       if (logDateFormatter == null) {
          logDateFormatter = new SimpleDateFormat("yyyyMMdd");
       }
       String dateTag = logDateFormatter.format(new Date());
       // The date follows shortLogName directly, with no dot, e.g. "app" gives
       // "app<yyyyMMdd>.log", and it is taken at call time.
       String filePath = getDirectory() + shortLogName + dateTag + ".log";
       return filePath;
    }

   public String getName()  {
      return name;
   }

   public String getVersion()  {
      return version;
   }

   public void debug(String message) {
      // The level set here persists after the call, so getLevel reports the level of the most
      // recent logging call.
      setLevel (LOG_LEVEL_DEBUG);
      logLocal(message);
   }
   
   public void info(String message) {
      setLevel (LOG_LEVEL_INFO);
      logLocal(message);
   }

   public void warn(String message) {
      setLevel (LOG_LEVEL_WARN);
      logLocal(message);
   }
   
   public void warn(String message, Throwable ex) {
      setLevel (LOG_LEVEL_WARN);
      // Entries that carry a throwable go to the global file only, through logLocal(Throwable,
      // String), not to this instance's file.
      logLocal(ex, message);
   }
   
   public void error(String message) {
      setLevel (LOG_LEVEL_ERROR);
      logLocal(message);
   }
   
   public void error(String message, Throwable ex) {
      setLevel (LOG_LEVEL_ERROR);
      logLocal(ex, message);
   }

   public void logLocal(int level, String message)   {
      setLevel(level);
      logLocal(message);
   }
   
   public void logLocal(String message)   {
      StringBuffer buff = new StringBuffer();
      // Line layout: timestamp, bracketed name and version (empty unless set), a nine-character
      // level label, the message, then CRLF.
      buff.append(DateTime.formatDateTime(System.currentTimeMillis(), "yyyy/MM/dd hh:mm:ss "));
      buff.append(name);
      buff.append(version);
      buff.append(" " + getLevel(level) + " ");
      buff.append(message);
      buff.append("\r\n");
      try {
         if (level == LOG_LEVEL_DEBUG)  {
            // Switches on the static debug echo for every instance; nothing here turns it off
            // again.
            debug = true;
         }
         if (level >= LOG_LEVEL_DEBUG || level <= LOG_LEVEL_ERROR)  {
            if (debug) {
               // While debug is on, each local entry is also copied into the global file, prefixed
               // with this instance's file name.
               log("[" + getFileName() + "] " + buff.toString());
            }
            BufferedWriter out = new BufferedWriter (new FileWriter(new File(getDirectory(), getFileName()), true));
            out.write(buff.toString());
            out.flush();
            out.close();
         }
         
         // ERROR, FATAL and SYSTEM (8) entries are copied to the global file, always under the
         // ERROR label.
         if (level >= LOG_LEVEL_ERROR)  {
            logGlobal(LOG_LEVEL_ERROR, message);
         }
         
      } catch (Exception ex2)  {
            if (debug) {
               log ("Exception occured: " + ex2.getMessage());
               log ("[ESYS] " + buff.toString() + " !!! Exception logging to " + logFilename);
            }
            // If the local write fails, the bare message still reaches the global file.
            logGlobal(message);
      }
   }
   
   public void logLocal(Throwable ex, String message) {
      if (ex != null) {
         // The stack trace is appended after a plain \n, not CRLF.
         message += "\n" + toString(ex);
      }
         logString(message);
   }
   
   public void logString(String message) {
      logGlobal(message);
   }
   
   /////////////////////////////////////////////
   //   properties 
   /////////////////////////////////////////////
   private static boolean load = false;
   private static Properties properties = null;

   public static String getProperty(String key)  {
      String filename = "log4j.properties";
      // load is never set to true in this class, so the file is read only while properties is
      // null, that is, on the first call.
      if (load || properties == null) {
         try {
            // A log4j.properties file in the working directory takes priority over the classpath
            // copy.
            java.io.File build = new java.io.File(".", filename);
            java.io.InputStream file = null;

            if (build.exists()) {
               file = new java.io.FileInputStream(build);
            } 
            else {
               Class c = Logger.class;
               // A relative resource name resolves against Logger's own package.
               file = c.getResourceAsStream(filename);
            }
            // properties is assigned before loading, so if loading fails, or there is no file, the
            // empty or partial set is kept and later calls do not retry.
            properties = new java.util.Properties();
            properties.load(file);
            file.close();
         }
         catch (Exception e)  {
            log ("Exception occured: " + e.getMessage());
         }
      }
      // Returns null for a key that is not present.
      return (String)properties.get(key);
   }
    
   public int getLevel() {
      return level;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setName(String name) {
      // Wraps the value with a trailing space, e.g. "app" becomes "[app] ", ready to concatenate
      // in logLocal.
      this.name = "[" + name + "] ";
   }
   public void setVersion(String v) {
      this.version = "[" + v + "] ";
   }
   public static void setSystemLevel(int level)  {
      // Affects the label of every later single-argument logGlobal entry across the whole class.
      sysLevel = level;
   }
    
    public static int getLevel(String level)  {
      // Matches constant names case-insensitively; an unknown name maps to INFO, and a null name
      // throws NullPointerException.
      int logLevel = LOG_LEVEL_INFO;
      if (level.equalsIgnoreCase("LOG_LEVEL_DEBUG"))  {
         logLevel = LOG_LEVEL_DEBUG;
      } else if (level.equalsIgnoreCase("LOG_LEVEL_INFO"))  {
         logLevel = LOG_LEVEL_INFO;
      } else if (level.equalsIgnoreCase("LOG_LEVEL_WARN"))  {
         logLevel = LOG_LEVEL_WARN;
      } else if (level.equalsIgnoreCase("LOG_LEVEL_ERROR"))  {
         logLevel = LOG_LEVEL_ERROR;
      } else if (level.equalsIgnoreCase("LOG_LEVEL_FATAL"))  {
         logLevel = LOG_LEVEL_FATAL;
      } else if (level.equalsIgnoreCase("LOG_LEVEL_SYSTEM"))  {
         logLevel = LOG_LEVEL_SYSTEM;
      }
      return logLevel;
   }
   
   public static String getDirectory()  {
       return KAppConfig.getLogDirectory();
   }
   
   public static String getLogFilename()  {
     // Recomputed on every call, so the global file changes at midnight: the directory plus
     // "ctsu.<yyyyMMdd>.log".
     String timestamp = DateTime.formatDateTime(System.currentTimeMillis(), "yyyyMMdd");
      String filename = "ctsu." + timestamp + ".log";
      return getDirectory() + filename;
   }
   
    public boolean exists() {
        // Checks this instance's file, whose date was fixed at construction.
        File file = new File(getDirectory(), getFileName());
        return file.exists();
    }

   /**
    * Used only for the report text in logs(); log entries themselves always end in CRLF.
    */
   public static String delimiter = System.getProperty("line.separator");
    public String logs()  {
        
        String directory = getDirectory();

        StringBuffer sb = new StringBuffer();
        try {

            // Header
            sb.append("Log Information" + delimiter);
            sb.append("===============" + delimiter);
            
            // Show all logs
            File dir = new File(directory);
            // list returns null when the path is not a readable directory, so both counts then
            // stay 0.
            String[] logs = dir.list();
            int esysCount = 0;
            int logCount = 0;
            if (logs != null) {
                logCount = logs.length;
                for (int i = 0; i < logs.length; i++) {
                    String logFile = logs[i];
                    // Only names starting with "esys" get a report line and count towards
                    // ESYS_LOGS; LOGS counts every entry in the directory.
                    if (logFile.startsWith("esys")) {

                        File file = new File(directory, logFile);
                        
                        if (file.exists()) {

                            // Set result
                            int levelWarn = 0;
                            int levelError = 0;

                            // Populate current test information
                            String testMonth = DateTime.formatDateTime(file.lastModified(), "MMM ");
                            // "ww yyyy" is week of year and year, based on the file's
                            // last-modified time.
                            String testWeek = DateTime.formatDateTime(file.lastModified(), "ww yyyy");
                            String testInfo = testMonth + "Week " + testWeek;

                            // Get count of warning and errors
                            levelWarn = getLogCount(LOG_LEVEL_WARN, logFile, testInfo, logFile);
                            // Each file is read twice, once for each label.
                            levelError = getLogCount(LOG_LEVEL_ERROR, logFile, testInfo, logFile);

                            String date = DateTime.formatDateTime(file.lastModified(), "MM/dd/yyyy hh:mm:ss");

                            // The link points into a fixed /ctsu/logs/ web path.
                            String logFileLink = "<a href=\"/ctsu/logs/" + logFile + "\">" + logFile + "</a>";
                            sb.append("[" + date + "] " + logFileLink + " [WARN=" + levelWarn + "]" + " [ERROR=" + levelError + "]" + delimiter);
                        }
                        esysCount++;
                    }
                }
            }
            sb.append("ESYS_LOGS: " + esysCount + ", LOGS: " + logCount + delimiter);
            
        } catch (Exception ex) {
            log ("Exception occured: " + ex.getMessage());
        }
        return sb.toString();
    }

    public static int getLogCount(int level, String filename, String testInfo, String logID) {
        
        String dir = getDirectory();

       int count = 0;
        try {
            String line = null;
            BufferedReader reader = new BufferedReader(new FileReader(new File(dir, filename)));
            
            while ((line = reader.readLine()) != null) {
                // The test is a substring match on the padded label, so a line counts once, and so
                // does any message text that contains the label.
                if (line.indexOf(getLevel(level)) != -1) {
                    count++;
                }
            }
            reader.close();
        } catch (Exception ex)  {
            // On a read error, the count reached so far is returned.
            log ("Exception occured: " + ex.getMessage());
        }                
       return count;
    }

   public static void dumpFileLine(String message)  {
      // Routes through the two-argument overload, which then reads the frame one level higher.
      dumpFileLine(message, false);
   }
   
   public static void dumpFileLine(String message, Boolean printStack) {

        // Create exception object
        Exception dummyException = new Exception();

        // Get thread, class, method, and line number where logging took
        // place.
        String threadName = Thread.currentThread().getName();
        // Frame 0 is dumpFileLine(String, Boolean) and frame 1 is its caller, or the
        // one-argument overload, whose caller is frame 2.
        int frame = dummyException.getStackTrace()[1].getMethodName().equals("dumpFileLine") ? 2 : 1;
        String fullClassName = dummyException.getStackTrace()[frame].getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = dummyException.getStackTrace()[frame].getMethodName();
        // Stack trace elements report a negative line number when it is unavailable.
        int lineNumber = dummyException.getStackTrace()[frame].getLineNumber();

        // Log line information
        Logger.log("** " + threadName + "." + className + "." + methodName + "():" + lineNumber + ": " + message);

        // Log entire stack trace
        if (printStack) {

           // Get stack trace elements
            StackTraceElement[] stack = dummyException.getStackTrace();

            // Log it
            String exceptionString = ""; 
            // Every frame is included, dumpFileLine's own frame among them, each followed by a
            // line break and tab indentation.
            for (StackTraceElement s : stack) {
               exceptionString += "** " + s.toString() + "\n\t\t\t";
            }
            Logger.log(exceptionString);
        }


    }   
   ///////////////////////
   // END OLD METHODS   //
   ///////////////////////
   
}
