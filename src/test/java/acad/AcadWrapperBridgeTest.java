package acad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A property set through an AutoCAD wrapper is read back through the same wrapper: the getter and
 * setter of each property must use one dispatch id, and the variant conversions must give back the
 * value's type.
 */
public class AcadWrapperBridgeTest
{
	@Test
	public void propertiesRoundTripThroughTheWrapper()
	{
		IAcadLine line = new IAcadLine();
		line.set_Layer("walls");
		line.set_Thickness(2.5);
		line.set_Visible(true);
		line.set_color(3);
		line.set_StartPoint(new double[] {1, 2, 3});

		assertEquals("walls", line.get_Layer());
		assertEquals(2.5, line.get_Thickness(), 0);
		assertTrue(line.get_Visible());
		assertEquals(3, line.get_color());
		assertArrayEquals(new double[] {1, 2, 3}, (double[])line.get_StartPoint(), 0);
	}
}
