/*
 * Runs this class's own main in a child JVM through ToolMain, from the build's output folder, and
 * looks for the printed line in its output. The child builds a bare desk entity from an empty type
 * and option. It wraps the desk in a proxy shape node over a unit square, with a parent matrix
 * moved 10 along x and an identity inverse, and prints the first value of the node's bounds.
 */
package net.lanmerex.icebox.iceoutput.core;

import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import org.junit.Test;

import net.lanmerex.ToolMain;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;

/**
 * The plot's proxy copy of a shape holds its path once, moved by the proxy matrices.
 */
public class IceOutputProxyShapeNodeTest
{
	@Test(timeout = 120000)
	public void proxyShapeHoldsOnlyTheMovedPath() throws Exception
	{
		String out = ToolMain.run(new File("target/classes"), 90, IceOutputProxyShapeNodeTest.class);
		assertTrue(out, out.contains("JOB left 9.8\n"));
	}

	/** The child, in the build's output folder where the type icon is read. */
	public static void main(String[] args) throws Exception
	{
		Matrix4f parent = new Matrix4f();
		parent.setIdentity();
		// Only the translation differs from identity, so this matrix moves points 10 along x and
		// does nothing else.
		parent.setTranslation(new Vector3f(10, 0, 0));
		Matrix4f inverse = new Matrix4f();
		inverse.setIdentity();
		TypeObject type = new TypeObject("desk");
		OptionObject option = new OptionObject("desk", "Desk", new Vector<RequiredChildTypeContainer>(), new HashMap<AttributeKey, Attribute>(),
				new HashMap<String, Attribute>());
		type.addPossibleOption(option);
		TransformableEntity desk = new TransformableEntity("desk", "TransformableEntity", type, option);

		IceOutputProxyShapeNode node = new IceOutputProxyShapeNode(desk, new Rectangle2D.Float(0, 0, 1, 1), parent, inverse);
		System.out.println("JOB left " + node.getBounds()[0]);
		// Ends the child JVM with status 0 right after the one line the parent looks for.
		System.exit(0);
	}
}
