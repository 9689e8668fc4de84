/*
 * Gathers entities that share a snap group id into one transformable entity so they snap as a
 * unit. When snappers are collected, it builds one snapper for itself and merges every child's
 * snapping into it. calculateDimensionsAndCenterPoint sizes the group from its children's extreme
 * points. When added to the main solution, it hands its transformable children to the solution
 * instead of adding itself.
 */
package net.lanmerex.icelib.main.snapping.simple;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleTransformableEntitySnapper;
import net.lanmerex.utilities.EntitySpaceUtility;

public class SimpleSnapGroup extends TransformableEntity {
	private static final long serialVersionUID = -5941312509827099337L;
	
	private String groupID;

	public SimpleSnapGroup(String id, TypeObject currentType, OptionObject currentOption) {
		super(id, currentType, currentOption);
	}

	@Override
	public Object clone() {
		// Copies go through buildClone, which sets the group id after the inherited state has been
		// copied.
		SimpleSnapGroup newGroup = new SimpleSnapGroup(getId(), currentType, currentOption);
		
		return buildClone(newGroup);
	}

	public SimpleSnapGroup buildClone(SimpleSnapGroup newGroup) {
		super.buildClone(newGroup);
		newGroup.setGroupID(groupID);

		return newGroup;
	}

	@Override
	public EntityObject frameClone(EntityObject replace) {
		SimpleSnapGroup newGroup = new SimpleSnapGroup(getId(), currentType, currentOption);
		
		return buildFrameClone(newGroup, replace);
	}

	public EntityObject buildFrameClone(SimpleSnapGroup newGroup, EntityObject replace) {
		newGroup.setGroupID(groupID);
		return super.buildFrameClone(newGroup, replace);
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	
	@Override
	public void addToSolution(Solution solution)
	{
		if(solution.isMainSolution())
		{
			// Each transformable child is reparented into the solution, and the group itself is
			// not added there.
			for(Iterator toRemove = getChildrenByClass(TransformableEntity.class, false, true).iterator(); toRemove.hasNext();)
			{
				TransformableEntity entity = (TransformableEntity) toRemove.next();
				EntitySpaceUtility.reparent(entity, solution, false);
			}
		}
		else
		{
			super.addToSolution(solution);
		}
	}

	@Override
	public void collectSimpleSnappables(Collection<SimpleSnapper> snappables,
			boolean allowTopLevelExclusion) {

		// Child snappers go into a local list, not into snappables; only this group's snapper is
		// added, and each child's snapping is merged into it.
		Collection<SimpleSnapper> children = new Vector<SimpleSnapper>();
		for(EntityObject child : getChildrenVector())
		{
			child.collectSimpleSnappables(children, allowTopLevelExclusion);
		}
		
		//at this point we can create a SimpleSnap with this object
		
		SimpleTransformableEntitySnapper thisSnappable = new SimpleTransformableEntitySnapper(this);
		snappables.add(thisSnappable);
		
		for(SimpleSnapper child : children)
		{
			child.mergeSnappingForEntity(thisSnappable);
		}
	}
	
	public void calculateDimensionsAndCenterPoint()
	{
		// The layout is minX, minY, maxX, maxY, starting at opposite extremes so that the first
		// child point sets both bounds.
		float[] extremePoints = new float[]
				{
					Float.MAX_VALUE, Float.MAX_VALUE,
					-Float.MAX_VALUE, -Float.MAX_VALUE
				};
		
		getExtremePointsChildren(extremePoints);
		
		float minX = extremePoints[0];
		float minY = extremePoints[1];
		float maxX = extremePoints[2];
		float maxY = extremePoints[3];
		
		setXDimension(maxX - minX);
		setYDimension(maxY - minY);
		// Children spanning x 2..6 and y 1..3 give dimensions 4 and 2 and a center of (4, 2, 0),
		// which is then converted to local space.
		setGeometricCenterPointLocal(convertPointToLocal(new Point3f(minX + getXDimension() / 2,
				minY + getYDimension() / 2, 0)));
	}

	@Override
	public boolean allowsLWTypeCalculations() {
		return false;
	}
}
