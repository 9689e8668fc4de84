/*
 * Builds a bare schedule entity and a table node with no headers or data, then paints the node
 * onto a small off-screen image. The test passes when paint throws nothing; it asserts nothing
 * else.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;

/** Painting a table node. */
public class Ice2DTableNodeTest
{
	@BeforeClass
	public static void resources()
	{
		// ICE_RESOURCES is a static field, so this sets it for everything that runs afterwards in
		// the same JVM.
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	@Test
	public void aTableWithoutHeadersAndDataYetPaintsWithoutFailing()
	{
		TypeObject type = new TypeObject("schedule");
		OptionObject option = new OptionObject("schedule", "Schedule", new Vector<RequiredChildTypeContainer>(), new HashMap<AttributeKey, Attribute>(),
				new HashMap<String, Attribute>());
		type.addPossibleOption(option);
		TransformableEntity schedule = new TransformableEntity("schedule", "TransformableEntity", type, option);
		Ice2DTableNode table = new Ice2DTableNode("schedule", schedule, schedule.getEntWorldSpaceMatrix(), new Point3f());
		// The identity root matrix and the default Transform3D, which is also the identity, leave
		// the entity's own world matrix as the only placement.
		Matrix4f root = new Matrix4f();
		root.setIdentity();
		Graphics2D g = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB).createGraphics();

		table.paint(g, new Transform3D(), root, table.getLOD());
	}
}
