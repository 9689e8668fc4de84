package net.dalmedex.icecore.basemodule.baseclasses.panels;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

public class BasicPanelSegmentTest
{
	/** The icons that the entity classes load are read from the build's resources. */
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	@Test
	public void growthPastTheMaximumHeightShiftsTheSegmentsToTheRight()
	{
		OptionObject option = new OptionObject("Panel_Segment_Option");
		option.setDescription("Panel_Segment");
		TypeObject type = new TypeObject("Panel_Segment_Type");
		type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
		// A sub iline 80 long with a maximum standard height of 96; it records the shift it is asked for.
		final float[] subLength = { 80f };
		final float[] shifted = { 0f };
		final PanelSubILineInterface subILine = (PanelSubILineInterface) Proxy.newProxyInstance(
				PanelSubILineInterface.class.getClassLoader(), new Class<?>[] { PanelSubILineInterface.class },
				(proxy, method, args) -> {
					switch(method.getName())
					{
						case "getLength": return subLength[0];
						case "getMaxStandardSegmentHeight": return 96f;
						case "modifyLength": subLength[0] = (Float) args[0]; return null;
						case "shiftChildrenRight": shifted[0] = (Float) args[1]; return null;
						default: return null;
					}
				});
		BasicPanelSegment segment = new BasicPanelSegment("Segment", type, option)
		{
			@Override
			public PanelSubILineInterface getParentPanelSubILine()
			{
				return subILine;
			}

			@Override
			public float getLength()
			{
				return 20f;
			}
		};

		// 20 more would make the sub iline 100: it stops at 96, so the segments to the right move 16.
		segment.checkLengthChange(40f);

		assertEquals(96f, subLength[0], 0.001f);
		assertEquals(16f, shifted[0], 0.001f);
	}
}
