/*
 * Builds an HTML data-table block: a labelled title row, a paging row with Previous and Next
 * links, then one table row per entry of the data hashtable. Callers fill data with addData, add
 * paging URLs with addRecords, choose the current page with elementAt, and then call toHTML, which
 * reads all of this state. The table key becomes the first cell and each String[] element becomes
 * a further cell, in Hashtable iteration order. The sort flag is stored but not read by toHTML.
 */
package com.cylanor.kjdk.html;

import com.cylanor.kjdk.app.KString;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class KHDataBlock
{
	/**
	 * Appended after every line of markup that toHTML emits.
	 */
	public String delimeter = "\n";

	public String header = null;

	public String subHeader = null;

	public Vector records = new Vector();

	public Hashtable data = new Hashtable();

	public boolean sort = false;

	public int colspan = 1;

	
	/**
	 * Index into records of the current page: toHTML builds the Previous link from this index and
	 * the Next link from this index plus one.
	 */
	private int elementAt = 0;

	// This is set to default
	// show table with 100%
	private boolean width = true;

	private int recordSize()
	{
		return records.size();
	}

	/**
	 *Set the current element count
	 */
	public void elementAt(int i)
	{
		elementAt = i;
	}

	/**
	 * Return the data hashtable.
	 * 
	 * key is the first column values
	 * 
	 * value is the String []
	 */
	public Hashtable getData()
	{
		return data;
	}

	public void addData(String id, String info[])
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

	public void addRecords(int start, int end)
	{
		// For example, addRecords(0, 25) stores "?start=0&end=25".
		records.add("?start=" + start + "&end=" + end);
	}

	public void addRecords(String record)
	{
		// Only the first record is tagged previous; every later one is tagged next. Calling
		// addRecords("list.jsp") twice stores "list.jsp?status=previous" and then
		// "list.jsp?status=next".
		if (records.size() == 0)
			records.add(record + "?status=previous");
		else
			records.add(record + "?status=next");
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
	 * @return Returns the dataHeader.
	 */
	public String getDataHeader()
	{

		// The fallback value is stored in subHeader, so a header set later is not picked up while
		// subHeader keeps the copied value.
		if (KString.isEmpty(subHeader))
		{ 
			subHeader = getHeader();
		}

		return subHeader;
	}

	/**
	 * @param dataHeader The dataHeader to set.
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

	public boolean isWidth()
	{
		return width;
	}

	public void setWidth(boolean width)
	{
		this.width = width;
	}
	
	public String toHTML()
	{
	    StringBuffer html = new StringBuffer();
		 
	    // When width is true, the outer table is given width 100%; otherwise the browser sizes it.
	    if(width)
		{
		    html.append("  <table summary=\"\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">"
				    + delimeter);
		}
	    else 
		{
		    html.append("  <table summary=\"\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" + delimeter);
		}
	    
	     html.append("  <tr>" + delimeter);
	     html.append("  <td class=\"dataTablePrimaryLabel\" height=\"20\">" + getHeader() + "</td>" + delimeter);
	     html.append("  </tr>" + delimeter);
	     html.append("  " + delimeter);
	     html.append("  <!-- paging begins -->" + delimeter);
	     html.append("  <tr>" + delimeter);
	     html.append("  <td align=\"right\" class=\"dataPagingSection\" height=\"20\">" + delimeter);
	     html.append("  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" + delimeter);
	     
	     String previousLink = "#";
	     // Previous points at the record at elementAt itself. With records [a, b, c] and elementAt
	     // 1, Previous is "b&elementAt=1" and Next is "c&elementAt=2"; at elementAt 2, Next stays
	     // "#". If records is non-empty and elementAt is outside its range, Vector.elementAt
	     // throws.
	     if (records.size() > 0)
			 {
			     previousLink = records.elementAt(elementAt) + "&elementAt=" + elementAt;
			 }
	     
	     String nextLink = "#";
	     int next = elementAt + 1;
	     if (next < recordSize())
			 {
			     nextLink = records.elementAt(next) + "&elementAt=" + next;
			 }
	 
	 
	     html.append("  <tr>" + delimeter);
	     html.append("  <td class=\"dataPagingText\" align=\"right\"><a class=\"dataPagingLink\" href=\""
					 + previousLink + "\">&lt;&lt; Previous</a></td>" + delimeter);
	     html.append("  <td class=\"dataPagingText\" align=\"center\"> | Records | </td>" + delimeter);
	     html.append("  <td class=\"dataPagingText\" align=\"left\"><a class=\"dataPagingLink\" href=\""
					 + nextLink + "\">Next &gt;&gt;</a></td>" + delimeter);
	     html.append("  </tr>" + delimeter);
	     html.append("  </table>" + delimeter);
	     html.append("  </td>" + delimeter);
	     html.append("  </tr>" + delimeter);
	     html.append("  <!-- paging ends -->" + delimeter);
	     html.append("  " + delimeter);
	     html.append("  <tr>" + delimeter);
	     html.append("  <td>" + delimeter);
	     html.append("  <table summary=\"Enter summary of data here\" cellpadding=\"3\" cellspacing=\"0\" border=\"0\" class=\"dataTable\" width=\"100%\">" + delimeter);
	     html.append("  <tr>" + delimeter);
	     // The colspan lets this one header cell span the key column plus the value columns of
	     // each row.
	     html.append("  <th class=\"dataTableHeader\" scope=\"col\" align=\"center\" colspan=\"" + getColspan() + "\">"
					 + getDataHeader() + "</th>" + delimeter);
	     html.append("  </tr>" + delimeter);
	    
	    Hashtable table = getData();
	    Iterator list = table.keySet().iterator();
	     // Rows alternate classes, starting with dataRowLight for the first key.
	     boolean toggle = true;
	    while (list.hasNext()) {
	      String id = (String) list.next();
	      if (toggle)
	    	  html.append("  <tr class=\"dataRowLight\">" + delimeter);
	      else  
	    	  html.append("  <tr class=\"dataRowDark\">" + delimeter);
	      
	      // The cast assumes every value is a String[], as addData stores; data is public, so any
	      // other object put there fails the cast.
	      String[] values = (String[]) table.get(id);
	      
	      html.append("  <td class=\"dataCellText\">" + id + "</td>" + delimeter);
	      
	      for (int v = 0; v < values.length; v++)
			  {
			      html.append("  <td class=\"dataCellText\">" + values[v] + "</td>" + delimeter);
			  }
	      
	      html.append("  </tr>" + delimeter);
	      toggle = !toggle;
	    }
	    
	     html.append("  </table>" + delimeter);
	     html.append("  </td>" + delimeter);
	     html.append("  </tr>" + delimeter);
	     html.append("  </table>" + delimeter);
	     
	     return html.toString();
	
	}
}
