/*
 * Builds one grip that paints in 3D, inside a grip tweaker data, and passes it to a
 * GripTweakerToolSet through processMessage. It then checks that the child shape whose geometry is
 * a LineArray carries that tool set as user data, keyed by TweakerToolSet3D.
 */
package net.lanmerex.icebox.ice3dviewer.tweakers;

import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.util.Collections;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import com.dalmedex.icebox.icecore.tweaker.GripData;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerData;

import org.junit.Test;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;

/** The grip tweaker's 3D shapes, as the 3D view's pick reads them. */
public class GripTweakerToolSetTest
{
	@Test
	public void theGripLineShapeCarriesItsToolSetForThePick()
	{
		GripData grip = new GripData();
		grip.setName("Width");
		grip.setPos(new Point3f());
		grip.setDir(new Vector3f(1, 0, 0));
		grip.setColor(Color.RED);
		grip.setPaints3d(true);
		grip.setGripLineLength(12);
		GripTweakerData data = new GripTweakerData();
		data.add(grip);
		data.setMin(new Point3f());
		data.setMax(new Point3f(24, 24, 24));
		GripTweakerToolSet toolSet = new GripTweakerToolSet();
		toolSet.processMessage(Collections.singleton(data), null);
		// Every child is cast to Shape3D. If several children hold a LineArray, the last one is
		// kept. If none does, line stays null and the assertion throws a NullPointerException.
		Node line = null;
		for (Node child : toolSet.getChildren())
			if (((Shape3D) child).getGeometry() instanceof LineArray)
				line = child;
		// ControlView3D.findPickedTweakerToolSet casts this to the tool set and starts the drag on it
		assertSame(toolSet, line.getUserData(TweakerToolSet3D.class));
	}
}
