/*
 * A trigger whose region is a BoundingCube, with every geometric test handed to that cube.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.utilities.MathUtilities;

public class TriggerCube extends Trigger {
	
	private BoundingCube cube;
	
	public TriggerCube(String triggerID, Float rotation, BoundingCube cube, TriggerUser entity) {
		super(triggerID, rotation, entity);
		this.cube = cube;
	}

	//intersects this trigger's cube with the given cube
	public boolean matchesCube(BoundingCube compareCube, boolean compare2D) {
		return cube.intersect(compareCube);
	}
	
	public boolean matchesLine(Point3f point1, Point3f point2, boolean compare2D, TriggerUser querier) {
		return cube.intersectsLine(point1, point2);
	}
	
	/**
	 * As in the cube and line tests, the 2D flag is not consulted; the cube's own intersection
	 * decides the result.
	 */
	public boolean matchesPoint(Point3f point, boolean compare2D) {
		return cube.intersect(point);
	}

	/**
	 * Equal only to another TriggerCube whose world lower and upper corners each lie within
	 * TRIGGER_TOLERANCE_3D of this cube's corners, and which then passes the ID, rotation and
	 * entity checks in Trigger.
	 */
	public boolean equalsTrigger(TriggerInterface triggerInterface) {
		if (triggerInterface instanceof TriggerCube) {
			TriggerCube triggerCube = (TriggerCube) triggerInterface;
			if (!MathUtilities.isSamePoint(cube.getLowerWorld(), triggerCube.cube.getLowerWorld(), TRIGGER_TOLERANCE_3D)) {
				return false;
			} else if (!MathUtilities.isSamePoint(cube.getUpperWorld(), triggerCube.cube.getUpperWorld(), TRIGGER_TOLERANCE_3D)) {
				return false;
			} 
			return super.equalsTrigger(triggerInterface);
		}
		return false;
	}
}
