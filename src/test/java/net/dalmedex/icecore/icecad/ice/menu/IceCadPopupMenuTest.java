/*
 * Captures what IceCadPopupMenu's main method prints and checks that the sample menu comes out as
 * XML with a checkbox item.
 */
package net.dalmedex.icecore.icecad.ice.menu;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The popup menu sent to ICEcad is written as XML.
 */
public class IceCadPopupMenuTest {

	@Test
	public void theSampleMenuWithCheckboxItemsIsPrintedAsXml() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream standardOut = System.out;
		// Redirects standard output into a UTF-8 buffer, so the printed menu can be read back as a
		// string.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			IceCadPopupMenu.main(new String[0]);
		} finally {
			// Restores standard output even if main throws.
			System.setOut(standardOut);
		}

		String xml = out.toString("UTF-8");
		assertTrue(xml, xml.contains("<checkboxItem><label>top_level_item_2</label>"));
	}
}
