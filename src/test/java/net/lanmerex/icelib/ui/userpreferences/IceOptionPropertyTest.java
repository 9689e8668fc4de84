package net.lanmerex.icelib.ui.userpreferences;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An option property set to one of its options in another letter case. */
public class IceOptionPropertyTest
{
	@Test
	public void aValueInAnotherCaseSelectsTheListedOption()
	{
		IceOptionProperty property = new IceOptionProperty("Units", "Units", 0, false, false, false, "Inches", new String[] { "Inches", "Millimeters" }, "Inches");
		property.setValue("millimeters");
		property.updateValue();
		assertEquals("Millimeters", property.getCurrentUIValue());
		assertEquals("Millimeters", property.getValue());
	}
}
