package com.cylanor.kjdk.html;

/**
 * HTML Frame that is used to display the default content.
 *
 */
public class KHFrame
{
	public String header;

	public String menu;

	public String body;

	public boolean isEnableMenu()
	{
		return enableMenu;
	}

	public void setEnableMenu(boolean enableMenu)
	{
		this.enableMenu = enableMenu;
	}

	public boolean isFixedWidth()
	{
		return fixedWidth;
	}

	public void setFixedWidth(boolean fixedWidth)
	{
		this.fixedWidth = fixedWidth;
	}

	public boolean fixedWidth = true;

	public boolean enableMenu = true;

	public String getBody()
	{
		return body;
	}

	public String getHeader()
	{
		return header;
	}

	/**
	 * @return Returns the menu.
	 */
	public String getMenu()
	{
		return menu;
	}

	/**
	 * @param body The body to set.
	 */
	public void setBody(String body)
	{
		this.body = body;
	}

	/**
	 * @param header The header to set.
	 */
	public void setHeader(String header)
	{
		this.header = header;
	}

	/**
	 * @param menu The menu to set.
	 */
	public void setMenu(String menu)
	{
		this.menu = menu;
	}

	/**
	 * Main method that aggregates the information into an html representation.
	 * @return String The html representation of the frame.
	 */
	public String toHTML()
	{

		StringBuffer html = new StringBuffer();

		html.append("<HTML>\n");
		html.append("<head>\n");
		html.append("<title>Partner Portal</title>\n");
		html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"/rdts/styleSheet.css\" />\n");
		html.append("<script src=\"/rdts/script.js\" type=\"text/javascript\"></script>\n");
		html.append("</head>\n");
		html.append("<BODY>\n");

		if (fixedWidth)
		{
			html.append("<TABLE BORDER=\"0\" WIDTH=\"100%\">\n");
		}
		else
		{
			html.append("<TABLE BORDER=\"0\">\n");
		}

		html.append("<TR>\n");

		html.append("<!-- CTSU Header -->\n");

		if (isEnableMenu())
		{
			html.append("<TD COLSPAN=\"2\">\n");
		}
		else
		{
			html.append("<TD>\n");
		}

		html.append(getHeader());
		html.append("</TD>\n");

		html.append("<!-- End CTSU Header -->\n");

		html.append("</TR>\n");

		html.append("<TR>\n");

		html.append("  <!-- submenu begins -->\n");

		if (isEnableMenu())
		{
			html.append("<td width=\"190\" valign=\"top\" class=\"subMenu\">\n");
			html.append(getMenu());
			html.append("</td>\n");
		}

		html.append("  <!-- submenu ends -->\n");

		html.append("\n<!-- main content begins -->\n");
		html.append("<td width=\"100%\" valign=\"top\" align=\"left\">\n");
		html.append(getBody());
		html.append("</TD>\n");
		html.append("\n<!-- main content ends -->\n");

		html.append("</TR>\n");

		html.append("</TABLE>\n");
		html.append("</BODY>\n");

		html.append("\n<!-- End HTML -->\n");

		html.append("</HTML>\n");

		return html.toString();
	}
}
