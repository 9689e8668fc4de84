package net.lanmerex.icebox;

import static org.junit.Assert.assertEquals;

import net.lanmerex.IceApp;

import org.junit.Test;

/**
 * A tool that touches IceBoxConstants before IceApp (as ElevationMarkerCountDialog and
 * SearchAttributeDialog do): IceBoxConstants asks IceUIController, which loads IceApp in the middle.
 * This class runs in a JVM of its own, so IceBoxConstants is the first of the two to load here.
 */
public class IceBoxConstantsLoadOrderTest {

	@Test
	public void titlesAreSetWhenIceBoxConstantsLoadsFirst() {
		String brandLocation = IceBoxConstants.ICE_BRAND_LOCATION;

		assertEquals(brandLocation, IceApp.ICE_BRAND_LOCATION);
		assertEquals(IceBoxConstants.ICEBOX_TITLE, IceApp.ICEBOX_TITLE);
		assertEquals(IceBoxConstants.ICECAD_TITLE, IceApp.ICECAD_TITLE);
		assertEquals((brandLocation.length() > 0 ? brandLocation + " " : "") + IceApp.iceVersion, IceApp.ICE_LOCATION_AND_VERSION);
	}
}
