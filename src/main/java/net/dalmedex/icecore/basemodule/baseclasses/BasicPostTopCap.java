/*
 * A cap entity for the top of a post that solves like other typed entities but does not store its
 * own rotation; setTopCapRotation climbs the parent chain through getParentIntersection and writes
 * the z angle into the nearest BasicIntersection's named rotation "PostTopCap". With no
 * intersection ancestor the call does nothing, and without that named rotation it only prints a
 * message.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class BasicPostTopCap extends TransformableEntity {

	public BasicPostTopCap(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public BasicPostTopCap buildClone(BasicPostTopCap clone) {
		super.buildClone(clone);
		return clone;
	}

	public BasicPostTopCap buildClone2(BasicPostTopCap clone) {
		super.buildClone2(clone);
		return clone;
	}

	public Object clone() {
		return buildClone(new BasicPostTopCap(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicPostTopCap clone, EntityObject parent) {
		super.buildFrameClone(clone, parent);

		return (clone);
	}

	/**
	 * user to set the rotation of the cap. 
	 */
	public void setTopCapRotation(float zvalue) {
		BasicIntersection bi = getParentIntersection();
		if (bi != null) {
			Vector3f rot = bi.getNamedRotationLocal("PostTopCap");
			if (rot != null) {
				// Zeroes x and y, keeping only the z angle, in the vector returned for
				// "PostTopCap".
				rot.set(0, 0, zvalue);
			} else {
				System.err.println("Cannot set postTopCap rotation because named rotation 'PostTopCap' is not defined!");
			}
		}
	}

	/**
	 * Checks the direct parent first and returns the closest BasicIntersection ancestor, or null
	 * when the chain ends without one.
	 */
	public BasicIntersection getParentIntersection() {
		BasicIntersection res = null;
		EntityObject parent = getParentEntity();
		while (parent != null) {
			if (parent instanceof BasicIntersection) {
				res = (BasicIntersection)parent;
				break;
			}
			parent = parent.getParentEntity();
		}
		return res;
	}

	public void solve() {
		// Option and child types are refreshed only when the cap is marked modified, and always
		// before the inherited solve.
		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}

		super.solve();
	}

}
