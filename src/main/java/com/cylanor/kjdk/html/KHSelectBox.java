package com.cylanor.kjdk.html;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * KHSelectBox is used as a super class for building a basic HTML select box.
 * 
 * This class can be used to build HTML select boxes by using sorted maps.
 */
public class KHSelectBox
{
	public String name;

	public String selected;

	public TreeMap values;

	/**
	 * Constructor
	 */
	public KHSelectBox()
	{
		name = "SelectBox";
		values = new TreeMap();
	}

	/**
	 * Gets the label of the select box which is selected by default.
	 * 
	 * @return String
	 */
	public String getSelected()
	{
		return selected;
	}

	/**
	 * Sets the label of the select box which is selected by default.
	 * 
	 * @param label
	 */
	public void setSelected(String label)
	{
		if (label != null)
			selected = label.toUpperCase();
	}

	/**
	 * Add an option to the select box
	 * 
	 * @param label
	 * @param value
	 */
	public void addOption(String label, String value)
	{
		if (!values.containsKey(label))
			values.put(label, value);
	}

	/**
	 * Determines if a select box condition is in the list of options
	 * 
	 * @param label
	 * @return boolean
	 */
	public boolean contains(String label)
	{
		boolean key = false;

		if (values.containsKey(label))
			key = true;

		return key;
	}

	/**
	 * Gets the name of the select box.
	 * 
	 * @return String
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the value of the given label.
	 * 
	 * @param label
	 * @return Object
	 */
	public Object getValue(String label)
	{
		if (values.containsKey(label))
			return values.get(label);
		else
			return null;
	}

	/**
	 * Sets the name of the select box.
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Creates a select box in HTML.
	 * 
	 * @return String
	 */
	public String toHTML()
	{
		StringBuffer html = new StringBuffer();

		html.append("<select name=\"" + name + "\">\n");

		Iterator itr = values.keySet().iterator();

		html.append("  <option value=\'\'>      </option>\n");

		while (itr.hasNext())
		{
			String key = (String) itr.next();
			String value = (String) values.get(key);

			if (selected != null && selected.equalsIgnoreCase(key))
				html.append("  <option value='" + value + "' SELECTED>" + key + "</option>\n");
			else
				html.append("  <option value='" + value + "'>" + key + "</option>\n");
		}

		html.append("</select>\n");

		return html.toString();
	}

	/**
	 * Updates an option in the select box
	 * 
	 * @param label
	 * @param value
	 */
	public void updateOption(String label, String value)
	{
		if (values.containsKey(label))
			values.put(label, value);
	}
}
