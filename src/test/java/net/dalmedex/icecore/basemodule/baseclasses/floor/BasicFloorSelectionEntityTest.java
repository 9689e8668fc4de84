package net.dalmedex.icecore.basemodule.baseclasses.floor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.Vector;

import javax.vecmath.Point3f;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

/** The floor's selection square cut from its floor and pasted back, in the program behind the licence check. */
public class BasicFloorSelectionEntityTest
{
	@Test(timeout = 240000)
	public void pastedBackIntoTheMainSolutionRejoinsItsFloorAtTheSameSpot() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(BasicFloorSelectionEntityTest.class, "-");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB pasted onFloor=true world=(110.0, 70.0, 0.0)"));
	}

	/** The job: a square at (10, 20) on a floor at (100, 50) is cut into a cut solution, then added to a main solution. */
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		TypeObject type = Solution.typeObjectByName("SolutionType");
		Solution main = new Solution("Main", type);
		main.isMainSolution = true;
		Solution cut = new Solution("Cut", type);
		BasicFloor floor = new BasicFloor("Floor", type, type.getDefaultOption());
		main.addToTree(floor, -1);
		floor.setBasePoint(new Point3f(100, 50, 0));
		floor.calculate();
		BasicFloorSelectionEntity selection = new BasicFloorSelectionEntity("Selection", type, type.getDefaultOption());
		floor.addToTree(selection, -1);
		selection.setBasePoint(new Point3f(10, 20, 0));
		selection.calculate();

		selection.addToCutSolution(new Vector(), new Vector(), cut, false);
		selection.addToSolution(main);
		System.out.println("JOB pasted onFloor=" + (selection.getParent() == floor) + " world=" + selection.getBasePointWorldSpace());
	}
}
