/*
 * Static helpers that test, pad, escape, wrap and compare strings, plus readers for files,
 * standard input and streams, and an instance-level splitter that breaks compound identifiers into
 * words. checkID and checkString send text through specialReplace for XML escaping. getRowArray
 * depends on wrapText and getLineCount treating the same EOLN character as the line break.
 * get0String and getBlanks reuse shared static buffers and are synchronized on the class, and
 * readString keeps one lazily created reader on standard input across calls. cleanWord drives
 * getWords, isSentenceCase and clean, all of which read the instance fields delimited and
 * delimiter.
 */
package com.cylanor.kjdk.app;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * KString - a touchpoint for string manipulation.
 */

public class KString {
	public static final String EMPTY = "";
	/**
	 * First character of the platform line separator, so on a "\r\n" platform it is '\r';
	 * getLineCount, getWidth, getRowArray and wrapText all treat this single character as the line
	 * break.
	 */
	public static final char EOLN = System.getProperty("line.separator").charAt(0);
	public static final String NEW_LINE = System.getProperty("line.separator");
	public static final String BLANK = "";
	public static final String NONE = "None";
	public static final String ALL = "ALL";
	public static final String SELECT = "Select";
	public static final String NEW = "New";
	public static final String SAVE = "Save";
	public static final String OPEN = "Open";
	public static final String PRINT = "Print";
	public static final String COPY = "Copy";
	public static final String CUT = "Cut";
	public static final String PASTE = "Paste";
	public static final String REPLICATE = "Replicate";
	public static final String DUPLICATE = "Duplicate";
	public static final String DELETE = "Delete";

	/**
	 * Null or blank input yields BLANK; otherwise the text is XML-escaped first and then spaces
	 * become underscores, so "a b&c" becomes "a_b&amp;c".
	 */
	public static String checkID(String str)
	{
		String result = null;
		if(KString.isEmpty(str))
		{
			result = KString.BLANK;
		}
		else
		{
			result = KString.checkString(str);
			result = KString.replaceAll(result, " ", "_");
		}
		return result;
	}

	/**
		Returns the class member convention name for the
		given name. Removes underscores and capitalizes the
		first letter of each part, lower-casing the rest.
	*/
	public static String getJavaName(String name, boolean lowerCaseStart)
	{
		String javaName = null;
		if(name != null)
		{
			// StringTokenizer drops empty tokens, so leading, trailing or doubled underscores
			// vanish and every token has at least one character for substring(0, 1); "FIRST__NAME"
			// gives "firstName" with lowerCaseStart and "FirstName" without, and a null name
			// returns null.
			StringTokenizer st = new StringTokenizer(name, "_");
			StringBuffer sb = new StringBuffer();
			int counter = 0;
			while(st.hasMoreTokens())
			{
				String temp = st.nextToken();
				if(counter == 0 && lowerCaseStart)
				{
					sb.append(temp.substring(0, 1).toLowerCase());
				}
				else
				{
					sb.append(temp.substring(0, 1).toUpperCase());
				}
				sb.append(temp.substring(1).toLowerCase());
				counter++;
			}
			javaName = sb.toString();
		}
		return javaName;
	}

	/**
	 * Null or whitespace-only input becomes BLANK, and everything else goes through
	 * specialReplace.
	 */
	public static String checkString(String str)
	{
		String result = null;
		if(KString.isEmpty(str))
		{
			result = KString.BLANK;
		}
		else
		{
			result = KString.specialReplace(str);
		}
		return result;
	}
	
	public static String convertByteArray(byte [] barray) throws Exception
	{
		// Decodes with the UTF-8 charset, for which "UTF8" is an accepted name; the declared
		// Exception covers the checked encoding exception.
		String theString = new String(barray, "UTF8");
		return theString;
	}
	

