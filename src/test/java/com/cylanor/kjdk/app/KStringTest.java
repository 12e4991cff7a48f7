package com.cylanor.kjdk.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class KStringTest
{
    @Test
    public void stringUtilities() throws Exception
    {
        assertEquals("a&lt;b&gt; &amp; &quot;c&quot;", KString.specialReplace("a<b> & \"c\""));
        assertEquals("a&lt;b_&amp;_c", KString.checkID("a<b & c"));
        assertEquals("O''Neil <x>", KString.sqlReplace("O&apos;Neil &lt;x&gt;"));
        assertEquals("a_LT_b_c", KString.xmlToWordReplace("a<b c"));

        assertEquals("00042", KString.get0String(42, 5));
        assertEquals("abxyxy", KString.rightPad("ab", "xy", 4));
        assertEquals("abc  ", KString.setLength("abc", 5));
        assertEquals("ab", KString.setLength("abc", 2));

        String eoln = String.valueOf(KString.EOLN);
        assertEquals("Today is" + eoln + "the day", KString.wrapText("Today is the day", 8));
        assertArrayEquals(new String[] {"Today is", "the day"}, KString.getRowArray("Today is the day", 8));
        assertEquals(8, KString.getWidth("Today is" + eoln + "the day"));

        assertEquals("firstName", KString.getJavaName("FIRST_NAME", true));
        assertEquals("c", KString.getLastPart("a.b.c", "."));
        assertEquals("xy", KString.deleteBetween("x[a]y", "[", "]", 1));
        assertEquals("aXXb", KString.replaceAll("aXb", "X", "XX"));
        assertEquals("Yes", KString.getYN(" y"));
        assertNull(KString.getYN("maybe"));
        assertEquals("104105", KString.valueOf("hi".getBytes()));
    }

    @Test
    public void comparesWords()
    {
        Vector same = KString.compareStrings("The Quick fox", "the quick FOX ");
        assertEquals(0, same.size());

        Vector difference = KString.compareStrings("the quick brown fox", "the slow brown fox");
        assertEquals("[quick, slow]", difference.toString());

        assertEquals("[only]", KString.compareStrings("", "only").toString());
        assertEquals("order item ", new KString().cleanWord("OrderItem"));
    }
}
