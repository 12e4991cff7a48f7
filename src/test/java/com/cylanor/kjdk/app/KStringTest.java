/*
 * Tests KString's text helpers with example values: HTML and SQL escaping, padding and truncation,
 * word wrapping, name conversion, file and console reading, building blank strings from two
 * threads at once, and comparing two sentences word by word.
 */
package com.cylanor.kjdk.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

public class KStringTest
{
    @Test
    public void stringUtilities() throws Exception
    {
        // specialReplace escapes <, >, & and the double quote. sqlReplace turns the entities back
        // into characters and doubles the apostrophe for a SQL literal, as O&apos;Neil becomes
        // O''Neil.
        assertEquals("a&lt;b&gt; &amp; &quot;c&quot;", KString.specialReplace("a<b> & \"c\""));
        // checkID escapes like specialReplace and also turns spaces into underscores.
        assertEquals("a&lt;b_&amp;_c", KString.checkID("a<b & c"));
        assertEquals("O''Neil <x>", KString.sqlReplace("O&apos;Neil &lt;x&gt;"));
        assertEquals("a_LT_b_c", KString.xmlToWordReplace("a<b c"));

        // get0String pads with zeros on the left, so 42 at width 5 gives 00042. rightPad("ab",
        // "xy", 4) gives abxyxy, which is six characters.
        assertEquals("00042", KString.get0String(42, 5));
        assertEquals("abxyxy", KString.rightPad("ab", "xy", 4));
        // setLength pads with spaces or cuts, so the result is exactly the given width.
        assertEquals("abc  ", KString.setLength("abc", 5));
        assertEquals("ab", KString.setLength("abc", 2));

        String eoln = String.valueOf(KString.EOLN);
        // wrapText breaks at spaces so that no line exceeds 8 characters and joins the lines with
        // EOLN. getWidth returns the length of the longest line.
        assertEquals("Today is" + eoln + "the day", KString.wrapText("Today is the day", 8));
        assertArrayEquals(new String[] {"Today is", "the day"}, KString.getRowArray("Today is the day", 8));
        assertEquals(8, KString.getWidth("Today is" + eoln + "the day"));

        // With the flag true, getJavaName turns an upper-case underscore name into camel case with
        // a lower-case first letter.
        assertEquals("firstName", KString.getJavaName("FIRST_NAME", true));
        assertEquals("c", KString.getLastPart("a.b.c", "."));
        assertEquals("xy", KString.deleteBetween("x[a]y", "[", "]", 1));
        assertEquals("aXXb", KString.replaceAll("aXb", "X", "XX"));
        assertEquals("Yes", KString.getYN(" y"));
        assertNull(KString.getYN("maybe"));
        // valueOf joins the decimal byte values: h is 104 and i is 105.
        assertEquals("104105", KString.valueOf("hi".getBytes()));
    }

    @Test
    public void readsFilesAndInput() throws Exception
    {
        File file = File.createTempFile("kstring", ".txt");
        Files.write(file.toPath(), "one\r\ntwo".getBytes());
        // Counts this process's open file descriptors through /proc, so this check needs Linux.
        // Fifty reads must not raise the count by ten or more.
        int open = new File("/proc/self/fd").list().length;
        // readFile turns CRLF into LF and ends every line with a newline, the last line included.
        for (int i = 0; i < 50; i++)
            assertEquals("one\ntwo\n", KString.readFile(file.getPath()));
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        file.delete();

        InputStream in = System.in;
        // readString returns one line of System.in per call. System.in is replaced for the test
        // and restored in finally.
        System.setIn(new ByteArrayInputStream("one\ntwo\n".getBytes()));
        try
        {
            assertEquals("one", KString.readString());
            assertEquals("two", KString.readString());
        }
        finally
        {
            System.setIn(in);
        }
    }

    @Test
    public void blanksFromTwoThreads() throws Exception
    {
        // A one-element array lets the lambda record a failure, because locals captured by a
        // lambda must be effectively final.
        boolean[] wrong = new boolean[1];
        Thread other = new Thread(() -> {
            for (int i = 0; i < 200000; i++)
                if (KString.getBlanks(20).length() != 20) wrong[0] = true;
        });
        other.start();
        // Each call must return exactly the requested length, even while the other thread asks for
        // a different one.
        for (int i = 0; i < 200000; i++)
            if (KString.getBlanks(10).length() != 10) wrong[0] = true;
        other.join();
        assertFalse(wrong[0]);
    }

    @Test
    public void comparesWords()
    {
        // compareStrings ignores case and trailing space, so equal sentences give an empty Vector.
        // Otherwise it returns the differing words, the first sentence's word before the second's.
        Vector same = KString.compareStrings("The Quick fox", "the quick FOX ");
        assertEquals(0, same.size());

        Vector difference = KString.compareStrings("the quick brown fox", "the slow brown fox");
        assertEquals("[quick, slow]", difference.toString());

        // An empty first sentence yields only the second sentence's words.
        assertEquals("[only]", KString.compareStrings("", "only").toString());
        assertEquals("[cat, dog]", KString.compareStrings("cat at home", "dog at home").toString());
        // cleanWord splits camel case and underscores into lower-case words, each followed by a
        // space.
        assertEquals("order item ", new KString().cleanWord("OrderItem"));
        assertEquals("order item ", new KString().cleanWord("order_item"));
    }
}
