/*
 * Abstract floor edge that subclasses complete by building snap sets. Selection and solving are
 * passed on to the owning snap set, and getFloorSnapSet must return a GenericFloorSnapSet because
 * both setSelected and solve cast it. Drawing happens only in 2D, as one line node that is built
 * once and then updated on later redraws.
 */
package net.lanmerex.icelib.main.flooring;

import java.awt.Color;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icelib.main.FloorEdge;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapLineSnapEdge;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappingData;

import org.xith3d.scenegraph.Group;

public abstract class GenericFloorEdge extends FloorEdge
{
	public GenericFloorEdge buildClone(GenericFloorEdge genericFloorEdge)
	{
		super.buildClone(genericFloorEdge);
		return genericFloorEdge;
	}

	public GenericFloorEdge(String name, TypeObject type, OptionObject option)
	{
		super(name, type, option);
	}

	public GenericFloorEdge(String name, TypeObject type)
	{
		super(name, type);
	}

	public abstract GenericFloorSnapSet buildSnapSet();

	public abstract SnapSetEntity buildSnapSet(SnapSetEntity ssEntity);

	/**
	 * Builds fixed snapping data: two points at x=0 and x=48 that share the type "IL.SLP.1", one
	 * edge between them, and a point-to-point rule and a point-to-line rule, each given 3 as its
	 * last argument. The inherited snappingRules field is replaced as a side effect, and that same
	 * Vector goes into the returned SnappingData.
	 */
	protected SnappingData hackSnappingData()
	{
		Vector snappingEdges = new Vector(1);
		Vector snappingPoints = new Vector(2);

		ILineSnapPoint snapPoint1 = new ILineSnapPoint("P1", new Point3f(0, 0, 0), "IL.SLP.1");
		ILineSnapPoint snapPoint2 = new ILineSnapPoint("P2", new Point3f(48, 0, 0), "IL.SLP.1");
		// The edge runs from "P1" to "P2".
		SnapLineSnapEdge snapEdge = new SnapLineSnapEdge(snapPoint1, snapPoint2, "IL.SLE.1", "E1");

		snappingPoints.add(snapPoint1);
		snappingPoints.add(snapPoint2);
		snappingEdges.add(snapEdge);

		snappingRules = new Vector();
		snappingRules.add(new ILinePointToPointSnappingRule("IL.SLP.1", "IL.SLP.1", false, "ILinePointToPoint Rule", 3));
		snappingRules.add(new ILinePointToLineSnappingRule("IL.SLP.1", "IL.SLE.1", "ILinePointToLine Rule", 3));

		return new SnappingData(snappingEdges, snappingPoints, snappingRules);
	}

	/**
	 * Three cases. If the edge is already selected and is selected again, the snap set is
	 * force-selected. If it is already selected and is being deselected, the snap set is not
	 * touched. If it is not selected yet, the value is passed on without forcing, so the set may
	 * select itself only when all of its edges are selected. The snap set is updated before
	 * super.setSelected, so its all-edges check sees this edge in its previous state.
	 */
	@Override
	public void setSelected(boolean isSelected)
	{
		if (this.isSelected())
		{
			if (isSelected)
			{
				((GenericFloorSnapSet) getFloorSnapSet()).setSelected(isSelected, true);
			}
		}
		else
		{
			((GenericFloorSnapSet) getFloorSnapSet()).setSelected(isSelected, false);
		}
		super.setSelected(isSelected);
	}

	public void addToCutSolution(Vector children, Vector deepChildren, Solution solution, boolean shallow)
	{
		super.addToCutSolution(children, deepChildren, solution, shallow);
	}

	/**
	 * Affected entities are flagged as modified before this edge solves itself.
	 */
	public void solve()
	{
		((GenericFloorSnapSet) getFloorSnapSet()).modifyAllAffectedEntities();
		super.solve();
	}

	/**
	 * Draws nothing in 3D.
	 */
	public void draw3D(Group parentGroup, int ruleMask)
	{
	}

	public void draw2D(int ruleMask, Ice2DContainer ice2DRoot, SolutionSetting solutionSettings)
	{
		// The layer is renamed before the node is built, because the node takes its layer name at
		// construction.
		if (getLayerName().equalsIgnoreCase("None"))
		{
			setLayerName("SnapLine");
		}

		// All work is skipped unless the entity is dirty for ruleMask, and the flag is cleared at
		// the end. A repeat call with the same mask therefore does nothing until something marks
		// the entity dirty again.
		if (isDirty(ruleMask))
		{
			if (paintableILineNode == null)
			{
				// The line runs from the local origin to (getXDimension(), 0) under the entity's
				// world matrix. It is black with stroke 2 and red when selected, and it is forced
				// visible even though unselected lines are hidden.
				paintableILineNode = new Ice2DILineNode(getLayerName(), this, getEntWorldSpaceMatrix(), false);
				paintableILineNode.setStroke(2.0f);
				paintableILineNode.setStartPoint(0, 0);
				paintableILineNode.setEndPoint(getXDimension(), 0);
				paintableILineNode.setColor(Color.BLACK);
				paintableILineNode.setSelectedColor(Color.RED);
				paintableILineNode.setUnSelectedVisible(false);
				paintableILineNode.setForceVisible(true);
			}
			else
			{
				paintableILineNode.setMatrix(getEntWorldSpaceMatrix());
				paintableILineNode.setStartPoint(0, 0);
				paintableILineNode.setEndPoint(getXDimension(), 0);
			}

			// The node is added only when it has no parent, so repeated redraws never attach it
			// twice.
			if (paintableILineNode.getParent() == null)
			{
				ice2DRoot.add(paintableILineNode);
			}

			drawBoundingCubeNode(ice2DRoot);

			setNotDirty(ruleMask);
		}
	}

	public String getDescription()
	{
		return "Floor Edge";
	}

}
