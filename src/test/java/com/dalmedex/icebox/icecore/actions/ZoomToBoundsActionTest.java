/*
 * Checks that two zooms to the same bounds with the same quarter turn end at the same camera
 * origin, so the second zoom does not turn the camera again from the first zoom's direction. The
 * static 3D client is replaced by a javassist proxy holding a fresh camera, and doZoom is
 * overridden to keep the animation instead of playing it.
 */
package com.dalmedex.icebox.icecore.actions;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import javassist.util.proxy.MethodHandler;
import javassist.util.proxy.ProxyFactory;

import net.lanmerex.icelib.main.BoundingCube;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.Ice3dBaseClass;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;

import org.junit.After;
import org.junit.Test;

public class ZoomToBoundsActionTest {

	private Ice3dBaseClass previousClient;

	@After
	public void restoreClient() {
		// Puts back the client the test replaced, since Ice3d.ice3dClient is static and seen by
		// other tests.
		Ice3d.ice3dClient = previousClient;
	}

	/** The 3D client as far as the zoom reads it: a camera and the world up vector. */
	private static Ice3dBaseClass client(final Camera camera) throws Exception {
		ProxyFactory factory = new ProxyFactory();
		factory.setSuperclass(Ice3dBaseClass.class);
		// Only abstract methods reach the handler; concrete ones keep Ice3dBaseClass's behaviour,
		// and abstract ones the handler does not name return null.
		factory.setFilter(m -> Modifier.isAbstract(m.getModifiers()));
		MethodHandler handler = (self, method, proceed, args) -> {
			if (method.getName().equals("getCamera")) {
				return camera;
			}
			if (method.getName().startsWith("getWorldUpVector")) {
				return new Vector3f(0, 1, 0);
			}
			return null;
		};
		return (Ice3dBaseClass) factory.create(new Class<?>[0], new Object[0], handler);
	}

	@Test
	public void aSecondZoomWithRotationEndsWhereTheFirstDid() throws Exception {
		previousClient = Ice3d.ice3dClient;
		Ice3d.ice3dClient = client(new Camera());
		final Animation[] played = new Animation[1];
		List<BoundingCube> bounds = Collections.singletonList(new BoundingCube(new Point3f(0, 0, 0), new Point3f(20, 20, 20)));
		Matrix4f quarterTurn = new Matrix4f();
		quarterTurn.rotZ((float) (Math.PI / 2));
		ZoomToBoundsAction action = new ZoomToBoundsAction(bounds, quarterTurn) {
			@Override
			public void doZoom(Animation animation) {
				played[0] = animation;
			}
		};

		action.zoomToWorldBounds(bounds, quarterTurn);
		// The third bookmark's origin is the one compared as the zoom's end point.
		float[] firstEnd = played[0].getBookmarks().get(2).getOrigin();
		action.zoomToWorldBounds(bounds, quarterTurn);
		float[] secondEnd = played[0].getBookmarks().get(2).getOrigin();

		assertArrayEquals("the second zoom turned the camera from the first zoom's direction", firstEnd, secondEnd, 0.001f);
	}
}
