package com.belnonex.iflow.gui.planview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.gui.util.QuickFormI18N;
import com.belnonex.iflow.model.util.QuickForm;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * A quick form generated from the form dialog's rows carries a control command for
 * each used UDA, with the items of choice controls.
 */
public class QuickFormI18NTest {

	@Test
	public void generatesControlsOfUsedRows() throws Exception {
		Control radio = new Control(Control.TYPE_RADIO, new Object[][] { { "yes", "1" }, { "no", "0" } });
		Control list = new Control(Control.TYPE_LIST, new Object[][] { { "a", "A" } }, true, "3");
		Object[][] rows = {
			{ Boolean.TRUE, "Approved", "1", radio.getTypeName(), radio },
			{ Boolean.TRUE, "Choice", "2", list.getTypeName(), list },
			{ Boolean.FALSE, "Hidden", "3", Control.TEXT.getTypeName(), Control.TEXT } };
		StringWriter out = new StringWriter();
		QuickFormI18N.generateNewQuickForm("Order", rows, "default.css", null, out, false, null, null, null, null);
		String html = out.toString();
		assertTrue(html.contains("{{control type=\"RADIO\" uda=\"Approved\" value=\"yes=1&sep;no=0\""), html);
		assertTrue(html.contains("type=\"LIST\" uda=\"Choice\" value=\"a=A\" size=\"3\" multiselection=\"multiple\""), html);
		assertFalse(html.contains("Hidden"), html);
	}

	/** A lone brace that ends a 500-character read stays in the form's text. */
	@Test
	public void keepsLoneBraceAtReadBoundary() throws Exception {
		String text = "x".repeat(499) + "{a}";
		assertEquals(text, new QuickFormI18N("f", new StringReader(text)).opList[0].paramValue);
		assertEquals(text, new QuickForm("f", new StringReader(text)).opList[0].paramValue);
	}

	/** The prompt of a field from the data table is HTML-escaped, as in the name-list form. */
	@Test
	public void escapesFieldNameInPrompt() throws Exception {
		StringWriter out = new StringWriter();
		QuickFormI18N.generateQuickForm("Order", new Object[][] { { Boolean.TRUE, "R&D <cost>", "1", "Text Field" } }, out);
		assertTrue(out.toString().contains("<b>R&amp;D &lt;cost&gt;</b>"), out.toString());
	}
}
