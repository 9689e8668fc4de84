/*
 * Keeps one vertical support mount child at each segment base point of the enclosing sub iLine
 * except the first segment's. On a solve that starts modified, it compares the sub iLine's
 * segments against its current mount children. Each later segment's base point either reuses a
 * mount whose base point equals it exactly, or gets a new mount created from the child type
 * registered for VerticalSupportMount. Any mount left unmatched is destroyed. Matching uses exact
 * Point3f equality, so a base point that moves at all gets a new mount and the old one is removed.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.VerticalSupportMount;
import net.dalmedex.icecore.basemodule.interfaces.VerticalSupportMountContainer;

public class BasicVerticalSupportMountContainer extends TypeableEntity
		implements VerticalSupportMountContainer {

	public BasicVerticalSupportMountContainer(String id, TypeObject type,
			OptionObject option) {
		super(id, type, option);
	}

	public BasicVerticalSupportMountContainer buildClone(
			BasicVerticalSupportMountContainer newObject) {
		super.buildClone(newObject);
		return newObject;
	}

	public BasicVerticalSupportMountContainer buildClone2(
			BasicVerticalSupportMountContainer newObject) {
		super.buildClone2(newObject);
		return newObject;
	}

	public Object clone() {
		return buildClone(new BasicVerticalSupportMountContainer(getId(),
				currentType, currentOption));
	}

	public EntityObject buildFrameClone(
			BasicVerticalSupportMountContainer newObject, EntityObject target) {
		super.buildFrameClone(newObject, target);
		return newObject;
	}

	/**
	 * Linear scan of the children; returns the first VerticalSupportMount whose base point equals
	 * basePoint under Point3f.equals, or null.
	 */
	public VerticalSupportMount getVerticalSupportMountAt(Point3f basePoint) {
		for (Iterator<EntityObject> i = getChildren(); i.hasNext();) {
			Object object = i.next();
			if (object instanceof VerticalSupportMount) {
				VerticalSupportMount pipeMountPoint = (VerticalSupportMount) object;
				if (pipeMountPoint.getBasePoint3f().equals(basePoint)) {
					return pipeMountPoint;
				}
			}
		}
		return null;
	}

	public void solve() {
		// Captured before super.solve() so validation still runs if the superclass clears the
		// flag.
		boolean modified = isModified();
		super.solve();
		if (modified) {
			validateVerticalSupportMounts();
		}
	}

	private void validateVerticalSupportMounts() {
		// Working copy of the current mounts; each matched mount is removed from it, so whatever
		// remains after the loop is destroyed.
		Collection<VerticalSupportMount> mountPointSet = getVerticalSupportMounts();
		Segment lastSegment = null;
		Collection<Segment> segments = getSegments();
		if (segments != null) {
			for (Segment segmentPoint : segments) {
				// Skips the first segment: with segments A, B and C, only B's and C's base points
				// get mounts.
				if (lastSegment != null) {
					Point3f basePoint = segmentPoint.getBasePoint3f();
					VerticalSupportMount pipeMountPoint = getVerticalSupportMountAt(basePoint);
					if (pipeMountPoint == null) {
						VerticalSupportMount newPipeMountPoint = getNewVerticalSupportMount();
						if (newPipeMountPoint != null) {
							newPipeMountPoint.setBasePoint(basePoint);
							// New mounts are not in mountPointSet, so the destroy pass below
							// leaves them alone.
							addToTree((EntityObject) newPipeMountPoint);
						} else {
							System.err
									.println("Having problems creating new vertical support mount!!!");
						}
					} else {
						mountPointSet.remove(pipeMountPoint);
					}
				}
				lastSegment = segmentPoint;
			}
		} else {
			// With no segments nothing is matched, so the loop below destroys every existing
			// mount.
			System.err
					.println("Cannot validate vertical supports mounts. Can't find segments!!!!");
		}

		for (VerticalSupportMount pipeMountPoint : mountPointSet) {
			pipeMountPoint.destroy();
		}
	}

	public Collection<Segment> getSegments() {
		SubILineInterface iLine = getMyParentSubILine();
		if (iLine != null) {
			return iLine.getSegments();
		} else {
			return null;
		}
	}

	public SubILineInterface getMyParentSubILine() {
		EntityObject parent = getParentEntity();
		while (parent != null) {
			if (parent instanceof SubILineInterface) {
				return (SubILineInterface) parent;
			}
			parent = parent.getParentEntity();
		}
		return null;
	}

	private Collection<VerticalSupportMount> getVerticalSupportMounts() {
		// Collected into a separate Vector so removals and destroy() calls work on this copy
		// rather than on the child iterator.
		Collection<VerticalSupportMount> pipeMountPointStore = new Vector<VerticalSupportMount>();
		for (Iterator<EntityObject> i = getChildren(); i.hasNext();) {
			Object object = i.next();
			if (object instanceof VerticalSupportMount) {
				pipeMountPointStore.add((VerticalSupportMount) object);
			}
		}
		return pipeMountPointStore;
	}

	public VerticalSupportMount getNewVerticalSupportMount() {
		// Returns null when no child type is defined for VerticalSupportMount, which validation
		// reports and skips; otherwise the new entity takes the type's id and default option.
		TypeObject type = getChildTypeFor(VerticalSupportMount.class);
		if (type != null) {
			return (VerticalSupportMount) EntityObject.createNewEntity(type
					.getId(), type, type.getDefaultOption());
		}
		return null;
	}

}
