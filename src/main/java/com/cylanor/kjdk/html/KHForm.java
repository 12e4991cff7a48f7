package com.cylanor.kjdk.html;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * KHForm is a superclass for building a basic HTML form.
 * 
 * This class can be used to build HTML forms by using HashMaps.
 */

public class KHForm implements Serializable, Cloneable
{
	
	private String action = "";
	private String formAction;
	private HashMap formElements  = new HashMap();
	private String formMethod;
	private String formName;
	
	
	public KHForm()
	{
		formMethod = "GET";
		formName = "";
		formAction = "";
		
	}
	
	public KHForm(String name, String method, String action)
	{
		this.formName = name;
		this.formMethod = method;
		this.formAction = action;
		
	}
	
	/**
	 * Add an element to the form hashmap.
	 * 
	 * @param key
	 * @param value
	 */
	public void addElement(Object key, Object value)
	{
		if (formElements!=null)
		{
			formElements.put(key, value);
		}
	}

	public String getAction()
	{
		return action;
	}
	
	public String getFormAction()
	{
		return formAction;
	}

	/**
	 * Gets the forms elements.
	 * 
	 * @return formElements
	 */
	public HashMap getFormElements()
	{
		return formElements;
	}

	/**
	 * @return Returns the formMethod.
	 */
	public String getFormMethod()
	{
		return formMethod;
	}

	public String getFormName()
	{
		return formName;
	}

	/**
	 * @param key
	 */
	public void removeElement(String key)
	{
		if (formElements!=null)
		{
			formElements.remove(key);
		}
	}
	
	public void setAction(String action)
	{
		this.action = action;
	}

	/**
	 * @param form
	 */
	public void setForm(HashMap form)
	{
	 if (form!=null)
	 {
		 formElements = form;
	 }
	}

	/**
	 * @param formAction The formAction to set.
	 */
	public void setFormAction(String formAction)
	{
		this.formAction = formAction;
	}

	/**
	 * @param formElements The formElements to set.
	 */
	public void setFormElements(HashMap formElements)
	{
		this.formElements = formElements;
	}

	/**
	 * @param formMethod The formMethod to set.
	 */
	public void setFormMethod(String formMethod)
	{
		this.formMethod = formMethod;
	}
	
	public void setFormName(String formName)
	{
		this.formName = formName;
	}
	
	/**
	 * Method that creates a form with a mapping of the keys to values.
	 * @return String
	 */
	public String createForm()
	{
		StringBuffer form = new StringBuffer();
		if (formElements!=null)
		{
			form.append ("<FORM NAME=\"" + formName + "\" METHOD=\"" + formMethod + "\" ACTION=\"" + formAction + "\">\n");
			KHTable table = new KHTable();
      table.setColorRows(true);
			Vector tableContents = new Vector();
			tableContents.add("<B>Name</B></TD><TD><B>Value</B>");
			Iterator itr = formElements.keySet().iterator();
			while (itr.hasNext())
			{				
				String key = (String)itr.next();
				StringBuffer sb = new StringBuffer();
				sb.append (KHTools.formatString(key) + "</TD><TD ALIGN=\"RIGHT\">" + KHTools.addInput(key));
				tableContents.add(sb.toString());
			}
			tableContents.add(KHTools.addButton("Create"));				
			table.setTable(tableContents);
			form.append(table.toHTML());
			form.append("</FORM>\n");
		}
		return form.toString();
		
	}
	

	/**
	 * Method that creates a form with a mapping of the keys to values.
	 * @param inputHash
	 * @return String
	 */
	public String createForm(HashMap inputHash)
	{
		formElements = inputHash;
		StringBuffer form = new StringBuffer();
		if (formElements!=null)
		{
			form.append ("<FORM NAME=\"" + formName + "\" METHOD=\"" + formMethod + "\" ACTION=\"" + formAction + "\">\n");
			KHTable table = new KHTable();
      table.setColorRows(true);
			Vector tableContents = new Vector();
			tableContents.add("<B>Name</B></TD><TD><B>Value</B>");
			Iterator itr = formElements.keySet().iterator();
			while (itr.hasNext())
			{				
				String key = (String)itr.next();
				StringBuffer sb = new StringBuffer();
				sb.append (KHTools.formatString(key) + "</TD><TD ALIGN=\"RIGHT\">" + KHTools.addInput(key));
				tableContents.add(sb.toString());
			}
			tableContents.add(KHTools.addButton("Create"));				
			table.setTable(tableContents);
			form.append(table.toHTML());
			form.append("</FORM>\n");
		}
		return form.toString();
		
	}
	
