/*
 * Pins DateTime's static helpers to example values. The tests cover validation of the slash
 * layouts, correctDate's handling of several input shapes, conversions between layouts,
 * millisecond round trips, and the wait helpers calculate, checkTime and start. Expected instants
 * are built with SimpleDateFormat in the default time zone, so the comparisons hold in whatever
 * zone the tests run.
 */
package com.cylanor.kjdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylanor.kjdk.utils.KJDKConstants;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateTimeTest
{
    @Test
    public void checksCorrectsConvertsParsesAndFormats() throws Exception
    {
        // checkDate accepts MM/dd/yyyy and rejects month 13. Single-digit month and day pass
        // checkShortDate and fail checkLongDate.
        assertTrue(DateTime.checkDate("12/25/2020"));
        assertTrue(DateTime.checkRegularDate("12/25/2020 10:30:00"));
        assertFalse(DateTime.checkDate("13/25/2020"));
        assertTrue(DateTime.checkShortDate("1/5/2020"));
        assertFalse(DateTime.checkLongDate("1/5/2020"));
        assertFalse(DateTime.validDate("garbage"));

        // correctDate gives MM/dd/yyyy. 05-Aug-00 reads as day 05 of August 2000, and 120520 as
        // month 12, day 05. Blank input, 1/15/2020 and 1/5/20 all give null, while 25/12/2020,
        // whose first field exceeds 12, becomes 12/25/2020.
        assertEquals("05/08/2000", DateTime.correctDate("05-Aug-00"));
        assertEquals("12/05/2020", DateTime.correctDate("120520"));
        assertNull(DateTime.correctDate(" "));
        assertNull(DateTime.correctDate("1/15/2020"));
        assertNull(DateTime.correctDate("1/5/20"));
        assertEquals("12/25/2020", DateTime.correctDate("25/12/2020"));

        assertEquals("12/25/2020", DateTime.convertDate("2020/12/25"));
        // convertDate reports an unreadable date with the text "Error in format", not with an
        // exception.
        assertEquals("Error in format", DateTime.convertDate("garbage"));
        assertEquals("12/25/2020 10:30:00", DateTime.convertToStdTimeFormat("25-Dec-2020 10:30:00"));
        // 15:30 stays 15:30, so the output keeps the 24-hour clock.
        assertEquals("12/25/2020 15:30:00", DateTime.convertToStdTimeFormat("25-Dec-2020 15:30:00"));
        long afternoon = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse("12/25/2020 15:30:00").getTime();
        assertEquals("12/25/2020 15:30:00", DateTime.getTimestamp(afternoon));
        // setDate reads the REGULAR_DATE_FORMAT text back to the same millisecond value, so the
        // round trip loses nothing at second precision.
        assertEquals(afternoon, DateTime.setDate(DateTime.formatDateTime(afternoon, KJDKConstants.REGULAR_DATE_FORMAT)));
        // getTime also reads a fraction of a second: .250 adds 250 ms.
        assertEquals(afternoon + 250, DateTime.getTime("12/25/2020 15:30:00.250"));

        // The two-digit year 20 in both 25-Dec-20 and 12/25/20 resolves to 2020.
        Date parsed = DateTime.toDate("25-Dec-20");
        assertEquals("2020-12-25", new SimpleDateFormat("yyyy-MM-dd").format(parsed));
        assertEquals("2020-12-25", new SimpleDateFormat("yyyy-MM-dd").format(DateTime.toDate("12/25/20")));
        assertEquals(afternoon, DateTime.toDateTime("12/25/20 15:30:00").getTime());
        assertEquals("2020-12-25", DateTime.formatDateTime("12-25-2020", "yyyy-MM-dd"));
        // oracleFormat gives dd-MON-yy with the month in upper case.
        assertEquals("25-DEC-20", DateTime.oracleFormat("12/25/2020"));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse("12/25/2020 10:30:00").getTime(),
                DateTime.getTime("12/25/2020 10:30:00"));
        // A span of 125 500 ms prints as 2 minutes 5 seconds, and the remaining 500 ms is not
        // shown.
        assertEquals("Time: 2 minutes 5 seconds", DateTime.statistics(125500, 0));
    }

    @Test
    public void formatKeepsWorkingAfterAnUnparseableFormat()
    {
        // formatDateTime(Date, ...) leaves no calendar for a layout checkDate rejects.
        DateTime.formatDateTime(new Date(), "yyyyMMdd");
        // After that call, formatting a long value must still give the current year, and
        // getTimestamp must still return a value.
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), DateTime.formatDateTime(System.currentTimeMillis(), "yyyy"));
        assertTrue(DateTime.getTimestamp() != null);
        DateTime.formatDateTime(new Date(), "yyyyMMdd");
        // getTimestamp(String) yields midnight of the given MM/dd/yyyy day.
        assertEquals(Timestamp.valueOf("2020-12-25 00:00:00"), DateTime.getTimestamp("12/25/2020"));
    }

    @Test
    public void waitsForATwelveHourStartTime()
    {
        // Expected waits in ms: 10:15 to 11:30 gives 4 500 000, which is 75 minutes, and 10:45 to
        // 11:30 gives 3 600 000. A start later than the target gives 0. 12:30 to 1:00 gives 3 600
        // 000, so on the twelve-hour clock 1:00 counts as after 12:30.
        assertEquals(4500000, DateTime.calculate("10:15", "11:30"));
        assertEquals(3600000, DateTime.calculate("10:45", "11:30"));
        assertEquals(0, DateTime.calculate("11:30", "10:15"));
        assertEquals(3600000, DateTime.calculate("12:30", "1:00"));

        Date now = new Date();
        String time = new SimpleDateFormat("hh:mm").format(now);
        String marker = new SimpleDateFormat("aa").format(now);
        // checkTime is true for the current hh:mm with the current marker and false with the other
        // marker.
        assertTrue(DateTime.checkTime(time, marker));
        assertFalse(DateTime.checkTime(time, marker.equals("AM") ? "PM" : "AM"));

        long begin = System.currentTimeMillis();
        DateTime.start(time, marker);
        // start with the current time must return in under 15 seconds instead of waiting for a
        // later occurrence.
        assertTrue(System.currentTimeMillis() - begin < 15000);
    }
}