	/**
	 * Removes the span from the start of firstStr through the end of lastStr, both markers
	 * included, and returns the input unchanged if either marker is missing. Any occurrence above
	 * 1 moves to the next firstStr after the first, searching from one character past the first
	 * marker's end. Example: "a[x]b[y]c" with "[" and "]" gives "ab[y]c" for occurrence 1 and
	 * "a[x]bc" for occurrence 2.
	 */
	public static String deleteBetween(String str, String firstStr, String lastStr, int occurrence)
	{
		String result=str;
		int pos = str.indexOf(firstStr);
		if(pos>=0)
		{
			if(occurrence>1)
			{
				pos = str.indexOf(firstStr, pos+firstStr.length()+1);
			}

			if(pos>=0)
			{
				// lastStr is searched from the end of the chosen firstStr, so a closing marker
				// before it is ignored.
				int lastpos=str.indexOf(lastStr, pos+firstStr.length());
				if(lastpos>=0)
				{
					result = str.substring(0, pos)+str.substring(lastpos+lastStr.length());
				}
			}
		}
		return result;
	}

	/**
	 * The int and long overloads convert to decimal and delegate to the synchronized String
	 * version, so all zero padding shares buffer0.
	 */
	public static String get0String(int nbr, int length)
	{
		return get0String(String.valueOf(nbr), length);
	}

	public static String get0String(long nbr, int length)
	{
		return get0String(String.valueOf(nbr), length);
	}

	/**
	 * Scratch buffer reused by every get0String call; the synchronized method guards it, and
	 * toString returns a separate String before the next reset.
	 */
	static private StringBuffer buffer0 = new StringBuffer(50);
	/**
	 * Left-pads with '0' up to length and never truncates: ("42", 5) gives "00042", ("123456", 4)
	 * stays "123456", and null counts as empty, so (null, 3) gives "000".
	 */
	public static synchronized String get0String(String str, int length)
	{
		if(str == null)
			str = BLANK;
		buffer0.setLength(0);
		int zeros = length - str.length();
		while(zeros > 0)
		{
			buffer0.append("0");
			zeros--;
		}
		buffer0.append(str);
		return buffer0.toString();
	}


	/**
	 * Appends pad once per missing character, so length counts pad repetitions: ("ab", "-", 4)
	 * gives "ab--", while the pad "xy" gives "abxyxy". Null input becomes empty first.
	 */
	public static synchronized String rightPad(String str, String pad, int length)
	{
		if(str == null)
			str = BLANK;
		StringBuffer buffer = new StringBuffer(str);
		int zeros = length - str.length();
		while(zeros > 0)
		{
			buffer.append(pad);
			zeros--;
		}
		return buffer.toString();
	}

	static private StringBuffer bufferBlanks = new StringBuffer(80);
	/**
	 * Returns length spaces built in the shared bufferBlanks; zero or a negative length gives "".
	 */
	public static synchronized String getBlanks(int length)
	{
		bufferBlanks.setLength(0);
		while(length > 0)
		{
			bufferBlanks.append(" ");
			length--;
		}
		return bufferBlanks.toString();
	}

	/**
	 * Splits on '\n' only, so a "\r\n" line keeps its trailing '\r'; null gives null, and text
	 * without '\n' is returned whole.
	 */
	public static String getFirstLine(String str)
	{
		String firstLine = null;
		if(str != null)
		{
			int pos = str.indexOf("\n");
			if(pos<0)
			{
				firstLine = str;
			}
			else
			{
				firstLine = str.substring(0,pos);
			}
		}
		return firstLine;
	}

	/**
	 * Repeatedly cuts everything up to and including the separator, leaving the text after its
	 * last occurrence: "a.b.c" with "." gives "c", and text without the separator is returned
	 * unchanged.
	 */
	public static String getLastPart(String str, String separator)
	{
		int pos=0;
		do
		{
			pos = str.indexOf(separator);
			if(pos>=0)
			{
				str=str.substring(pos+separator.length());
			}
		}
		while(pos>=0);
		return str;
	}

	/**
	 * Counts EOLN characters and adds one, so "" gives 1, text with two breaks gives 3, and null
	 * gives 0.
	 */
	public static int getLineCount(String string) {
		int rows = 0;

		if (string != null) {
			int size = string.length();

			for (int index = 0; index < size; index++) {
				char ch = string.charAt(index);

				if (ch == EOLN) {
					rows++;
				}
			}
			rows++;
		}
		return rows;
	}

