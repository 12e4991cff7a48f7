package com.cylanor.kjdk.html;

import java.util.Vector;

/**
 * Builds an HTML table from rows whose cells are already joined by "</TD><TD>".
 */
public class KHTable
{
	private boolean colorRows = false;

	private Vector table = new Vector();

	/**
	 * Colored rows alternate between the light and dark row classes.
	 */
	public void setColorRows(boolean colorRows)
	{
		this.colorRows = colorRows;
	}

	public void setTable(Vector table)
	{
		this.table = table;
	}

	public String toHTML()
	{
		StringBuffer html = new StringBuffer();
		html.append("<TABLE BORDER=\"0\" cellpadding=\"3\" cellspacing=\"0\" class=\"dataTable\">\n");

		boolean toggle = true;
		for (int i = 0; i < table.size(); i++)
		{
			if (!colorRows)
				html.append("<TR>");
			else if (toggle)
				html.append("<TR class=\"dataRowLight\">");
			else
				html.append("<TR class=\"dataRowDark\">");

			html.append("<TD>" + table.elementAt(i) + "</TD></TR>\n");
			toggle = !toggle;
		}

		html.append("</TABLE>\n");
		return html.toString();
	}
}
