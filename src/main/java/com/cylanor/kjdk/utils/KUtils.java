/*
 * Stateless static helpers: null checks, turning a stack trace or stream into text, thread pauses,
 * extracting gzip and zip archives beside the archive file, finding the working directory and
 * copying an Enumeration into a Vector. The text, directory and sleep helpers log failures through
 * Logger and signal them by return value (null, "", false) or not at all. The archive helpers
 * instead pass IOException to the caller.
 */
package com.cylanor.kjdk.utils;

import com.cylanor.kjdk.app.KException;
import com.cylanor.kjdk.app.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KUtils {

    // Throws a KException when the given object is null.
    public static void isNull(Object object) throws KException{
        try {
            // Calling any method on null raises NullPointerException, which is logged and rethrown
            // wrapped in KException; a non-null object returns with no effect.
            object.hashCode();
        } catch (NullPointerException ex) {
            Logger.log("Null Pointer exception in isNull method of KUtils: " + ex.getMessage());
            throw new KException(ex);
        }
    }

        /**
         * Each element is dereferenced in turn, so a null element or a null array raises a plain
         * NullPointerException rather than KException.
         */
        public static void isNull(Object[] objectList) throws KException{
        if(objectList.length >0) {
            for(int i = 0; i<objectList.length; i++) {
                objectList[i].hashCode();
            }
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String toString(Throwable t) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bs);
        // bs.toString() decodes the captured trace with the platform default charset.
        t.printStackTrace(ps);
        return bs.toString();
    }

    public static String toString(InputStream is, int maxLength){
        BufferedReader      bReader;
        String              inString;
        String              line;
        StringBuffer        sBuffer;

        // 9068 is only the starting capacity; the buffer grows past it.
        sBuffer = new StringBuffer(9068);
        inString = null;

        try {
            // InputStreamReader decodes with the platform default charset.
            bReader = new BufferedReader(new InputStreamReader(is));
            try {
                // The length is checked before each read, so one line can push the buffer past
                // maxLength: with maxLength 5 and lines "abc" and "defg", the buffer reaches
                // "abcdefg", the loop ends and the cut below leaves "abcde".
                for (line = bReader.readLine(); line != null && (maxLength < 0 || sBuffer.length() < maxLength); line = bReader.readLine()) {
                    // Lines are joined without their terminators, so "a\nb" comes back as "ab", and
                    // cut to maxLength unless it is negative; null is returned when reading fails.
                    sBuffer.append(line);
                }
                if (maxLength >= 0 && sBuffer.length() > maxLength) {
                    sBuffer.setLength(maxLength);
                }
                inString = sBuffer.toString();
            }catch(IOException ex) {
                Logger.log("KUtils:toString(InputStream)-IOException" + ex.toString());
            }
        }catch(Exception ex) {
            Logger.log("Could not create BufferedReader" + ex.toString());
        }
        return inString;
    }

    public static void pause(long pauseInterval) {
        try {
            // An interrupt or a negative interval is only logged, so the call may return early
            // without telling the caller.
            java.lang.Thread.sleep(pauseInterval);
        } catch (Exception ex) {
            Logger.log("exception in pause method of KUtils: " + ex.getMessage());
        }
    }

    public static File gUnzip(File zipFile) throws FileNotFoundException, IOException{
        String filespec = zipFile.getName();
        // The output name is the archive name without its suffix: data.csv.gz becomes data.csv in
        // the same directory. Other names are refused before any file is opened.
        if (filespec.endsWith(".gz"))  {
            filespec = filespec.substring(0, filespec.length() - 3);
        } else if (filespec.endsWith(".gzip")) 	{
            filespec = filespec.substring(0, filespec.length() - 5);
        } else {
            throw new IOException("Not a .gz or .gzip file: " + zipFile);
        }
        File unzippedFile = new File(zipFile.getParent(),filespec);
        GZIPInputStream zipis = new GZIPInputStream(new FileInputStream(zipFile));
        // An existing file with the target name is overwritten.
        FileOutputStream fileos = new FileOutputStream(unzippedFile);
        final int BUFFER_SIZE = 1000;
        byte[] inputBuffer = new byte[BUFFER_SIZE];
        int bytesRead;
        // read returns -1 only at the end of the data, so a short read still writes just the
        // bytesRead bytes.
        while((bytesRead = zipis.read(inputBuffer,0,BUFFER_SIZE)) > -1) {
            fileos.write(inputBuffer, 0, bytesRead);
        }
        fileos.close();
        zipis.close();
        return unzippedFile;
    }

    public static File unzip(File zipFile) throws FileNotFoundException, IOException{
        // Every entry is extracted under the zip's own directory. The result is the File of the
        // last entry, file or directory, or null for an archive with no entries.
        ZipInputStream zipis = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        File unzippedFile = null;

        zipEntry = zipis.getNextEntry();
        final int BUFFER_SIZE = 1000;
        byte[] inputBuffer = new byte[BUFFER_SIZE];
        while(zipEntry != null) {

            unzippedFile = new File(zipFile.getParent(),zipEntry.getName());
            // keep entries from escaping the directory of the zip file
            String targetDir = zipFile.getAbsoluteFile().getParentFile().getCanonicalPath() + File.separator;
            // The trailing separator stops a sibling path such as /data2 from passing as inside
            // /data.
            if (!unzippedFile.getCanonicalPath().startsWith(targetDir)) {
                zipis.close();
                throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
            }
            if (zipEntry.isDirectory()) {
                unzippedFile.mkdirs();
                zipEntry = zipis.getNextEntry();
                continue;
            }
            // Parent directories are created because file entries can come before, or without,
            // their directory entries.
            unzippedFile.getParentFile().mkdirs();
            FileOutputStream fileos = new FileOutputStream(unzippedFile);
            int bytesRead;
            // Here read returns -1 at the end of the current entry, not of the whole archive.
            while((bytesRead = zipis.read(inputBuffer,0,BUFFER_SIZE)) > -1) {
                fileos.write(inputBuffer, 0, bytesRead);
            }
            fileos.close();
            zipis.closeEntry();
            zipEntry = zipis.getNextEntry();
        }
        zipis.close();
        return unzippedFile;
    }

    public static String getCurrentDirectory() {
        try {
            File myFile = new File("");
            // An empty path resolves against the JVM working directory, the user.dir system
            // property.
            return myFile.getAbsolutePath();
        } catch (Exception ex) {
            Logger.log("exception in getCurrentDirectory method of KUtils: " + ex.getMessage());
        }
        return "";
    }

    /**
     * Unlike pause, this reports the outcome: false when interrupted or when msecs is negative.
     */
    public static boolean sleep(int msecs) {
        try {
            Thread.sleep(msecs);
            return true;
        } catch (Exception ex) {
            Logger.log("exception in sleep method of KUtils: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Elements are copied in enumeration order; the Enumeration cannot be rewound, so it is used
     * up afterwards.
     */
    public static Vector getVector(Enumeration elements) {
        Vector list = new Vector();
        while(elements.hasMoreElements()) {
            list.add(elements.nextElement());
        }
        return list;
    }
 }