	/**
	 * Wraps first, then cuts the wrapped text at each EOLN; the loop fills the first rows-1
	 * entries, and the text after the last break fills the final one. With '\n' as EOLN, "ab cd"
	 * at 2 columns wraps to "ab\ncd" and yields {"ab", "cd"}.
	 */
	public static String[] getRowArray(String string, int columns) {
		String wrappedString = wrapText(string, columns);
		int rows = getLineCount(wrappedString);
		String[] rowArray = new String[rows];

		int index = -1;
		int lastIndex = -1;

		for (int row = 0; row < rows - 1; row++) {
			index = wrappedString.indexOf(EOLN, lastIndex + 1);

			if (index >= 0) {
				rowArray[row] = wrappedString.substring(lastIndex + 1, index);
				lastIndex = index;
			}
		}
		rowArray[rows - 1] = wrappedString.substring(lastIndex + 1);

		return rowArray;
	}

	/**
	 * Longest run of characters between EOLN breaks, with the last line checked after the loop:
	 * "abc\nde" gives 3, and null gives 0.
	 */
	public static int getWidth(String string) {
		int maxLength = 0;
		int currentLine = 0;

		if (string != null) {
			int size = string.length();

			for (int index = 0; index < size; index++) {
				char ch = string.charAt(index);

				if (ch == EOLN) {
					maxLength = Math.max(currentLine, maxLength);
					currentLine = 0;

				} else {
					currentLine++;
				}
			}
			maxLength = Math.max(currentLine, maxLength);
		}
		return maxLength;
	}
	
	public static String getYN(boolean flag)
	{
		String yn = BLANK;
		if(flag)
		{
			yn = "Yes";
		}
		else
		{
			yn = "No";
		}
		return yn;
	}

	/**
	 * Looks only at the first character after upper-casing and trimming: "yes" and " n" map to
	 * "Yes" and "No", while any other start such as "x", and null or blank input, give null.
	 */
	public static String getYN(String value)
	{
		String yn = null;
		if(!KString.isEmpty(value))
		{ 
			value = value.toUpperCase().trim();
			if(value.startsWith("Y"))
			{
				yn = "Yes";
			}
			else if(value.startsWith("N"))
			{
				yn = "No";
			}
		}
		return yn;
	}

	/**
	 * Inserts before the first match of findStr, or appends when there is none: ("ab.c", ".", "X")
	 * gives "abX.c", and ("abc", ".", "X") gives "abcX".
	 */
	public static String insertBefore(String str, String findStr, String insertStr)
	{
		String result = null;
		int pos = str.indexOf(findStr);
		if(pos<0)
		{
			result = str+insertStr;
		}
		else
		{
			result = str.substring(0,pos)+insertStr+str.substring(pos);
		}
		return result;
	}

	/**
	 * Null or whitespace-only input gives true, so the result equals isEmpty for every input, and
	 * isValid is its negation.
	 */
	public static boolean isBlank(String str)
	{
		boolean isBlank = true;
		if(str!=null)
		{
			str=str.trim();
			isBlank = isEmpty(str);
		}
		return isBlank;
	}
	
	/**
	 * True when the whole text parses as an int: "12" and "-3" pass, while "1.5", " 12" and values
	 * beyond the int range fail, because parseInt does no trimming even though isEmpty does.
	 * Failures are logged and reported as false.
	 */
	public static boolean isDigit(String number)
	{
		boolean digit = false;
		if(!isEmpty(number))
		{
			try
			{
				Integer.parseInt(number);
				digit = true;		
			}
			catch(NumberFormatException ne)
			{
				Logger.log("Number Format Exception occured : "+ne.getMessage());
			}
				
		}
		return digit;
	}

	public static boolean isEmpty(String str)
	{
		boolean isEmpty = true;
		if(str!=null && str.trim().length()!=0)
		{
			isEmpty = false;
		}
		return isEmpty;
	}

	public static boolean isValid(String str)
	{
		boolean isValid = false;
		if(str!=null && str.trim().length()>0)
		{
			isValid = true;
		}
		return isValid;
	}

