/*
 * Tests an integer attribute proxy's constraint editor and its value check. The first test
 * registers a proxy with the bounds 1 and 1000, builds its data editor panel and saves without any
 * edits. Input errors are collected by overriding inputError, so any that a failed save raises
 * show up in the assertion message. The second test checks that 12.5 is refused as a whole number.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;

public class IntegerAttributeProxyTest
{
	/** The proxies' icons are read from the build's resources. */
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
		// The world proxy map starts empty, so the proxy put below is the only one registered.
		Solution.setWorldAttributeProxy(new HashMap<String, AttributeProxy>());
	}

	@Test
	public void theConstraintEditorSavesItsBoundsUnedited()
	{
		final List<String> errors = new ArrayList<String>();
		IntegerAttributeProxy proxy = new IntegerAttributeProxy("Quantity", "Quantity")
		{
			@Override
			public void inputError(String errorText)
			{
				errors.add(errorText);
			}
		};
		proxy.setMinValue("1");
		proxy.setMaxValue("1000");
		Solution.getWorldAttributeProxy().put(proxy.getKey(), proxy);

		// The editor panel is built first, and saveFromGui then runs on it as a Save press would.
		proxy.getDataEditorGUI(null);

		boolean saved = proxy.saveFromGui(false);

		assertTrue(errors.toString(), saved);
		assertEquals("1", proxy.getMinValueForEditor());
		assertEquals("1000", proxy.getMaxValueForEditor());
	}

	@Test
	public void aValueWithDecimalsIsNotTakenForAWholeNumber()
	{
		IntegerAttributeProxy proxy = new IntegerAttributeProxy("Quantity", "Quantity", 0, false, 0, 1000, "n/a");
		// The text is written straight into the value field before validateValue checks it.
		proxy.txtValueField.setText("12.5");

		assertFalse(proxy.validateValue());
	}
}
