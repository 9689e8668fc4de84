/*
 * Lets callers set transforms with Java3D Transform3D values by converting them through
 * MathLibraryConversions into the Xith3D form the superclass stores.
 */
package net.dalmedex.xith;

import javax.media.j3d.Transform3D;

import net.dalmedex.vecmath.MathLibraryConversions;

public class TransformGroup extends org.xith3d.scenegraph.TransformGroup{

	public TransformGroup() {
		super();
	}

	public TransformGroup(Transform3D t) {
		super(MathLibraryConversions.toXithTransform3D(t));
	}

	public final void setTransform(Transform3D transform) {
		
		
		// The current transform is passed along with the new one so the conversion can work with
		// the group's existing transform object.
		setTransform(MathLibraryConversions.toXithTransform3D(transform, getTransform()));
	}
	
}
