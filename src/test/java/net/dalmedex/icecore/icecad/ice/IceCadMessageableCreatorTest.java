package net.dalmedex.icecore.icecad.ice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The commands ICEcad creates by name report that name back, so a proxy made of one reaches the
 * same command on the other side.
 */
public class IceCadMessageableCreatorTest {

	@Test
	public void theCategoryCommandReportsTheCategoryTypeNotTheStampType() {
		IceCadMessageableCreator creator = new IceCadMessageableCreator(null);

		assertEquals("ICESELCAT", creator.create("ICESELCAT").getType());
	}
}
