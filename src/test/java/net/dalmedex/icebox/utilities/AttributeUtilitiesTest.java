package net.dalmedex.icebox.utilities;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * performFunction evaluates an expression in which %name% stands for the named attribute value.
 */
public class AttributeUtilitiesTest {

	@Test
	public void aNameWithNoValueIsKeptAsItsText() {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("existingValue", "24.0");

		assertEquals("48.0", AttributeUtilities.performFunction("=%existingValue%*2", values));
		assertEquals("%width%*2", AttributeUtilities.performFunction("=%width%*2", values));
	}
}
