/*
 * Takes exactly two Fat3DIntersectionEndPoint objects and finds the BasicILine behind the first
 * arm segment of each. When both lines are level but at different heights, it moves the second
 * line so it continues along the first line's direction. The gap along the first line equals the
 * height difference, and the second line keeps its length and its own height. The four LINE2...
 * constants name which pair of end points lies closest, which decides whether the second line is
 * flipped first.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.Fat3DIntersectionEndPoint;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class FatIntersectionCreationCommand extends Command {

	private static final int LINE2ENDLINE1START = 0;
	private static final int LINE2STARTLINE1START = 1;
	private static final int LINE2STARTLINE1END = 2;
	private static final int LINE2ENDLINE1END = 3;
	private Vector<Fat3DIntersectionEndPoint> intersectionsToConnect;
	private Solution solution;
	private static final int FAT_INTERSECTION_TOLERANCE = 5;

	public FatIntersectionCreationCommand(CommandInterator interator, Vector<Fat3DIntersectionEndPoint> intersectionsToConnect, Solution solution) {
		super(interator, true);
		this.intersectionsToConnect = intersectionsToConnect;
		this.solution = solution;
	}

	protected boolean doAction() {
		// Any count other than two does nothing.
		if (intersectionsToConnect.size() == 2) {
			Fat3DIntersectionEndPoint intersectionPoint1 = intersectionsToConnect
					.get(0);
			Fat3DIntersectionEndPoint intersectionPoint2 = intersectionsToConnect
					.get(1);
			BasicILine line1 = null;
			BasicILine line2 = null;
			Iterator iter = intersectionPoint1.getSegmentsFromArms()
					.iterator();
			// Only the first segment of each end point's arms is examined; an end point with no
			// segments leaves its line null and nothing moves.
			if (iter.hasNext()) {
				Segment seg = (Segment) iter.next();
				line1 = seg.getParent(BasicILine.class);
			}
			iter =  intersectionPoint2.getSegmentsFromArms()
			.iterator();
			if (iter.hasNext()) {
				Segment seg = (Segment) iter.next();
				line2 = seg.getParent(BasicILine.class);
			}
			if (line1 != null && line2 != null){
				// Both lines must be level (start z equals end z), and lines already at the same
				// height are left as they are, returning false.
				if (areEndAndStartPointsSameHeight(line1) && areEndAndStartPointsSameHeight(line2) ) {
					if (areLinesAtSameHeight(line1, line2) == true)
						return false;
					Point3f line2Start_in_line1_space = new Point3f(0, 0,line2.getStartPoint3f().z);
					Point3f line2End_in_line1_space = new Point3f(line2.getLength(), 0,line2.getEndPoint3f().z);
					int whichTwoPoints = getWhichTwoPointsToUseForMove(line1, line2);
					// line2 is flipped and re-solved when the closest pair involves line2's end
					// point.
					if (whichTwoPoints == LINE2ENDLINE1END || whichTwoPoints
							== LINE2ENDLINE1START){
						line2.flip();
						line2.solve();
					}
						line2Start_in_line1_space = MathUtilities.convertSpaces(line2Start_in_line1_space, line2, line1);
						line2End_in_line1_space = MathUtilities.convertSpaces(line2End_in_line1_space, line2, line1);
						float heightMove = 0;
						float lengthMove = 0;
						// The height difference becomes the gap left between line1's end and
						// line2's new start along line1's direction.
						heightMove = Math.abs(line2.getStartPoint3f().z - line1.getStartPoint3f().z);
						line2Start_in_line1_space.y = 0f;
						line2End_in_line1_space.y = 0f;;
						// The new start is at x = line1 length + heightMove in line1's space and
						// the new end is line2's length further on, both converted to solution
						// space. For example, lengths 100 and 40 with heights 0 and 20 give x 120
						// to 160.
						Point3f startPointInSolutionSpace = MathUtilities.convertSpaces(new Point3f(line1.getLength() + heightMove, 0f, 0f), line1, solution);
						Point3f endPointInSolutionSpace = MathUtilities.convertSpaces(new Point3f(line1.getLength() +  heightMove + line2.getLength(),0f,0f), line1, solution);
						Point3f liens2StartCorrectedPointinSolutionSpace = MathUtilities.convertSpaces(line2Start_in_line1_space,line1, solution);
						Point3f liens2EndCorrectedPointinSolutionSpace = MathUtilities.convertSpaces(
								new Point3f(line2Start_in_line1_space.x + line2.getLength(), line2Start_in_line1_space.y, line2Start_in_line1_space.z),
						line1, solution); 
						// Both points take line2's start z, so the line stays level at its own
						// height.
						line2.setStartPoint(new Point3f(startPointInSolutionSpace.x, startPointInSolutionSpace.y, line2.getStartPoint3f().z));
						line2.setEndPoint(new Point3f(endPointInSolutionSpace.x,endPointInSolutionSpace.y, line2.getStartPoint3f().z));
		
						solution.fireModelEvents();
						solution.solve();
					
					//lines should now be at correct positions
				}
			}				
		}
		return false;
	}

	/**
	 * Exact float comparison with no tolerance; any difference in z counts as not level.
	 */
	private boolean areEndAndStartPointsSameHeight(BasicILine line) {
		if (line.getStartPoint3f().z != line.getEndPoint3f().z)
			return false;
		else
			return true;
	}

	private int getWhichTwoPointsToUseForMove(BasicILine line1,
			BasicILine line2 ) {
		// Compares the four distances between line2's and line1's end points and picks the
		// strictly smallest; ties fall through to LINE2ENDLINE1START. For example, if line2's
		// start is 3 from line1's end and every other distance is larger, LINE2STARTLINE1END is
		// returned and no flip happens.
		int whichTwoPoints = LINE2ENDLINE1END;

		float line2EndLine1StartDistance = MathUtilities
				.calculateLength(line2.getEndPoint3f(),
						line1.getStartPoint3f());
		float line2EndLine1EndDistance = MathUtilities
				.calculateLength(line2.getEndPoint3f(), line1.getEndPoint3f());
		float line2StartLine1StartDistance = MathUtilities.calculateLength(line2
				.getStartPoint3f(), line1.getStartPoint3f());
		float line2StartLine1EndDistance = MathUtilities.calculateLength(line2
				.getStartPoint3f(), line1.getEndPoint3f());

		if (line2StartLine1EndDistance < line2EndLine1StartDistance
				&& line2StartLine1EndDistance < line2EndLine1EndDistance
				&& line2StartLine1EndDistance < line2StartLine1StartDistance) {
			whichTwoPoints = LINE2STARTLINE1END;
		} else if (line2StartLine1StartDistance < line2StartLine1EndDistance
				&& line2StartLine1StartDistance < line2EndLine1EndDistance
				&& line2StartLine1StartDistance < line2EndLine1StartDistance) {
			whichTwoPoints = LINE2STARTLINE1START;
		} else if (line2EndLine1EndDistance < line2EndLine1StartDistance
				&& line2EndLine1EndDistance < line2StartLine1EndDistance
				&& line2EndLine1EndDistance < line2StartLine1StartDistance) {
			whichTwoPoints = LINE2ENDLINE1END;
		} else {
			whichTwoPoints = LINE2ENDLINE1START;
		}
		return whichTwoPoints;
	}

	private boolean areLinesAtSameHeight(BasicILine line1, BasicILine line2) {
		// Exact comparison of start heights only; the caller has already checked that each line is
		// level.
		if (line1.getStartPoint3f().z != line2.getStartPoint3f().z)
			return false;
		else
				return true;
	}
}
