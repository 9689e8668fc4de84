package net.dalmedex.icecore.move;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.icecore.move.moveaids.MovementAidResult;
import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;

import org.junit.Test;

/** The 2D view's pseudo move system, in the main window behind the licence check. */
public class IceCorePseudoMoveSystemTest
{
	@Test(timeout = 240000)
	public void aRotateDragWithoutASnapControllerSnapsEachStepOnceAndResetRestoresThePosition() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(IceCorePseudoMoveSystemTest.class, "-");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// each step's snap of 10 along x is taken back before the next one; reset restores the start
		assertTrue(out, out.contains("JOB rotate steps snapped=(15.0, 5.0, 0.0) reset=(5.0, 5.0, 0.0)"));
	}

	/** The job: a part of the snappable solution rotated by two drag steps (no turn), each finding a snap of 10 along x. */
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		Render2D render2D = panel.getRender2D();
		Solution snappable = new Solution("Snappable", "Snappable", Solution.typeObjectByName("SolutionType"))
		{
			@Override
			public MovementAidResult calculateSnap(Solution insertedSolution)
			{
				return new MovementAidResult(new Vector3f(10, 0, 0), new Vector3f(), new Point3f());
			}
		};
		TransformableEntity part = new TransformableEntity("part", Solution.typeObjectByName("CircleType"));
		snappable.addEntity(part);
		part.setBasePoint(new Point3f(5, 5, 0));
		part.calculate();
		// the solution the drag works on, as setSnappableFromSelected leaves it; the 2D view has no snap controller
		java.lang.reflect.Field field = Render2D.class.getDeclaredField("snappableSolution");
		field.setAccessible(true);
		field.set(render2D, snappable);
		IceCorePseudoMoveSystem system = render2D.getPseudoMoveSystem();
		SwingUtilities.invokeAndWait(() -> {
			for (int step = 0; step < 2; step++)
				system.pseudoRotateForMouseDragged(new Point3f(), new Point3f(10, 0, 0), new Point3f(), new Point3f());
			System.out.print("JOB rotate steps snapped=" + new Point3f(part.getBasePoint3f()));
			system.reset();
			System.out.println(" reset=" + new Point3f(part.getBasePoint3f()));
		});
	}
}
