package com.cylanor.kjdk.html;

import com.cylanor.kjdk.app.KString;

/**
 * Markup helpers for the cells of a form: labels, text inputs and buttons.
 */
public class KHTools
{
	/**
	 * Escapes the text for HTML, so a name or value shows as written.
	 */
	public static String formatString(String text)
	{
		return KString.specialReplace(text);
	}

	public static String addInput(String name)
	{
		return addInput(name, "");
	}

	public static String addInput(String name, Object value)
	{
		return "<INPUT TYPE=\"TEXT\" NAME=\"" + formatString(name) + "\" VALUE=\"" + formatString(String.valueOf(value)) + "\">";
	}

	public static String addButton(String label)
	{
		return "<INPUT TYPE=\"SUBMIT\" VALUE=\"" + formatString(label) + "\">";
	}
}