	public String updateForm()
	{
		StringBuffer form = new StringBuffer();
		if (formElements!=null)
		{
			form.append ("<FORM NAME=\"" + formName + "\" METHOD=\"" + formMethod + "\" ACTION=\"" + formAction + "\">\n");
			KHTable table = new KHTable();
      table.setColorRows(true);
			Vector tableContents = new Vector();
			tableContents.add("<B>Name</B></TD><TD><B>Value</B>");
			Iterator itr = formElements.keySet().iterator();
			while (itr.hasNext())
			{				
				String key = (String)itr.next();
				Object value = formElements.get(key);
				StringBuffer row = new StringBuffer();
				row.append (KHTools.formatString(key));
				row.append ("</TD><TD ALIGN=\"RIGHT\">");
				row.append (KHTools.addInput(key,value));
				tableContents.add(row.toString());
			}
			
			table.setTable(tableContents);
			form.append(table.toHTML());
			form.append(KHTools.addButton("Update"));
			form.append("</FORM>\n");
		}
		return form.toString();
	}
	
	/**
	 * Method that creates a form with a mapping of the keys to values.
	 * @param inputHash
	 * @return String
	 */
	public String updateForm(HashMap inputHash)
	{
		formElements = inputHash;
		StringBuffer form = new StringBuffer();
		if (formElements!=null)
		{
			form.append ("<FORM NAME=\"" + formName + "\" METHOD=\"" + formMethod + "\" ACTION=\"" + formAction + "\">\n");
			KHTable table = new KHTable();
      table.setColorRows(true);
			Vector tableContents = new Vector();
			tableContents.add("<B>Name</B></TD><TD><B>Value</B>");
			Iterator itr = formElements.keySet().iterator();
			while (itr.hasNext())
			{				
				String key = (String)itr.next();
				Object value= formElements.get(key);
				StringBuffer row = new StringBuffer();
				row.append (KHTools.formatString(key));
				row.append ("</TD><TD ALIGN=\"RIGHT\">");
				row.append (KHTools.addInput(key,value));
				tableContents.add(row.toString());
			}
			
			table.setTable(tableContents);
			form.append(table.toHTML());
			form.append(KHTools.addButton("Update"));
			form.append("</FORM>\n");
		}
		return form.toString();
		
	}
	
		
/**
 * Creates a HTML form using the form object. All values
 * present in the form object will be visable from the form. 
 * User will not be able to make changes to the form.
 * @return String HTML form
 */
	public String viewForm()
	{
		StringBuffer form = new StringBuffer();
		if (formElements!=null)
		{
			form.append ("<FORM NAME=\"" + formName + "\" METHOD=\"" + formMethod + "\" ACTION=\"" + formAction + "\">\n");
			KHTable table = new KHTable();
      table.setColorRows(true);
			Vector tableContents = new Vector();
			tableContents.add("<B>Name</B></TD><TD><B>Value</B>");
			Iterator itr = formElements.keySet().iterator();
			while (itr.hasNext())
			{				
				String key = (String)itr.next();
				Object value= formElements.get(key);
				StringBuffer row = new StringBuffer();
				row.append (KHTools.formatString(key));
				row.append ("</TD><TD ALIGN=\"RIGHT\">");
				row.append (value);
				tableContents.add(row.toString());
			}
			
			table.setTable(tableContents);
			form.append(table.toHTML());
			form.append("</FORM>\n");
		}
		return form.toString();
		
	}
	
	/**
	 * Creates a HTML form using a mapping of keys to values. All values
	 * present in the map will be visable from the form. User
	 * will not be able to make changes to the form.
	 * @param inputHash of key value pairs to be used for the form.
	 * @return String HTML form
	 */
	public String viewForm(HashMap inputHash)
	{
		formElements = inputHash;
		StringBuffer form = new StringBuffer();
		if (formElements!=null)
		{
			form.append ("<FORM NAME=\"" + formName + "\" METHOD=\"" + formMethod + "\" ACTION=\"" + formAction + "\">\n");
			KHTable table = new KHTable();
      table.setColorRows(true);
			Vector tableContents = new Vector();
			tableContents.add("<B>Name</B></TD><TD><B>Value</B>");
			Iterator itr = formElements.keySet().iterator();
			while (itr.hasNext())
			{				
				String key = (String)itr.next();
				Object value = formElements.get(key);
				StringBuffer row = new StringBuffer();
				row.append (KHTools.formatString(key));
				row.append ("</TD><TD ALIGN=\"RIGHT\">");
				row.append (value);
				tableContents.add(row.toString());
			}
			
			table.setTable(tableContents);
			form.append(table.toHTML());
			form.append("</FORM>\n");
		}
		return form.toString();
		
	}

}
