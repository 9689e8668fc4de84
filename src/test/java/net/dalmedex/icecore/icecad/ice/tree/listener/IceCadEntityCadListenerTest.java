/*
 * Checks that IceCadEntityCadListener takes the paste delta for a point node from the position
 * function passed to its constructor.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPointNode;

import org.junit.BeforeClass;
import org.junit.Test;

public class IceCadEntityCadListenerTest {

	@BeforeClass
	public static void resources() {
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
		Solution.setWorldAttributeProxy(new HashMap());
	}

	@Test
	public void pasteDeltaOfAPointNodeComesFromThePositionQuery() throws Exception {
		// a node container without its CAD link: the point node only counts itself in it
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// Allocates the container without running its constructor.
		IceCadNodeContainer container = (IceCadNodeContainer) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, IceCadNodeContainer.class);
		IceCadPointNode point = new IceCadPointNode(container, null, new Point3f(5, 2, 0));
		OptionObject option = new OptionObject("Part_Option");
		option.setDescription("Part");
		TypeObject type = new TypeObject("Part_Type");
		type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
		TransformableEntity entity = new TransformableEntity("Part", type, option);
		// The position function returns the node's own position, so the expected delta equals the
		// point's (5, 2, 0).
		IceCadEntityCadListener listener = new IceCadEntityCadListener(null, entity, point, node -> ((IceCadPointNode) node).getPosition());

		// The same entity and point are used both to build the listener and to ask for the delta.
		Point3f delta = listener.getPasteDelta(entity, point);

		assertEquals(new Point3f(5, 2, 0), delta);
	}
}