	/**
	 * One reader on System.in is shared by all readString calls, so input it has already buffered
	 * ahead is still returned by later calls.
	 */
	static private BufferedReader stdin = null;
	public static String readString()
	{
		String line = null;
                try
                {

                    if (stdin == null)
                        stdin = new BufferedReader(new InputStreamReader(System.in));
                    // readLine returns null at end of input; an IOException is logged and also
                    // gives null.
                    line = stdin.readLine();

                }
                catch(IOException e)
                {

                    Logger.log("IO Exception occured: "+e.getMessage());

                }
		return line;
	}

	/**
	 * Each line is appended with "\n", so "\r\n" endings are normalised and a non-empty result
	 * always ends with "\n"; decoding uses the platform default charset. A missing file or read
	 * error is logged and returns null rather than partial text.
	 */
	public static String readFile(String filespec)
	{
		StringBuffer buffer = new StringBuffer(32068);
		String inString = null;

		try
		{
			FileInputStream is = new FileInputStream(filespec);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));

			try
			{
				for (String line = in.readLine(); line != null; line = in.readLine())
				{
					buffer.append(line).append("\n");
				}

				inString = buffer.toString();

			}
			catch (IOException ex)
			{
				Logger.log("Exception occured: "+ex.getMessage());
			}
			finally
			{
				// Closing the reader also closes the FileInputStream beneath it, and the finally
				// block runs even when reading fails.
				in.close();
			}
		}
		catch (Exception ex)
		{
			Logger.log("Exception occured: "+ex.getMessage());
		}
		return inString;
	}

	/**
	 * Applies the keys in the Hashtable's iteration order, which is unspecified, and replaces only
	 * the first occurrence of each key, so text produced by one replacement can be matched by a
	 * later key. Keys and values are cast to String, and each step is logged with its running
	 * count.
	 */
	public static String replaceBatch(String str, Hashtable batch)
	{
		Iterator itr = batch.keySet().iterator();
		String result = str;
		int count=0;
		while(itr.hasNext())
		{
			count++;
			String findStr = (String)itr.next();
			String replaceStr = (String)batch.get(findStr);
			result = replace(result, findStr, replaceStr);
			Logger.log("["+findStr+" => "+replaceStr+"]\n"+count+". "+result);
		}
		return result;
	}

	/**
	 * Replaces only the first occurrence: ("a-b-c", "-", "+") gives "a+b-c"; null returns null,
	 * and a missing findStr leaves the text as it is.
	 */
	public static String replace(String str, String findStr, String replaceStr)
	{
		String result=str;
		if(result!=null)
		{
			int pos = result.indexOf(findStr);
			if(pos>=0)
			{
				result = result.substring(0,pos)+replaceStr+result.substring(pos+findStr.length());
			}
		}
		return result;
	}

	public static String replaceAll(String str, String findStr, String replaceStr)
	{
		String result=str;
		if(result!=null)
		{
			int pos = result.indexOf(findStr);
			while(pos>=0)
			{
				result = result.substring(0,pos)+replaceStr+result.substring(pos+findStr.length());
				// continue after the inserted text so a replacement containing findStr is not matched again
				pos=result.indexOf(findStr, pos+replaceStr.length());
			}
		}
		return result;
	}
	
	// Currently returns the string unchanged.
	public static String replaceTag(String str, String tag, String value)
	{
		if(str.indexOf(tag)<0)	
		{
		}
		return str;
	}
	
	/**
	 * Truncates or pads with spaces to exactly newLength: ("abcdef", 3) gives "abc", and ("ab", 4)
	 * gives "ab  ".
	 */
	public static String setLength(String str, int newLength)
	{
		int len = str.length();
		int blankLen = newLength-len;
		if(blankLen<0)
		{
			str=str.substring(0, newLength);
		}
		else
		{
			char [] blanks = new char[blankLen];
			for(int i=0;i<blanks.length;i++)
			{
				blanks[i]=' ';
			}
			String blank = new String(blanks);
			str+=blank;
		}
		return str;
	}
	
	/**
	 * Uses commons-lang escapeXml to turn XML markup characters such as & and < into entities;
	 * null, empty and whitespace-only values are returned unchanged.
	 */
	public static String specialReplace(String value)
	{
		if(!KString.isEmpty(value))
		{
			value = StringEscapeUtils.escapeXml(value);
		}
		return value;
	}		
	
	/**
	 * Turns entity-escaped text back into characters and doubles each single quote for a SQL
	 * string literal; null or blank gives BLANK. Example: "O&apos;Brien &lt;x&gt;" becomes
	 * "O''Brien <x>".
	 */
	public static String sqlReplace(String value)
	{
		String result = value;
		if(!KString.isEmpty(result))
		{
			if(result.indexOf("&quot;")!=-1)
			{
				result = KString.replaceAll(value, "&quot;", "\"");
			}
			if(result.indexOf("&#034;")!=-1)
			{
				result = KString.replaceAll(result, "&#034;", "\"");
			}
			if(result.indexOf("&apos;")!=-1)
			{
				result = KString.replaceAll(result, "&apos;", "'");
			}
			// The two passes turn every ' into &apos; and then every &apos; into '', so each quote
			// ends up doubled, including those decoded just above.
			if(result.indexOf("'")!=-1)
			{
				result = KString.replaceAll(result, "'", "&apos;");
				result = KString.replaceAll(result, "&apos;", "''");
			}

			if(result.indexOf("&lt;")!=-1)
			{
				result = KString.replaceAll(result, "&lt;", "<");
			}
			if(result.indexOf("&gt;")!=-1)
			{
				result = KString.replaceAll(result, "&gt;", ">");
			}

			if(result.indexOf("&quot;")!=-1)
			{
				result = KString.replaceAll(result, "&quot;", "\"");
				result = KString.replaceAll(result, "\"", "\\\"");
			}
			
		}
		else
		{
			result = KString.BLANK;
		}
		return result;
	}

	/**
	 * Calls hashCode only to raise a NullPointerException when object is null, which is logged and
	 * rethrown wrapped in KException; a non-null object returns normally.
	 */
	public static void isNull(Object object) throws KException
	{
		try
		{
			object.hashCode();
		}
		catch(NullPointerException ex)
		{
			Logger.log("Null pointer Exception occured: "+ex.getMessage());
			throw new KException(ex);
		}
	}

	/**
	 * Dereferences each element in turn, so a null element or a null array surfaces as a plain
	 * NullPointerException rather than a KException; an empty array does nothing.
	 */
	public static void isNull(Object[] objectList) throws KException
	{
		if(objectList.length>0)
		{
			for(int i=0;i<objectList.length;i++)
			{
				objectList[i].hashCode();
			}
		}
	}
		/**
		 * Captures the full printStackTrace output in memory and converts it with the platform
		 * default charset.
		 */
		public static String toString(Throwable t) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteStream);
			t.printStackTrace(printStream);
			return byteStream.toString();
		}

			/**
			 * Joins lines with no separator, so line breaks are dropped; the stream is left open
			 * for the caller, and a read error is logged and yields null.
			 */
			public static String toString(InputStream is, int maxLength) {
				StringBuffer buffer = new StringBuffer(9068);
				String inString = null;

				try
				{
					BufferedReader in =
							new BufferedReader(new InputStreamReader(is));

					try {
						for (String line = in.readLine(); line != null;
								 line = in.readLine())
								 buffer.append(line);

						inString = buffer.toString();
					}
					catch (IOException ex)
					{
						Logger.log("KUtils:toString(InputStream)-IOException" +
											ex.toString());
					}
				}
				catch (Exception ex)
				{
					Logger.log("Could not create BufferedReader"+ ex.toString());
				}
				return inString;
			}

			/**
			 * Concatenates the decimal values of the bytes.
			 */
			public static String valueOf(byte[] barray) throws Exception
			{
				// Byte values are signed and written without separators, so {1, -2, 30} gives
				// "1-230".
				String arrayString = BLANK;
				for(int i=0; i<barray.length; i++)
				  arrayString += barray[i];
				return arrayString;
			}
	
	

		/**
		 * Rewraps in place: breaks are made by turning the last whitespace seen on the current
		 * line into EOLN, never by inserting characters, so the length stays the same and a word
		 * longer than columns stays on one overlong line. Zero or negative columns fall back to
		 * 132. Example: "Today is the day for all good men" at 8 columns becomes "Today is", "the
		 * day", "for all", "good men".
		 */
		public static String wrapText(String string, int columns) {
			StringBuffer buffer = new StringBuffer(string);
			int rows = 0;
			int column = 0;
			int index = -1;
			int lastSpace = -1;
			int size = string.length();

			if (columns <= 0) {
				columns = 132;
			}

			for (index = 0; index < size; index++) {
				char ch = buffer.charAt(index);

				// A '\r' directly followed by EOLN becomes a space, and a lone '\r' becomes EOLN,
				// so both forms count as a single break.
				if (ch == '\r') {
					if (index + 1 < size && buffer.charAt(index + 1) == EOLN) {
						buffer.setCharAt(index, ' ');
					} else {
						ch = EOLN;
						buffer.setCharAt(index, EOLN);
					}
				}

				column++;

				if (ch == EOLN) {
					rows++;
					column = 0;
					lastSpace = -1;

				} else {
					if (Character.isWhitespace(ch)) {
						lastSpace = index;
					}

					// On overflow, column restarts at the count of characters after the break: in
					// the example, reaching 'f' at index 17 with the last space at 16 leaves
					// column 1. lastSpace must be above 0, so whitespace at index 0 is never used
					// as a break.
					if (column > columns) {
						if (lastSpace > 0) {
							buffer.setCharAt(lastSpace, EOLN);
							rows++;
							column = index - lastSpace;
							lastSpace = -1;
						}
					}
				}
			}
			return buffer.toString();
		}

	/**
	 * Replaces XML and path punctuation with word-safe tokens, handling & first; no token contains
	 * the characters handled after it, so each loop ends after one replaceAll. Example: "a<b c"
	 * becomes "a_LT_b_c", and "&lt;" becomes "_AND_lt_SC_".
	 */
	public static String xmlToWordReplace(String value)
	{
		if(!KString.isEmpty(value))
		{
			while(value.indexOf("&")!=-1)
			{
				value = KString.replaceAll(value, "&", "_AND_");
			}
			while(value.indexOf("<")!=-1)
			{
				value = KString.replaceAll(value, "<", "_LT_");
			}		
			while(value.indexOf(">")!=-1)
			{
				value = KString.replaceAll(value, ">", "_GT_");
			}
			while(value.indexOf("\"")!=-1)
			{
				value = KString.replaceAll(value, "\"", "_QUOT_");
			}
			while(value.indexOf("'")!=-1)
			{
				value = KString.replaceAll(value, "'", "_APOS_");
			}
			while(value.indexOf(" ")!=-1) {
				value = KString.replaceAll(value, " ", "_");
			}
			while(value.indexOf("/")!=-1) {
				value = KString.replaceAll(value, "/", "_FSLASH_");
			}
			while(value.indexOf(";")!=-1) {
				value = KString.replaceAll(value, ";", "_SC_");
			}
			while(value.indexOf(":")!=-1) {
				value = KString.replaceAll(value, ":", "_C_");
			}
		}
		return value;
	}

	/**
	 * Runs wrapText on sample strings and discards the results, so it checks only that wrapping
	 * completes without throwing.
	 */
	public void test() {
		String title = "Today is the day for all good men";
		wrapText(title, 8);
		wrapText(title, 18);
		title = "Today\nis\nthe day for all good men";
		wrapText(title, 12);
	}
	
	/**
	 * Case-insensitive word-level diff. If one side is null or blank, the other is the single
	 * difference; two blank sides or equal texts give an empty Vector. Otherwise both texts are
	 * consumed from the front: "the red car" against "the blue car" strips "the", resynchronises
	 * on "car" and returns ["red", "blue"].
	 */
	public static Vector compareStrings(String string1, String string2)
	{
		Logger.log("Diff 1. "+string1);
		Logger.log("Diff 2. "+string2);
		Vector difference = new Vector();
		if(KString.isEmpty(string1) || KString.isEmpty(string2))
		{
			if(!KString.isEmpty(string1) || !KString.isEmpty(string2))
			{
				if(KString.isEmpty(string1))
				{
					difference.add(string2);
				}
				if(KString.isEmpty(string2))
				{
					difference.add(string1);
				}
			}
		}
		else
		{	
			string1=string1.trim();
			string2=string2.trim();
			if(!string1.equalsIgnoreCase(string2))
			{
				int endCounter =0;
				while(!(string1.length()<=0 && string2.length()<=0))
				{
					String token=null;
					String token2=null;
					boolean same=true;
					if(same)
					{
						if(string1.length()!=0 && string2.length()!=0)
						{
							StringTokenizer st = new StringTokenizer(string1, " ");
							StringTokenizer st2 = new StringTokenizer(string2, " ");
							String match1=null;
							String match2=null;
							if(st.hasMoreTokens())
							{
								match1=st.nextToken();
							}
							if(st2.hasMoreTokens())
							{
								match2=st2.nextToken();
							}
							// When the leading tokens agree, both strings drop everything through
							// that token, and the loop compares the next pair.
							if(match1.equalsIgnoreCase(match2))
							{
								string1 = string1.substring(string1.indexOf(match1) + match1.length());
								string2 = string2.substring(string2.indexOf(match2) + match2.length());
							}
							else
							{
								same= false;
							}
						}
						else if(string1.length()==0)
						{
							difference.add(string2);
							string2=KString.BLANK;
						}
						else if(string2.length()==0)
						{
							difference.add(string1);
							string1=KString.BLANK;
						}
					}					
					if(!same)
					{
						boolean match =false;
						// On a mismatch, each token of string1 in order is looked up among all
						// tokens of string2; the first common token is where both sides
						// resynchronise.
						StringTokenizer st = new StringTokenizer(string1, " ");
						while(st.hasMoreTokens() && !match)
						{
							token=st.nextToken();
							StringTokenizer st2 = new StringTokenizer(string2, " ");
							while(st2.hasMoreTokens() && !match)
							{
								token2 = st2.nextToken();
								if(token.equalsIgnoreCase(token2))
								{
									match=true;
									endCounter=0;
								}
							}
						}
						if(match)
						{
							// Padding with spaces makes the search match whole tokens, even at
							// either end, and shifts positions by one, so the index found equals
							// the token's start in the unpadded string; for "the red car" against
							// "the blue car" the remainders " red car" and " blue car" give 5 and
							// 6.
							int index1=(" "+string1+" ").indexOf(" "+token+" ");
							int index2=(" "+string2+" ").indexOf(" "+token2+" ");
							if(index1>0)
							{
								String word1 = string1.substring(0,index1);
								word1=word1.trim();
								if(!KString.isEmpty(word1))
								{
									difference.add(word1);
								}
							}
							if(index2>0)
							{
								String word2 = string2.substring(0,index2);
								word2=word2.trim();
								if(!KString.isEmpty(word2))
								{
									difference.add(word2);
								}
							}
							string1=string1.substring(index1);
							string2=string2.substring(index2);
						}
						else
						{
							endCounter++;
						}
					}
					// endCounter counts rounds that find no common token and is reset by a match;
					// on the second such round both remainders are recorded whole and cleared,
					// which ends the loop.
					if(endCounter==2)
					{
						string1=string1.trim();
						string2=string2.trim();
						difference.add(string1);
						difference.add(string2);
						string1=KString.BLANK;
						string2=KString.BLANK;
					}
				}
			}
		}// end not empty if
		return difference;
	}

	/**
	 * Splits text with getWords and passes each word through clean; with delimited set, the words
	 * come out lower-cased and each is followed by a space, so "FirstName" gives "first name "
	 * with a trailing space.
	 */
	public String cleanWord(String text)
	{
		String word = text;
		StringBuffer clean = new StringBuffer();
		String [] words = getWords(word);
		if(words!=null)
		{
			for(int i=0;i<words.length;i++)
			{
				clean.append(clean(words[i]));
				if(delimited)
				{
					clean.append(" ");
				}
			}
		}
		return clean.toString();
	}

	
	/**
	 * delimited sets both the first-letter case in clean and whether cleanWord appends a space
	 * after each word.
	 */
	boolean delimited = true;
	/**
	 * Extra separator recognised by isSentenceCase and getWords besides space, underscore and
	 * hyphen; the default space adds nothing new.
	 */
	char delimiter = ' ';
	/**
	 * Lower-cases every character, but when delimited is false the first is upper-cased instead,
	 * so "Name" becomes "name" or "Name".
	 */
	private String clean(String str)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<str.length();i++)
		{
			String letter=new Character(str.charAt(i)).toString();
			if(i==0)
			{
				if(delimited)
				{
					sb.append(letter.toLowerCase());
				}
				else
				{
					sb.append(letter.toUpperCase());
				}
			}
			else
			{
				sb.append(letter.toLowerCase());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Decides whether word needs splitting. A character counts as upper when it equals its
	 * upper-case form, so digits and punctuation count too. Mixed case splits unless the one upper
	 * character is the first, and any space, underscore, hyphen or the configured delimiter forces
	 * a split: "Name" gives false, while "firstName", "abc1" and "a_b" give true.
	 */
	private boolean isSentenceCase(String word)
	{
		boolean expected=false;
		int upperCount=0;
		int lowerCount=0;
		int delimiterCount=0;
		String upperCase = word.toUpperCase();
		boolean upperStart = Character.isUpperCase(word.charAt(0));
		for(int i=0;i<word.length();i++)
		{
			char orig=word.charAt(i);
			char compare=upperCase.charAt(i);
			if(compare==orig)
			{
				upperCount++;
			}
			else
			{
				lowerCount++;
			}
			if(orig==' ' || orig=='_' || orig=='-')
			{
				delimiterCount++;
			}
			if(delimiter!=' ' && orig==delimiter)
			{
				delimiterCount++;
			}
		}
		if(upperCount>0 && lowerCount>0)
		{
			if(upperCount==1 && upperStart)
			{
				expected=false;
			}
			else
			{ 
				expected=true;
			}
		}
	    if((lowerCount>0 || upperCount>0) && delimiterCount>0)
	    {
	    	expected=true;
	    }
		return expected;
	}

	/**
	 * Builds a comma-separated form and tokenises it: after the first position, an upper-case
	 * non-separator character starts a new word unless a comma is already pending, and each
	 * separator becomes a comma. StringTokenizer drops the empty pieces that doubled separators
	 * leave, so "my_Name" gives {"my", "Name"}. A word that needs no split comes back as a
	 * one-element array.
	 */
	private String[] getWords(String word)
	{
		Logger.log("Reviewing: "+word);
		String[] words=null;
		if(isSentenceCase(word))
		{
			StringBuffer buffer = new StringBuffer();
			String upperCaseWord = word.toUpperCase();
			for(int i=0;i<word.length();i++)
			{
				char letter = word.charAt(i);
				char upperCase = upperCaseWord.charAt(i);
				if(i>0)
				{
					if(letter==upperCase && "_- ".indexOf(letter)<0 && letter!=delimiter)
					{
						if(buffer.toString().endsWith(","))
						{
							buffer.append(letter);
						}
						else
						{ 
							buffer.append(","+letter);
						}
					}
					else if(letter==' ' || letter=='_' || letter=='-')
					{
						buffer.append(",");
					}
					else if(delimiter!=' ' && letter==delimiter)
					{
						buffer.append(",");
					}
					else
					{
						buffer.append(""+letter);
	
					}
				}
				else
				{
					buffer.append(""+letter);
				}
			}
			StringTokenizer st = new StringTokenizer(buffer.toString(),",");
			int tokens=st.countTokens();
			words= new String[tokens];
			int counter=0;
			while(st.hasMoreTokens())
			{
				words[counter]=st.nextToken();
				counter++;
			}
		}
		else
		{
			words = new String[1];
			words[0]=word;
		}
		return words;
	}
}
