/*
 * Places a 3D model in the scene under a transform built from the view matrix, the object's solid
 * transform and an optional position, rotation and scale. It also manages one separately drawn
 * selection shape. draw3D clears the previous drawing, composes the matrices and hands the wrapped
 * group to the inherited draw3D. drawSelectionShape and removeSelectionShape attach and detach the
 * selection group held in the single field.
 */
package net.dalmedex.icecore.basemodule.util;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class Painter3D extends AbstractPainter3D{

	private TransformGroup selectionGroup;

	public void draw3D(Group paintingGroup, int drawMode, Group group, Matrix4f solidTransform, Paintable paintable){
		// Passing null position, rotation and scale makes the extra transform the identity.
		draw3D(paintingGroup, drawMode, group, solidTransform, null, null, null, paintable);
	}
	
	public void draw3D(Group paintingGroup, int drawMode, Group group, Matrix4f solidTransform, Vector3f position, Vector3f rotation, Vector3f scale, Paintable paintable) {
		// The old drawing is removed first, so a null group leaves nothing drawn.
		destroy3D();
	
		if(group != null) {
			Matrix4f aseTransform = calculateASETransformMatrix(position, rotation, scale);
			Transform3D objectTransform = get3DTransformMatrix(solidTransform, aseTransform);

			TransformGroup glmNodeGroup = new TransformGroup(objectTransform);
			glmNodeGroup.addChild(group);
			
			draw3D(paintingGroup, paintable, glmNodeGroup);
		}
	}

	/**
	 * Builds R * S * T by post-multiplying onto an identity, so a point is translated first, then
	 * scaled, then rotated, and the position is therefore scaled and rotated as well. Null parts
	 * are skipped, and angles are in radians.
	 */
	protected Matrix4f calculateASETransformMatrix(Vector3f position, Vector3f rotation, Vector3f scale){
		Matrix4f aseTransform = new Matrix4f();
		aseTransform.setIdentity();

		if(rotation != null) {	
			Transform3D aseRotationX=new Transform3D();
			Transform3D aseRotationY=new Transform3D();
			Transform3D aseRotationZ=new Transform3D();
			
			// rotX, rotY and rotZ each set the whole transform to that single rotation, so the
			// three are built separately and then multiplied.
			aseRotationX.rotX(rotation.x);
			aseRotationY.rotY(rotation.y);
			aseRotationZ.rotZ(rotation.z);

			// combine as X * Y * Z
			Transform3D aseRotation = aseRotationX;
			// In X * Y * Z the Z rotation is the one that acts on a point first.
			aseRotation.mul(aseRotationY);
			aseRotation.mul(aseRotationZ);
			
			// get matrix
			Matrix4f rotationMatrix = new Matrix4f();
			aseRotation.get(rotationMatrix);

			// apply rotation
			aseTransform.mul(rotationMatrix);
		}
		
		if(scale != null) {
			
			// apply scale
			Transform3D aseScale = new Transform3D();
			// Each axis can scale by a different amount.
			aseScale.setScale(new Vector3d(scale));

			// get matrix
			Matrix4f scaleMatrix = new Matrix4f();
			aseScale.get(scaleMatrix);

			// apply scale
			aseTransform.mul(scaleMatrix);
		}

		if(position != null) {
			// apply displacement
			Transform3D aseDisplacement  = new Transform3D();
			aseDisplacement.setTranslation(position);

			// get matrix
			Matrix4f displacementMatrix = new Matrix4f();
			aseDisplacement.get(displacementMatrix);

			// apply displacement
			aseTransform.mul(displacementMatrix);
		}

		return aseTransform;
	}

	/**
	 * Composes view * solid * ase, so the ASE transform acts on the model first, the solid
	 * transform places it, and the view matrix applies last.
	 */
	private static Transform3D get3DTransformMatrix(Matrix4f solidTransform, Matrix4f aseTransform) {
		Matrix4f objectTransform = new Matrix4f();
		objectTransform.setIdentity();

		// Move to the proper location, with the proper rotation.
		objectTransform.mul(Xith3DViewTransform.getViewMatrix());
		objectTransform.mul(solidTransform);

		// Apply the ASE transform matrix after the DalmeDex matrix.
		objectTransform.mul(aseTransform);

		return new Transform3D(objectTransform);
	}

	public void drawSelectionShape(Matrix4f transform, Shape3D shape){
		// Without a branch group nothing is attached and the field keeps its previous value.
		if(getIceBranchGroup() == null)
			return;

		Matrix4f solidTransform = new Matrix4f();
		solidTransform.setIdentity();

		solidTransform.mul(Xith3DViewTransform.getViewMatrix());
		solidTransform.mul(transform);
		Transform3D objectTransform = new Transform3D(solidTransform);

		// The field holds only the newest group, and removeSelectionShape detaches just that one.
		selectionGroup = new TransformGroup(objectTransform);
		getIceBranchGroup().addChild(selectionGroup);
		selectionGroup.addChild(shape);
	}
	
	public void removeSelectionShape(){
		if(selectionGroup != null){
			// Clearing the field makes a second call do nothing.
			selectionGroup.removeFromParentGroup();
			selectionGroup = null;
		}
	}
	
	public TransformGroup getSelectionGroup() {
		return selectionGroup;
	}

	public void setSelectionGroup(TransformGroup selectionGroup) {
		this.selectionGroup = selectionGroup;
	}
}
