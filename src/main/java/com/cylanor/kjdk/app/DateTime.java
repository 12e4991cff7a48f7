/*
 * Static helpers that check, repair, parse and format date and time strings, mostly in the US
 * month-first "MM/dd/yyyy" form with an optional " HH:mm:ss" or " HH:mm:ss:SSS" tail. checkDate is
 * the shape test that the other check methods, correctDate, validDate, formatDateTime and setDate
 * build on, while toDate and toDateTime parse free-form text by trying a fixed chain of shared
 * SimpleDateFormat patterns. setDate and the formatDateTime overloads also leave a moment in the
 * shared static Calendar cal, which getDate, getTime, getTimeInMilliSecs and getTimestamp() read
 * back, so a read reflects only the most recent set call, and cal is null after setDate(String)
 * rejects its input. start, checkTime and calculate poll the 12-hour wall clock until a given
 * start time arrives.
 */
package com.cylanor.kjdk.app;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Holds no instance state: every field and method is static, so all callers share the formatters
 * and the cal value.
 */
public class DateTime
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Data members

	private static java.util.Calendar cal = java.util.Calendar.getInstance();
    /**
     * Output patterns pinned to Locale.US, so "MMM" yields English month abbreviations such as
     * "Jan" whatever the machine locale is.
     */
    public static SimpleDateFormat defDateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static SimpleDateFormat defDateFormatter2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    public static SimpleDateFormat defTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);

	public static TimeZone gMT = TimeZone.getTimeZone("GMT"); // Greenwich Mean Time
    public static SimpleDateFormat gmtDateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

    // Formats for reading/parsing times
    public static SimpleDateFormat parseDateFormatter0 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Input patterns tried by toDate; the order of attempts in that method, not the order here,
     * decides which one wins. SimpleDateFormat is lenient by default, so an out-of-range field
     * such as month 13 rolls into the next year instead of failing.
     */
    public static SimpleDateFormat parseDateFormatter00 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    public static SimpleDateFormat parseDateFormatter1 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
    public static SimpleDateFormat parseDateFormatter2 = new SimpleDateFormat("yy-MM-dd", Locale.US);
    public static SimpleDateFormat parseDateFormatter3 = new SimpleDateFormat("dd MMM yy", Locale.US);
    public static SimpleDateFormat parseDateFormatter4 = new SimpleDateFormat("MM/dd/yy", Locale.US);
    /**
     * Date-time patterns tried by toDateTime. For the "yy" forms SimpleDateFormat places the year
     * within 80 years before and 20 years after the moment the formatter was created.
     */
    public static SimpleDateFormat parseTimeFormatter0 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    public static SimpleDateFormat parseTimeFormatter00 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    public static SimpleDateFormat parseTimeFormatter1 = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
    public static SimpleDateFormat parseTimeFormatter2 = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
    public static SimpleDateFormat parseTimeFormatter3 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    public static SimpleDateFormat parseTimeFormatter4 = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
    public static SimpleDateFormat parseTimeFormatter5 = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);

    /**
     * Output forms for convertToStdDateFormat and convertToStdTimeFormat; they use the default
     * locale, which does not change the result because both patterns are all digits.
     */
    public static SimpleDateFormat stdDateFormatter = new SimpleDateFormat("MM/dd/yyyy");
    public static SimpleDateFormat stdTimeFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Methods to check date/time

	public static boolean checkDate(String strDate)
	{
		// Accepts exactly three shapes after padding: "MM/dd/yyyy" (10 chars), "MM/dd/yyyy
		// HH:mm:ss" (19) and "MM/dd/yyyy HH:mm:ss:SSS" (23); any other length leaves the result
		// false. Fields are only range-checked, not matched against the calendar, so "02/31/2020"
		// passes.
		boolean isValid = false;
		int mm = 0;
		int dd = 0;
		int yyyy = 0;
		int hh = 0;
		int mi = 0;
		int ss = 0;
		int ms = 0;
		if (strDate != null)
		{
			// Short inputs are zero-padded first, e.g. "1/5/2020" becomes "01/05/2020"; the padded
			// copy is local, so callers still hold the original length, which the other check
			// methods rely on.
			if (strDate.length() < 10)
			strDate = padDate(strDate);

			// min date = "mm/dd/yyyy".length() = 10
			// max date = "mm/dd/yyyy hh:mm:ss:SSS".length() = 23
			int minlen = 10;
			if (strDate.length() >= minlen && strDate.substring(2, 3).equals("/") && strDate.substring(5, 6).equals("/"))
			{
				// "mm/dd/yyyy".length() = 10
				// "mm/dd/yyyy hh:mm:ss" a more common length
				try
				{
					// A piece that is not a number, such as "ab", throws NumberFormatException,
					// which is logged below and leaves the result false.
					mm = Integer.valueOf(strDate.substring(0, 2)).intValue();
					dd = Integer.valueOf(strDate.substring(3, 5)).intValue();
					yyyy = Integer.valueOf(strDate.substring(6, 10)).intValue();

					if (strDate.length() == 10)
					{
						if (mm <= 12 && dd <= 31 && mm > 0 && dd > 0 && yyyy > 0)
						isValid = true;
					}
					else if ((strDate.length() == 23 || strDate.length() == 19) && strDate.substring(10, 11).equals(" ") && strDate.substring(13, 14).equals(":") && strDate.substring(16, 17).equals(":"))
					{
						// The time part needs a blank at index 10 and colons at 13 and 16; for the
						// 23-char form the milliseconds are everything from index 20, e.g. "250"
						// in "01/05/2020 13:45:30:250".
						hh = Integer.valueOf(strDate.substring(11, 13)).intValue();
						mi = Integer.valueOf(strDate.substring(14, 16)).intValue();
						ss = Integer.valueOf(strDate.substring(17, 19)).intValue();
						if (strDate.length() == 23)
						ms = Integer.valueOf(strDate.substring(20)).intValue();
						// The accepted ranges here are hours 0 to 24, minutes and seconds 0 to 60,
						// and any year from 0 up.
						if (mm <= 12 && dd <= 31 && mm > 0 && dd > 0 && yyyy >= 0 && hh <= 24 && hh >= 0 && mi <= 60 && mi >= 0 && ss <= 60 && ss >= 0 && ms >= 0)
						isValid = true;
					}
				}
				catch (NumberFormatException e)
				{
					Logger.log("Exception in DateTime.checkDate : " + e.getMessage());
				}
			}
		}
		return isValid;
	}

	public static boolean checkLongDate(String strDate)
	{
		// Adds a length window of 10 to 23 on top of checkDate, so an unpadded "1/5/2020" (8
		// chars), which checkDate accepts after its own padding, is rejected here.
		boolean isValid = false;
		if (checkDate(strDate))
		{
			if (strDate.length() >= "MM/dd/yyyy".length() && strDate.length() <= "MM/dd/yyyy hh:mm:ss:SSS".length())
			isValid = true;
		}
		return isValid;
	}

	public static boolean checkRegularDate(String strDate)
	{
		// Only the 19-char "MM/dd/yyyy HH:mm:ss" form passes; date-only and millisecond forms
		// fail.
		boolean isValid = false;
		if (checkDate(strDate))
		{
			if (strDate.length() == "MM/dd/yyyy hh:mm:ss".length())
			isValid = true;
		}
		return isValid;
	}

	public static boolean checkShortDate(String strDate)
	{
		// Input that checkDate accepts only after padding is padded here too and rechecked, so
		// "1/5/2020" passes, while a 19- or 23-char date-time is left unchanged by padDate and
		// fails both tests.
		boolean isValid = false;
		if (checkDate(strDate))
		{
			if (strDate.length() == "MM/dd/yyyy".length())
			isValid = true;
			else
			{
				strDate = padDate(strDate);
				if (checkDate(strDate) && strDate.length() == "MM/dd/yyyy".length())
				isValid = true;
			}
		}
		return isValid;
	}

    // Blocks, polling every 15 seconds, until checkTime reports the start time has been reached
    public static void start(String startTime, String startTimeDayNight)
    {
        Logger.log("Process starting at " + startTime + " " + startTimeDayNight);
        try{
            boolean timeToStart = false;
            timeToStart = checkTime(startTime, startTimeDayNight);
            while (!timeToStart)
            {
                Thread.sleep(15000);
                timeToStart = checkTime(startTime, startTimeDayNight);
            }
        }
        catch(Exception e)
        {
            // Any exception, an interrupt during the sleep included, ends the wait early, and
            // "Executing..." is still logged below, so callers cannot tell a reached start time
            // from an aborted wait.
            Logger.log("Exception occured in DateTime.start : " + e.getMessage());
        }
        Logger.log("Executing...");
    }

    public static boolean checkTime(String startTime, String startTimeDayNight)
    {
        boolean timeToStart = false;
        // Get current time
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");
        // Current clock time in the default time zone as 12-hour "hh:mm", e.g. "03:07", plus the
        // AM/PM text of the default locale; startTimeDayNight must match that text, ignoring case.
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat dateMeridian = new SimpleDateFormat("aa");
        String currentTimeDayNight = dateMeridian.format(new Date(System.currentTimeMillis()));
        // Outside the matching half-day nothing is computed, so a start of "11:00" with "AM" can
        // only be reached during the morning.
        if (startTimeDayNight.equalsIgnoreCase(currentTimeDayNight))
        {
            long difference = calculate(currentTime, startTime);
            if (difference == 0)
            timeToStart = true;
        }
        return timeToStart;
    }

    /**
     * Returns the milliseconds from currentTime forward to startTime, both 12-hour "h:mm" or "hh:mm",
     * where hour 12 comes before hour 1. A start at or before the current time gives 0, which checkTime takes as time to start. Minutes
     * are added only when the start minute is larger, so 10:15 to 11:30 gives 3,600,000 + 900,000
     * = 4,500,000, while 10:45 to 11:30 gives 3,600,000.
     */
    public static long calculate(String currentTime, String startTime)
    {
        long hours = 0;
        long minutes = 0;
        if (startTime.equalsIgnoreCase(currentTime))
        {
            minutes = 0;
            hours = 0;
        }
        else
        {
            // The % 12 is what places hour 12 before hour 1: "12:40" becomes hour 0, so from
            // "12:40" to "1:00" the result is one hour.
            int sttHour = Integer.parseInt(startTime.substring(0, startTime.indexOf(":"))) % 12;
            int sttMin = Integer.parseInt(startTime.substring(startTime.indexOf(":") + 1));
            int curHour = Integer.parseInt(currentTime.substring(0, currentTime.indexOf(":"))) % 12;
            int curMin = Integer.parseInt(currentTime.substring(currentTime.indexOf(":") + 1));
            if (curHour == sttHour)
            {
                if (sttMin > curMin)
                {
                    minutes = minutes + (sttMin - curMin) * 60000;
                }
            }
            else
            {
                // When the start hour is earlier than the current hour the result stays 0, as it
                // does for an equal hour with an earlier or equal minute.
                if (sttHour > curHour)
                {
                    hours = hours + (sttHour - curHour) * 3600000;
                    if (sttMin > curMin)
                    minutes = minutes + (sttMin - curMin) * 60000;
                }
            }
        }
        return (minutes + hours);
    }

	// Wrapper method call.  Default format is in MM/dd/yyyy without minutes,seconds.
	public static String convertDate(String inDate)
	{
		return convertToStdDateFormat(inDate);
	}

	public static String convertToStdDateFormat(String inDate)
	{
        // Text that toDate can read is normalised to "MM/dd/yyyy", e.g. "05-Jan-20" reaches the
        // "dd-MMM-yy" fallback and comes out as "01/05/2020"; unreadable text yields the literal
        // "Error in format" instead of null.
        Date utilDate = stringToDate(inDate);
		if (utilDate == null)
		return "Error in format";
		String newFormat = stdDateFormatter.format(utilDate);
		return newFormat;
	}

    public static String convertToStdTimeFormat(String inTime)
	{
		// Same as above for date-times, with output "MM/dd/yyyy HH:mm:ss"; input read by a pattern
		// without seconds comes out with ":00".
		Date utilDate = stringToDateTime(inTime);
		if (utilDate == null)
		return "Error in format";
		String newFormat = stdTimeFormatter.format(utilDate);
		return newFormat;
	}

    /**
     * Repairs loosely typed dates into "MM/dd/yyyy" or returns null. For example "080599" is
     * widened by replaceYear to "08051999" when 99 is above the current two-digit year, then
     * insertDelimiters gives "08/05/1999", which passes checkDate unchanged.
     */
    public static String correctDate(String strDate)
    {
        // First set up any missing characters at beginning of date
        // Ensure month always 2 characters - correct YYMMDD to MMDDYY
        // Check month is present and correct
        // Insert delimiters the last step
        String updatedDate = null;
        if (KString.isEmpty(strDate))
        return updatedDate; // still null
        // Trimming first keeps surrounding blanks from pushing a date out of the length cases
        // below.
        strDate = strDate.trim();
        // E.g. check for 05-Aug-00
        // Without a month name or a widened year the input is kept as it is.
        String replaced = null;
        // Lengths 11 and 9 match "dd-MMM-yyyy" and "dd-MMM-yy" with a month name; length 6 matches
        // bare "MMddyy" digits.
        if (strDate.length() == 11 || strDate.length() == 9)
        replaced = replaceMonth(strDate);
        else if (strDate.length() == 6)
        replaced = replaceYear(strDate);
        if (replaced != null)
        strDate = replaced;
        // Case when year given as a two-digit number, only a good bet for 2000's and 1900's. need to decide if it is 2000 or 1900
        if (strDate.length() == 8)
        {
            // Eight digits are taken as "MMddyyyy" and only get slashes; eight mixed characters
            // such as "05-08-00" get the century from replaceYear, giving "05-08-2000", which the
            // length-10 step then fixes to "05/08/2000".
            if (KString.isDigit(strDate))
            updatedDate = insertDelimiters(strDate);
            else
            {
                String strDate12 = replaceYear(strDate);
                // Could not further update date say if contains alphabetic characters
                if (KString.isEmpty(strDate12))
                updatedDate = strDate;
                else
                updatedDate = strDate12;
            }
        }

        // Update updatedDate again to current date if updatedDate corrections incompletely applied
        if (!KString.isEmpty(updatedDate))
        if (updatedDate.length() == "12/12/1992".length())
        strDate = updatedDate;
        // If month of year present check it for accuracy
        if (strDate.length() == 10)
        {
            // Ten characters are tried in order: as they are, with '/' forced at indexes 2 and 5,
            // through convertDate, and finally with day and month swapped; when all four fail,
            // updatedDate keeps any value set above.
            String checkedDate = null;
            if (checkDate(strDate))
            updatedDate = strDate;
            else
            {
                checkedDate = correctDelimiter(strDate);
                if (checkDate(checkedDate))
                updatedDate = checkedDate;
                else
                {
                    // convertDate returns "Error in format" on failure, and checkDate rejects that
                    // text because it has no slash at index 2. A day-first date, which convertDate
                    // would roll into a later month, is left to the swap below.
                    checkedDate = convertDate(strDate);
                    // Example: "25/12/2020" fails both checks above, and convertDate would read it
                    // leniently as month 25, but correctMonth gives the valid "12/25/2020", so the
                    // swap branch wins.
                    if (checkDate(checkedDate) && !checkDate(correctMonth(strDate)))
                    {
                        updatedDate = checkedDate;
                    }
                    else
                    {
                        checkedDate = correctMonth(strDate);
                        if (checkDate(checkedDate))
                        updatedDate = checkedDate;
                    }
                }
            }
        }
        return updatedDate;
    }

    public static String correctDelimiter(String strDate)
    {
        // Overwrites whatever sits at indexes 2 and 5 with '/', keeping the rest, so "01-05-2020
        // 13:00:00" becomes "01/05/2020 13:00:00"; input shorter than 10 gives null. The replaced
        // characters are not looked at.
        String updatedDate = null;
        if (strDate == null)
        updatedDate = null;
        else if (strDate.length() >= 10)
        updatedDate = strDate.substring(0, 2) + "/" + strDate.substring(3, 5) + "/" + strDate.substring(6);
        else
        updatedDate = null;
        return updatedDate;
    }

    private static String correctMonth(String strDate)
    {
        // Swaps the first two two-char fields of a 10-char date, "25/12/2020" to "12/25/2020",
        // always writing '/' delimiters; any other length gives null.
        String updatedDate = null;
        if (strDate == null)
        updatedDate = null;
        else if (strDate.length() == 10)
        updatedDate = strDate.substring(3, 5) + "/" + strDate.substring(0, 2) + "/" + strDate.substring(6, 10);
        else
        updatedDate = null;
        return updatedDate;
    }

    public static long currentTimeInMillisecs()
    {
        return System.currentTimeMillis();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods to convert format

    public static String formatDateTime(String dateFormat)
    {
        // Formats the current time with the given pattern and makes that same moment the shared
        // cal value. A malformed pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        String convertedDate = null;
        if (dateFormat != null)
        {
            long ms = System.currentTimeMillis();
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
            Date date = new java.util.Date(ms);
            convertedDate = dateFormatter.format(date);
            setDate(date);
        }
        return convertedDate;
    }

    public static String formatDateTime(Date date, String dateFormat)
    {
        String convertedDate = null;
        if (date != null && dateFormat != null)
        {
            // Pattern letters use the default locale here, so "MMM" output depends on the machine,
            // unlike the US-pinned fields above.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
            convertedDate = dateFormatter.format(date);
            setDate(convertedDate);
        }
        return convertedDate;
    }

    public static String formatDateTime(long dateTimeInMs, String dateFormat)
    {
        String convertedDate = null;
        if (dateFormat != null)
        {
            // Called by getTimeString, both getTimestamp(long...) overloads and replaceYear, so
            // each of those also replaces cal with the formatted instant.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
            Date date = new Date(dateTimeInMs);
            convertedDate = dateFormatter.format(date);
            setDate(date);
        }
        return convertedDate;
    }

    public static String formatDateTime(String strDate, String format)
    {
        String newFormat = null;
        // Reformats a checkDate-shaped string: delimiters at 2 and 5 are forced to '/', then
        // setDate turns it into milliseconds, e.g. "01-05-2020" with "yyyyMMdd" gives "20200105".
        // Input such as "Jan 5 2020" returns null and leaves cal as it was.
        if (strDate != null && validDate(strDate))
        {
            if (!checkDate(strDate))
            strDate = correctDelimiter(strDate);

            if (checkDate(strDate))
            {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
                // setDate both returns the local-time milliseconds and replaces cal, so this
                // overload updates cal like the others.
                long timeInMillisecs = setDate(strDate);
                Date date = new java.util.Date(timeInMillisecs);
                newFormat = dateFormatter.format(date);
            }
        }
        return newFormat;
    }

    public static String formatDateTime(Timestamp ts, String pattern)
    {
        String convertedDate = null;
        if (ts != null && pattern != null)
        {
            // Timestamp.getTime() keeps whole milliseconds; the finer nanosecond part does not
            // reach the output.
            SimpleDateFormat toFormat = new SimpleDateFormat(pattern);
            Date date = new Date(ts.getTime());
            convertedDate = toFormat.format(date);
            setDate(date);
        }
        return convertedDate;
    }

    public static Date getDate(String strDate)
    {
        // Only short dates pass, unpadded ones like "1/5/2020" included, and the result is local
        // midnight read back from cal after setDate; anything else gives null and leaves cal
        // untouched.
        Date date = null;
        if (strDate != null)
        {
            if (checkShortDate(strDate))
            {
                setDate(strDate);
                date = new Date(cal.getTime().getTime());
            }
        }
        return date;
    }

    public static long getTime(String strDate)
    {
        // Returns -1 for null or any string checkLongDate rejects; otherwise the epoch
        // milliseconds of the parsed local date-time, with a date-only string giving local
        // midnight.
        long result = -1;
        if (strDate != null)
        {
            if (checkLongDate(strDate))
            {
                setDate(strDate);
                result = cal.getTime().getTime();
            }
        }
        return result;
    }

    public static long getTimeInMilliSecs()
    {
        // Reads whatever the last setter left in cal; -1 after setDate(String) rejected its input
        // or setDate(null) was called.
        long result = -1;
        if (cal != null)
        result = cal.getTime().getTime();
        return result;
    }

    public static long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

    public static String getTimeString()
    {
        return formatDateTime(System.currentTimeMillis(), "MM/dd/yyyy HH:mm:ss");
    }

    public static Timestamp getTimestamp()
    {
        // Same source as getTimeInMilliSecs; null instead of -1 when cal is null.
        Timestamp convertedTimeStamp = null;
        if (cal != null)
        convertedTimeStamp = new java.sql.Timestamp(cal.getTime().getTime());
        return convertedTimeStamp;
    }
    // convert date string in string format to Timestamp object
    public static Timestamp getTimestamp(String dateString)
    {
        // dateString format should be MM/DD/YYYY
        StringTokenizer st = new StringTokenizer(dateString, "/");
        // Nothing is validated first: a missing token throws NoSuchElementException and a
        // non-number NumberFormatException, both passed to the caller, while an out-of-range day
        // rolls over through the lenient Calendar. cal is replaced by the new midnight.
        int mm = Integer.parseInt(st.nextToken()); // 1-12
        int dd = Integer.parseInt(st.nextToken()); // 1-31
        int yyyy = Integer.parseInt(st.nextToken());
        // Set the year, month and date portion
        cal = Calendar.getInstance();
        // Calendar months are zero-based, hence mm - 1.
        cal.set(yyyy, mm - 1, dd);
        // set the time to midnight
        cal.set(cal.HOUR_OF_DAY, 0);
        // clear the remaining fields, getting rid of any rounding issue
        cal.clear(cal.MINUTE);
        cal.clear(cal.SECOND);
        cal.clear(cal.MILLISECOND);
        // Reads cal back, so the returned Timestamp and the cal left for later readers hold the
        // same moment.
        return getTimestamp();
    }

    // convert time stamp in millisecond to desired String format
    public static String getTimestamp(long millisecond, String timeFormat)
    {
        String timestampString = "";
        // Zero and negative times return "" instead of a formatted instant at or before the epoch
        // start.
        if (millisecond > 0L)
        timestampString = formatDateTime(millisecond, timeFormat);
        return timestampString;
    }

    private static String insertDelimiters(String strDate)
    {
        // Puts '/' after the second and fourth characters: "08052000" becomes "08/052000" and then
        // "08/05/2000".
        String updatedDate = null;
        if (!KString.isEmpty(strDate))
        {
            strDate = strDate.substring(0, 2) + "/" + strDate.substring(2);
            updatedDate = strDate.substring(0, 5) + "/" + strDate.substring(5);
        }
        return updatedDate;
    }

    // convert the timestamp to oracle format
    public static String oracleDateConvert(Timestamp timeStamp)
    {
        // Builds an Oracle TO_DATE SQL expression, e.g. TO_DATE('05-Jan-2020
        // 13:45:00','DD-MON-YYYY HH24:MI:SS'); the month abbreviation comes from the default
        // locale.
        String convertedTimestamp = null;
        if (timeStamp != null)
        {
            SimpleDateFormat dataFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            Date date = new java.util.Date(timeStamp.getTime());
            String dataFormatString = dataFormatter.format(date);
            if (dataFormatString != null)
            {
                StringBuffer buf = new StringBuffer("TO_DATE('");
                buf.append(dataFormatString);
                buf.append("','DD-MON-YYYY HH24:MI:SS')");
                convertedTimestamp = buf.toString();
            }
        }
        return convertedTimestamp;
    }

    // convert date string into oracle format
    public static String oracleFormat(String dateStr)
    {
        // Goes through formatDateTime(String, String), so only checkDate-shaped input gives a
        // result, e.g. "01/05/2020" becomes "05-JAN-20" under an English default locale; on
        // success cal is updated too.
        String convertedDateStr = null;
        if (dateStr != null)
        {
            // the letter M lowercase is for minute, uppercase is month
            convertedDateStr = formatDateTime(dateStr, "dd-MMM-yy");
            if (convertedDateStr != null)
            convertedDateStr = convertedDateStr.toUpperCase();
        }
        return convertedDateStr;
    }

	// convert the timestamp to JDBC timestamp escape format
    public static String oracleTimestampConvert(Timestamp timeStamp)
    {
        // Emits the JDBC escape literal such as {ts '2020-01-05 13:45:00'}; milliseconds are not
        // included.
        String convertedTimestamp = null;
        if (timeStamp != null)
        {
            SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new java.util.Date(timeStamp.getTime());
            String dataFormatString = dataFormatter.format(date);
            if (dataFormatString != null)
            {
                StringBuffer buf = new StringBuffer("{ts '");
                buf.append(dataFormatString);
                buf.append("'}");
                convertedTimestamp = buf.toString();
            }
        }
        return convertedTimestamp;
    }

    public static String padDate(String strDate)
    {
        // Inserts a zero before a one-digit month and before a one-digit day: "1/5/2020" becomes
        // "01/5/2020" and then "01/05/2020". Null or input shorter than 6 comes back as it is, and
        // an already padded date is unchanged because its slashes sit at 2 and 5.
        if (strDate != null && strDate.length() >= 6)
        {
            if (strDate.indexOf("/") != 2)
            strDate = "0" + strDate;
            if (strDate.lastIndexOf("/") != 5)
            strDate = strDate.substring(0, 3) + "0" + strDate.substring(3);
        }
        return strDate;
    }

    private static String replaceMonth(String strDate)
    {
        // Upper-cases the input and hands each English month abbreviation found to KString.replace
        // with its two-digit number; null when none appears. Every check runs on the upper-cased
        // original, so if two abbreviations appear only the later month in the list is kept.
        String updatedDate = null;
        if (!KString.isEmpty(strDate))
        {
            strDate = strDate.toUpperCase();
            if (strDate.indexOf("JAN") != -1)
            updatedDate = KString.replace(strDate, "JAN", "01");
            if (strDate.indexOf("FEB") != -1)
            updatedDate = KString.replace(strDate, "FEB", "02");
            if (strDate.indexOf("MAR") != -1)
            updatedDate = KString.replace(strDate, "MAR", "03");
            if (strDate.indexOf("APR") != -1)
            updatedDate = KString.replace(strDate, "APR", "04");
            if (strDate.indexOf("MAY") != -1)
            updatedDate = KString.replace(strDate, "MAY", "05");
            if (strDate.indexOf("JUN") != -1)
            updatedDate = KString.replace(strDate, "JUN", "06");
            if (strDate.indexOf("JUL") != -1)
            updatedDate = KString.replace(strDate, "JUL", "07");
            if (strDate.indexOf("AUG") != -1)
            updatedDate = KString.replace(strDate, "AUG", "08");
            if (strDate.indexOf("SEP") != -1)
            updatedDate = KString.replace(strDate, "SEP", "09");
            if (strDate.indexOf("OCT") != -1)
            updatedDate = KString.replace(strDate, "OCT", "10");
            if (strDate.indexOf("NOV") != -1)
            updatedDate = KString.replace(strDate, "NOV", "11");
            if (strDate.indexOf("DEC") != -1)
            updatedDate = KString.replace(strDate, "DEC", "12");
        }
        return updatedDate;
    }

    private static String replaceYear(String strDate)
    {
        // Widens a trailing two-digit year using the current two-digit year as pivot: with a
        // current value of 30, 45 becomes 19 + 45 and 30 becomes 20 + 30. Only digit-only 6-char
        // input (year at index 4) and non-digit 8-char input (year at index 6) are handled; other
        // input, or a year that is not a number, gives null.
        String updatedDate = null;
        int strDateLength = strDate.length();
        int yearStartIndex = -1;
        if (strDateLength == 6)
        yearStartIndex = 4;
        else if (strDateLength == 8)
        yearStartIndex = 6;
        if (!KString.isEmpty(strDate))
        {
            if (KString.isDigit(strDate))
            {
                try
                {
                    if (yearStartIndex == 4)
                    {
                        String stringYear = strDate.substring(yearStartIndex);
                        int intYear = Integer.parseInt(stringYear);
                        // Reading the current year through formatDateTime also replaces cal, so
                        // correctDate changes cal as a side effect.
                        String currYear = formatDateTime(System.currentTimeMillis(), "yy");
                        int currInt = Integer.parseInt(currYear);
                        // two-digit years after the current one are taken as 19xx
                        if (intYear > currInt)
                        updatedDate = strDate.substring(0, yearStartIndex) + "19" + strDate.substring(yearStartIndex);
                        else if (intYear <= currInt)
                        updatedDate = strDate.substring(0, yearStartIndex) + "20" + strDate.substring(yearStartIndex);
                    }
                } // end try
                catch (NumberFormatException ne)
                {
                    Logger.log("Exception occured in DateTime.replaceYear : " + ne.getMessage());
                }
            }
            else
            {
                try
                {
                    if (yearStartIndex == 6)
                    {
                        String stringYear = strDate.substring(yearStartIndex);
                        int intYear = Integer.parseInt(stringYear);
                        String currYear = formatDateTime(System.currentTimeMillis(), "yy");
                        int currInt = Integer.parseInt(currYear);
                        // two-digit years after the current one are taken as 19xx
                        if (intYear > currInt)
                        updatedDate = strDate.substring(0, yearStartIndex) + "19" + strDate.substring(yearStartIndex);
                        else if (intYear <= currInt)
                        updatedDate = strDate.substring(0, yearStartIndex) + "20" + strDate.substring(yearStartIndex);
                    }
                } // end try
                catch (NumberFormatException ne)
                {
                    Logger.log("Exception occured in DateTime.replaceYear : " + ne.getMessage());
                }
            }
        }
        return updatedDate;
    }

    public static void setDate(Date utilDate)
    {
        if (utilDate != null)
        {
            // A fresh Calendar is built on each call; a null Date sets cal to null, which the
            // getters report as -1 or null.
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(utilDate);
            cal = tempCal;
        }
        else
        cal = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods to set date

    public static long setDate(String strDate)
    {
        // Returns the local-time epoch milliseconds of a checkDate-valid string and stores the
        // same moment in cal; invalid input returns -1 and sets cal to null. Example: "01/05/2020
        // 13:45:30:250" gives 13 h, 45 min, 30 s and 250 ms.
        long timeInMillisecs = -1;
        if (checkDate(strDate))
        {
            Calendar tempCal = Calendar.getInstance();
            // A 10-char date becomes local midnight; shorter valid input such as "1/5/2020" takes
            // the else branch, where a lone date token also gives midnight.
            if (strDate.length() == 10)
            {
                StringTokenizer dateInfo = new StringTokenizer(strDate, "/");
                int mm = Integer.parseInt(dateInfo.nextToken());
                int dd = Integer.parseInt(dateInfo.nextToken());
                int yyyy = Integer.parseInt(dateInfo.nextToken());
                tempCal.set(yyyy, mm - 1, dd);
                tempCal.set(tempCal.HOUR_OF_DAY, 0);
                tempCal.clear(tempCal.MINUTE);
                tempCal.clear(tempCal.SECOND);
                tempCal.clear(tempCal.MILLISECOND);
            }
            else
            {
                StringTokenizer st = new StringTokenizer(strDate, " ");
                String newToken = st.nextToken();
                StringTokenizer dateInfo = new StringTokenizer(newToken, "/");
                int mm = Integer.parseInt(dateInfo.nextToken());
                int dd = Integer.parseInt(dateInfo.nextToken());
                int yyyy = Integer.parseInt(dateInfo.nextToken());
                tempCal.set(yyyy, mm - 1, dd);
                if (st.countTokens() == 0)
                {
                    tempCal.set(yyyy, mm - 1, dd);
                    tempCal.set(tempCal.HOUR_OF_DAY, 0);
                    tempCal.clear(tempCal.MINUTE);
                    tempCal.clear(tempCal.SECOND);
                    tempCal.clear(tempCal.MILLISECOND);
                }
                else
                {
                    // Both ':' and '.' separate the time parts, so a trailing ":250" or ".250" is
                    // read as milliseconds.
                    StringTokenizer timeInfo = new StringTokenizer(st.nextToken(), ":.");
                    int hh = Integer.parseInt(timeInfo.nextToken());
                    int mi = Integer.parseInt(timeInfo.nextToken());
                    int ss = Integer.parseInt(timeInfo.nextToken());
                    int ms = 0;
                    if (timeInfo.hasMoreTokens())
                    ms = Integer.parseInt(timeInfo.nextToken());
                    tempCal.set(tempCal.HOUR_OF_DAY, hh);
                    tempCal.set(tempCal.MINUTE, mi);
                    tempCal.set(tempCal.SECOND, ss);
                    tempCal.set(tempCal.MILLISECOND, ms);
                }
            }
            timeInMillisecs = tempCal.getTime().getTime();
            cal = tempCal;
        }
        else
        cal = null;
        return timeInMillisecs;
    }

    public static String statistics(long start, long end)
    {
        String time = "";
        // Argument order does not matter because of abs. Example: 125,500 ms is 2 minutes with
        // 5,500 ms left, shown as "Time: 2 minutes 5 seconds"; remainders below a second are
        // dropped.
        long diff = start - end;
        diff = Math.abs(diff);
        if (diff < 1000L)
        time = "Time: " + diff + " milliseconds";
        else if (diff < 60000L)
        {
            long seconds = diff / 1000L;
            time = "Time: " + seconds + " seconds";
        }
        else
        {
            long min = diff / 60000L;
            diff = diff - min * 60000;
            long sec = diff / 1000L;
            time = "Time: " + min + " minutes " + sec + " seconds";
        }
        return time;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods to convert format

    public static Date stringToDate(String inDate)
    {
        // Turns every failure of toDate into a logged null; empty input gives null as well.
        Date ret = null;
        try
        {
            ret = toDate(inDate);
        }
        catch (Exception ex)
        {
            Logger.log("Exception occured in DateTime.stringToDate : " + ex.getMessage());
        }
        return ret;
    }

    public static Date stringToDateTime(String inDateTime)
    {
        // Same wrapping for toDateTime: any exception is logged and null is returned.
        Date ret = null;
        try
        {
            ret = toDateTime(inDateTime);
        }
        catch (Exception ex)
        {
            Logger.log("Exception occured in DateTime.stringToDateTime : " + ex.getMessage());
        }
        return ret;
    }

	/**
	 * Tries the patterns in order, and the first one that parses wins; two digits after the last '/'
	 * are read as a two-digit year. A string shorter than 5
	 * throws at substring, which the first catch absorbs before falling back to "MM/dd/yyyy". Only
	 * the last pattern's ParseException is logged and rethrown. Empty input gives null.
	 */
	public static Date toDate(String inDate) throws Exception
	{
		Date theDate = null;
		if (!KString.isEmpty(inDate))
		{
			try
			{
				// Example: "01/05/20" has its last '/' at index 5 of 8 chars, so 8 - 5 = 3 picks
				// "MM/dd/yy"; "01/05/2020" gives 5 and uses "MM/dd/yyyy". Without any '/' the
				// difference is the length plus 1.
				try
				{
					// A '/' at index 4 means the input starts with a four-digit year
					if (inDate.substring(4, 5).equals("/"))
					theDate = parseDateFormatter00.parse(inDate);
					else if (inDate.length() - inDate.lastIndexOf("/") == 3)
					theDate = parseDateFormatter4.parse(inDate);
					else
					theDate = parseDateFormatter0.parse(inDate);

				}

				catch (Exception e0)
				{
					// After a failed first attempt the chain restarts at "MM/dd/yyyy" and then
					// tries "dd-MMM-yy", "yy-MM-dd", "dd MMM yy" and "MM/dd/yy". parse(String)
					// stops at the first character it cannot use, so trailing text such as a time
					// after the date is ignored.
					try
					{
						theDate = parseDateFormatter0.parse(inDate);
					}
					catch (Exception e1)
					{
						try
						{
							theDate = parseDateFormatter1.parse(inDate);
						}
						catch (Exception e2)
						{
							try
							{
								theDate = parseDateFormatter2.parse(inDate);
							}
							catch (Exception e3)
							{
								try
								{
									theDate = parseDateFormatter3.parse(inDate);
								}
								catch (Exception e4)
								{
									theDate = parseDateFormatter4.parse(inDate);
								}
							}
						}
					}
				}
			}
			catch (ParseException ex)
			{
				Logger.log("ParseException occured: " + ex.getMessage());
				throw ex;
			}
		}
		return theDate;
	}

	public static Date toDate(String inDate, String format) throws Exception
	{
		// Parses with a caller-given pattern in Locale.US; a ParseException is logged and
		// rethrown, a malformed pattern throws IllegalArgumentException from the constructor, and
		// empty input gives null.
		Date theDate = null;
		if (!KString.isEmpty(inDate))
		{
			try
			{
				SimpleDateFormat useFormatter = new SimpleDateFormat(format, Locale.US);
				theDate = useFormatter.parse(inDate);
			}
			catch (java.text.ParseException ex)
			{
				Logger.log("ParseException occured: " + ex.getMessage());
				throw ex;
			}
		}
		return theDate;
	}

	public static java.sql.Date toDateSQL(String inDate)
	{
		// The java.sql.Date keeps the full milliseconds of the parsed Date, which is local
		// midnight for the date-only patterns toDate uses; failures are logged and give null.
		java.sql.Date theDate = null;
		if (!KString.isEmpty(inDate))
		{
			try
			{
				Date utilDate = toDate(inDate);
				if (utilDate != null)
				theDate = new java.sql.Date(utilDate.getTime());
			}
			catch (Exception ex)
			{
				Logger.log("Exception occured in DateTime.toDateSQL : " + ex.getMessage());
			}
		}
		return theDate;
	}

	/**
	 * Same fallback chain as toDate, using the date-time patterns; two digits between the last '/'
	 * and the first blank are read as a two-digit year.
	 */
	public static Date toDateTime(String inDate) throws Exception
	{
		Date theDate = null;
		if (!KString.isEmpty(inDate))
		{
			try
			{
				// Example: "01/05/20 13:45:00" has its blank at 8 and last '/' at 5, so 8 - 5 = 3
				// picks "MM/dd/yy HH:mm:ss". Without a blank indexOf gives -1 and the "MM/dd/yyyy
				// HH:mm:ss" pattern is tried.
				try
				{
					if (inDate.substring(4, 5).equals("/"))
					theDate = parseTimeFormatter00.parse(inDate);
					else if (inDate.indexOf(" ") - inDate.lastIndexOf("/") == 3)
					theDate = parseTimeFormatter2.parse(inDate);
					else
					theDate = parseTimeFormatter0.parse(inDate);
				}
				catch (Exception e0)
				{
					// Fallbacks run "MM/dd/yyyy HH:mm", "MM/dd/yy HH:mm:ss", "dd-MMM-yyyy
					// HH:mm:ss", "dd-MMM-yyyy HH:mm" and "MM/dd/yy HH:mm:ss"; every pattern needs
					// a time, so a bare "01/05/2020" ends in a ParseException.
					try
					{
						theDate = parseTimeFormatter1.parse(inDate);
					}
					catch (Exception e1)
					{
						try
						{
							theDate = parseTimeFormatter2.parse(inDate);
						}
						catch (Exception e2)
						{
							try
							{
								theDate = parseTimeFormatter3.parse(inDate);
							}
							catch (Exception e3)
							{
								try
								{
									theDate = parseTimeFormatter4.parse(inDate);
								}
								catch (Exception e4)
								{
									theDate = parseTimeFormatter5.parse(inDate);
								}
							}
						}
					}
				}
			}
			catch (ParseException ex)
			{
				Logger.log("ParseException occured: " + ex.getMessage());
				throw ex;
			}
		}
		return theDate;
	}

	public static Timestamp toDateTimeSQL(String inDateTime)
	{
		// Milliseconds appear only where the text supplied them; failures are logged and give
		// null.
		Timestamp theDateTime = null;
		if (!KString.isEmpty(inDateTime))
		{
			try
			{
				Date utilDateTime = toDateTime(inDateTime);
				if (utilDateTime != null)
				theDateTime = new Timestamp(utilDateTime.getTime());
			}
			catch (Exception ex)
			{
				Logger.log("Exception occured in DateTime.toDateTimeSQL: " + ex.getMessage());
			}
		}
		return theDateTime;
	}

    public static boolean validDate(String strDate)
    {
        // True when the string, or its copy with '/' forced at indexes 2 and 5, passes checkDate:
        // "01.05.2020" passes, "2020-01-05" does not, and null gives false.
        boolean valid = false;
        if (checkDate(strDate))
        valid = true;
        else
        {
            strDate = correctDelimiter(strDate);
            if (checkDate(strDate))
            valid = true;
        }
        return valid;
    }

  public static String getTimestamp(long myTime) {
    // Same output form as getTimeString but for any instant; it also replaces cal.
    return formatDateTime(myTime, "MM/dd/yyyy HH:mm:ss");
  }

  public static void pause(long milliSec) {
    // An interrupt or a negative time is logged and the method returns early, without telling the
    // caller.
    try {
      Thread.sleep(milliSec);
    }
    catch (Exception ex) {
      Logger.log("Exception occured in DateTime.pause : " + ex.getMessage());
    }
  }

  public static boolean sleep(int timetoSleep)
  {
    // Returns true only when the full sleep completed; an interrupt or a negative time is logged
    // and gives false.
    boolean result = false;
    try
    {
      Thread.sleep(timetoSleep);
       result = true;
    }
    catch (Exception ex)
    {
      Logger.log("Exception occured in DateTime.sleep : " + ex.getMessage());
    }
    return result;
  }

}
