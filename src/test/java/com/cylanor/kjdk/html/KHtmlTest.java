/*
 * Builds the html package's blocks and form and checks fragments of the markup each renders. The
 * menu is rendered first and its HTML is handed to the frame. The form's field map is given only
 * to createForm and is then reused by updateForm and viewForm, so createForm must come first.
 */
package com.cylanor.kjdk.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class KHtmlTest
{
	@Test
	public void blocks()
	{
		KHMenu menu = new KHMenu();
		menu.setTitle("Menu");
		menu.addContent("first");
		menu.addContent("second");
		KHFrame frame = new KHFrame();
		frame.setHeader("HEAD");
		frame.setMenu(menu.toHTML());
		frame.setBody("BODY");
		String page = frame.toHTML();
		assertTrue(page.contains("<b>Menu</b>") && page.contains("first<BR>\nsecond<BR>\n"));
		assertTrue(page.contains("<TD COLSPAN=\"2\">\nHEAD</TD>") && page.contains("class=\"subMenu\""));
		frame.setEnableMenu(false);
		// With the menu turned off, the frame omits the subMenu cell entirely.
		assertFalse(frame.toHTML().contains("subMenu"));

		KHSelectBox select = new KHSelectBox();
		select.addOption("Beta", "2");
		select.addOption("Alpha", "1");
		select.addOption("Beta", "3");
		select.setSelected("beta");
		// Options come out sorted by label after an empty first option. The second Beta is
		// dropped, so the first value, 2, is kept, and the selection matches the label ignoring
		// case.
		assertEquals("<select name=\"SelectBox\">\n  <option value=''>      </option>\n  <option value='1'>Alpha</option>\n"
				+ "  <option value='2' SELECTED>Beta</option>\n</select>\n", select.toHTML());

		KHDataBlock data = new KHDataBlock();
		data.setHeader("Records");
		data.addData("r1", new String[] {"a", "b"});
		data.addRecords(0, 10);
		data.addRecords(10, 20);
		String block = data.toHTML();
		// Each addRecords call adds a paging link carrying its range and its position: 0 for the
		// first call and 1 for the second.
		assertTrue(block.contains("href=\"?start=0&end=10&elementAt=0\">&lt;&lt; Previous"));
		assertTrue(block.contains("href=\"?start=10&end=20&elementAt=1\">Next"));
		assertTrue(block.contains("<td class=\"dataCellText\">r1</td>\n  <td class=\"dataCellText\">a</td>\n  <td class=\"dataCellText\">b</td>"));

		KHDetailsBlock details = new KHDetailsBlock();
		details.setHeader("Details");
		details.addDetail("Name", "Ann");
		String detail = details.toHTML();
		assertTrue(detail.contains("<th class=\"dataCellText\" scope=\"row\">Name</th>\n  <td class=\"dataCellText\">Ann</td>"));
		assertTrue(detail.contains("colspan=\"1\">Details</td>"));
	}

	@Test
	public void forms()
	{
		KHForm form = new KHForm("person", "POST", "/servlet/Save");
		HashMap fields = new HashMap();
		fields.put("name", "x<y");
		String create = form.createForm(fields);
		assertTrue(create, create.startsWith("<FORM NAME=\"person\" METHOD=\"POST\" ACTION=\"/servlet/Save\">\n<TABLE"));
		assertTrue(create, create.contains("<TR class=\"dataRowLight\"><TD><B>Name</B></TD><TD><B>Value</B></TD></TR>"));
		assertTrue(create, create.contains("<TR class=\"dataRowDark\"><TD>name</TD><TD ALIGN=\"RIGHT\"><INPUT TYPE=\"TEXT\" NAME=\"name\" VALUE=\"\"></TD></TR>"));
		assertTrue(create, create.contains("<INPUT TYPE=\"SUBMIT\" VALUE=\"Create\"></TD></TR>\n</TABLE>\n</FORM>\n"));

		String update = form.updateForm();
		// updateForm fills the inputs with the values from the map given to createForm, escaping <
		// as &lt;.
		assertTrue(update, update.contains("<INPUT TYPE=\"TEXT\" NAME=\"name\" VALUE=\"x&lt;y\">"));
		assertTrue(update, update.endsWith("</TABLE>\n<INPUT TYPE=\"SUBMIT\" VALUE=\"Update\"></FORM>\n"));

		String view = form.viewForm();
		// viewForm shows the stored value as plain text, here unescaped, and has no input fields.
		assertTrue(view, view.contains("<TD>name</TD><TD ALIGN=\"RIGHT\">x<y</TD>"));
		assertFalse(view.contains("INPUT"));
	}
}
