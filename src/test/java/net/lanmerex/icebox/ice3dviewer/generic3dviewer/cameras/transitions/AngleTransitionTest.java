package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openmali.vecmath2.Point3f;

/**
 * An angle transition that is not asked for the shortest path keeps its end angle as given.
 */
public class AngleTransitionTest {

	@Test
	public void withoutShortestTheEndAngleIsKept() {
		AngleTransition transition = new AngleTransition(false);
		transition.setA(new Point3f(0.1f, 0f, 0f));
		transition.setB(new Point3f(6.0f, 0f, 0f));

		assertEquals(6.0f, transition.getB().x(), 0.0001f);
	}
}
