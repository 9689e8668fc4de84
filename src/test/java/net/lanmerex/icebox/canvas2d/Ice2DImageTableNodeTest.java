package net.lanmerex.icebox.canvas2d;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.iceoutput.core.IceOutputGVTNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.Pair;

/** The exported cells of an image table stand where the screen paints them. */
public class Ice2DImageTableNodeTest
{
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	@Test
	public void exportedImageOfARotatedTableLiesInItsCell()
	{
		TypeObject type = new TypeObject("legend");
		OptionObject option = new OptionObject("legend", "Legend", new Vector<RequiredChildTypeContainer>(), new HashMap<AttributeKey, Attribute>(),
				new HashMap<String, Attribute>());
		type.addPossibleOption(option);
		TransformableEntity legend = new TransformableEntity("legend", "TransformableEntity", type, option);
		// turned a quarter to the left and placed at 100,200
		Matrix4f world = new Matrix4f();
		world.rotZ((float) Math.PI / 2);
		world.setTranslation(new Vector3f(100, 200, 0));
		legend.setEntWorldSpaceMatrix(world);
		IceGVTObject image = new IceGVTObject()
		{
			@Override
			public Shape getGVTOutline()
			{
				return new Rectangle(0, 0, 10, 20);
			}
		};
		Ice2DImageTableNode table = new Ice2DImageTableNode("legend", legend, Collections.singletonList(new Pair<String, IceGVTObject>("P1", image)), 60);
		table.setTitle("Legend");

		table.getTablePath(false);

		// on screen the 10 x 20 image hangs below the cell corner 5,-5 of the table (x 5..15,
		// y -25..-5), which the quarter turn puts at x 105..125, y 205..215
		float[] bounds = ((IceOutputGVTNode) table.getOutputNodes().get(1)).getBounds();
		assertArrayEquals(new float[] { 104.8f, 204.8f, 125.2f, 215.2f }, bounds, 0.01f);
	}
}
