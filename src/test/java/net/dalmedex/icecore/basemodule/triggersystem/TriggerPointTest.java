package net.dalmedex.icecore.basemodule.triggersystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point3f;

import org.junit.Test;

/**
 * A point trigger asked for a point in the plan (2D) matches whatever the height; asked in 3D, it
 * does not.
 */
public class TriggerPointTest {

	@Test
	public void a2DCompareIgnoresTheHeight() {
		TriggerPoint trigger = new TriggerPoint("Post", null, new Point3f(10, 20, 0), null);

		assertTrue(trigger.matchesPoint(new Point3f(10, 20, 30), true));
		assertFalse(trigger.matchesPoint(new Point3f(10, 20, 30), false));
	}
}
