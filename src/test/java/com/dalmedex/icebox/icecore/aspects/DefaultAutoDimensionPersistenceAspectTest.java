/*
 * Writes one dimension through writeOutDimData and checks that its third point, 30, 15, 0, is
 * saved under DIMPOINT_1 in semicolon-separated form.
 */
package com.dalmedex.icebox.icecore.aspects;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.xmlFiles.XMLWriter;

import org.junit.Test;

/**
 * The overrides of an entity's dimensions as they are saved with the plan.
 */
public class DefaultAutoDimensionPersistenceAspectTest {

	@Test
	public void savedDimensionKeepsItsDimensionPoint() throws Exception {
		DefaultAutoDimensionPersistenceAspect aspect = new DefaultAutoDimensionPersistenceAspect();
		IceDimension dimension = new IceDimension(null, new Point3f(0f, 0f, 0f), new Point3f(60f, 0f, 0f),
				new Point3f(30f, 15f, 0f), 60f);
		// Registers the dimension with text state 0, so the aspect has a dimension to write.
		aspect.setDimensionTextState(dimension, 0);

		StringWriter out = new StringWriter();
		aspect.writeOutDimData(new XMLWriter(out));

		assertTrue(out.toString(), out.toString().contains("<DIMPOINT_1>30.0;15.0;0.0</DIMPOINT_1>"));
	}
}
