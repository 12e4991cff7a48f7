/*
 * Renders a titled menu box as a two-row HTML table. Its body is either a string given to
 * setContents or the lines collected through addContent, which toHTML joins only when no contents
 * string has been set yet.
 */
package com.cylanor.kjdk.html;

import java.util.Vector;

public class KHMenu
{
	String contents;

	String title;

	Vector contentVector = new Vector();

	public String getContents()
	{
		return contents;
	}

	public String getTitle()
	{
		return title;
	}

	public void addContent(String text)
	{
		contentVector.add(text);
	}

	/**
	 * @param contents The contents to set.
	 */
	public void setContents(String contents)
	{
		this.contents = contents;
	}

	/**
	 * Each element is followed by "<BR>\n"; ["Home", "Help"] gives "Home<BR>\nHelp<BR>\n", and a
	 * null Vector gives an empty string.
	 */
	public void setContents(Vector contents)
	{
		if (contents != null)
		{
			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < contents.size(); i++)
			{
				buffer.append(contents.elementAt(i) + "<BR>\n");
			}

			this.contents = buffer.toString();
		}
		else
		{
			this.contents = "";
		}
	}

	/**
	 * @param title The title to set.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Builds the menu table; contents fall back to the added content lines when unset.
	 */
	public String toHTML()
	{
		
		// The joined lines are stored in contents, so lines added after the first toHTML call no
		// longer appear.
		if (getContents() == null)
		{
			setContents(contentVector);
		}

		StringBuffer html = new StringBuffer();
		html.append("<TABLE width=\"100%\" bgcolor=\"black\" cellspacing=\"1\" cellpadding=\"0\">\n");
		html.append("<TR><TD bgcolor=\"#00406d\">\n");
		html.append("<font face=\"Verdana,Arial,Helvetica\" color=\"white\">\n");
		html.append("<b>" + getTitle() + "</b></font>\n");
		html.append("</TD></TR>\n");
		html.append("<TR><TD bgcolor=\"#b4c3d4\" align=\"left\">\n");
		html.append(getContents());
		html.append("</TD></TR>\n");
		html.append("</TABLE>\n");
		
		return html.toString();
	}

}
