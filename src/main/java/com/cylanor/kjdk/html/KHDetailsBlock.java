package com.cylanor.kjdk.html;

import com.cylanor.kjdk.app.KString;

import java.util.Hashtable;
import java.util.Iterator;

public class KHDetailsBlock
{
	
	public String delimeter = "\n";

	public String header = null;

	public String subHeader = null;

	public Hashtable data = new Hashtable();

	public boolean sort = false;

	public int colspan = 1;

	/**
	 * Return the data hashtable.
	 * key is the first column values
	 * value is the detail text
	 */
	public Hashtable getData()
	{
		return data;
	}

	public void addData(String id, String info)
	{
		data.put(id, info);
	}

	public String getHeader()
	{
		return header;
	}

	/**
	 * @param header The header to set.
	 */
	public void setHeader(String header)
	{
		this.header = header;
	}
	
	public void addDetail(String label, String text)
	{
		data.put(label, text);
	}

	/**
	 * @return Returns the colspan.
	 */
	public int getColspan()
	{
		return colspan;
	}

	/**
	 * @param colspan The colspan to set.
	 */
	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	/**
	 * @return Returns the subHeader, or the header if none is set.
	 */
	public String getSubHeader()
	{

		if (KString.isEmpty(subHeader))
		{
			subHeader = getHeader();
		}

		return subHeader;
	}

	/**
	 * @param dataHeader The subHeader to set.
	 */
	public void setSubHeader(String dataHeader)
	{
		this.subHeader = dataHeader;
	}

	/**
	 * @return Returns the sort.
	 */
	public boolean isSort()
	{
		return sort;
	}

	/**
	 * @param sort The sort to set.
	 */
	public void setSort(boolean sort)
	{
		this.sort = sort;
	}

	public String toHTML()
	{
		StringBuffer html = new StringBuffer();

		html.append("  <table summary=\"\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">  ");
		
		html.append("  <tr>");
		html.append("  <td class=\"dataTablePrimaryLabel\" height=\"20\">" + getHeader() + "</td>");
		html.append("  </tr>");
		html.append("  <!-- secondary label begins -->");
		html.append("  <tr>");
		html.append("  <td class=\"dataTableSecondaryLabel\" height=\"20\" colspan=\"" + getColspan() + "\">" + getSubHeader() + "</td>");
		html.append("  </tr>");
		html.append("  <!-- secondary label ends -->");
		html.append("  <tr>");
		html.append("  <td>");
		html.append("  <table summary=\"Enter summary of data here\" cellpadding=\"3\" cellspacing=\"0\" border=\"0\" class=\"dataTable\" width=\"100%\">");
		
		
		Hashtable table = getData();
		Iterator list = table.keySet().iterator();
		boolean toggle = true;
		while (list.hasNext())
		{
			String id = (String) list.next();
			if (toggle)
				html.append("  <tr class=\"dataRowLight\">" + delimeter);
			else
				html.append("  <tr class=\"dataRowDark\">" + delimeter);

			String values = (String) table.get(id);

			html.append("  <th class=\"dataCellText\" scope=\"row\">" + id + "</th>" + delimeter);
			html.append("  <td class=\"dataCellText\">" + values + "</td>" + delimeter);
			html.append("  </tr>" + delimeter);
			toggle = !toggle;
		}

		html.append("  </table>");
		html.append("  </td>");
		html.append("  </tr>");
		html.append("  </table>");

		return html.toString();
	}

}
