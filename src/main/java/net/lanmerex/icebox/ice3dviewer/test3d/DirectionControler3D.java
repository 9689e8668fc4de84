/*
 * Concrete controller for one axis, chosen by typeOfControler as X, Y or Z. The constructor takes
 * that axis's arrow shape from the shared icon branch and sets a thin box along the axis for ray
 * picking. It nests a copy of the shape under two fixed 90-degree rotations inside myTG. doControl
 * then moves or spins the entity along or about the same axis and refreshes the cached world
 * matrix.
 */
package net.lanmerex.icebox.ice3dviewer.test3d;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.xith.TransformGroup;

public class DirectionControler3D extends Controler3D {

	public static final int X_DIRECTION = 0;
	public static final int Y_DIRECTION = 1;
	public static final int Z_DIRECTION = 2;

	protected TransformGroup ucsIconRot1 = new TransformGroup();	// this is a sub-rotation branch
	protected TransformGroup ucsIconRot2 = new TransformGroup();	// this is a sub-rotation branch
	protected Transform3D rot1 = new Transform3D();	// this is the sub-rotation transform
	protected Transform3D rot2 = new Transform3D();	// this is the sub-rotation transform

	protected int type;

	/**
	 * A type other than 0, 1 or 2 leaves myShape and myBoundingCube unset, so no axis geometry is
	 * added.
	 */
	public DirectionControler3D (
			String signature,
			TestEntity3D entity,
			int typeOfControler
	) {
		super(signature, entity);

		type = typeOfControler;
		
		if (type == X_DIRECTION) {
			myShape = Utility3D.findShapeBySubstring(ucsIconBranch, "X");
			// The pick box is 0.6 units thick and runs 10 units from the origin along the positive
			// axis; the Y and Z boxes follow the same pattern.
			myBoundingCube = new BoundingCube(new Point3f(0,-0.3f,-0.3f), new Point3f(10,0.3f,0.3f));		//min/max
		}
		if (type == Y_DIRECTION) {
			myShape = Utility3D.findShapeBySubstring(ucsIconBranch, "Y");
			myBoundingCube = new BoundingCube(new Point3f(-0.3f,0,-0.3f), new Point3f(0.3f,10,0.3f));	//min/max
		}
		if (type == Z_DIRECTION) {
			myBoundingCube = new BoundingCube(new Point3f(-0.3f,-0.3f,0.0f), new Point3f(0.3f,0.3f,10.0f));	//min/max
			myShape = Utility3D.findShapeBySubstring(ucsIconBranch, "Z");
		}
		

		// set up the sub-branch rotator
		rot1.rotX((float) Math.PI / 2.0f);
		// The shape copy sits inside ucsIconRot1, which sits inside ucsIconRot2, so the rotation
		// about X is applied to the shape before the rotation about Z.
		rot2.rotZ((float) Math.PI / 2.0f);
		ucsIconRot1.setTransform(rot1);
		ucsIconRot2.setTransform(rot2);

		// just pick the axis desired; this makes it so I may choose none for the floor
		if (null != myShape) {
			ucsIconRot1.addChild(myShape.sharedCopy());
		}

		ucsIconRot2.addChild(ucsIconRot1);
		myTG.addChild(ucsIconRot2);				
		myTG.setTransform(myT);
		addChild(myTG);
	}

	public void doControl(
			float delta,
			float amt,
			boolean grabMain,
			boolean freeMove) {
		// grabMain and freeMove can both be true, in which case the entity is translated and then
		// rotated by the same delta.
		if (type == X_DIRECTION) {
			if (grabMain) {
				myEntity.translateX(delta);
			}
			
			if (freeMove) {
				myEntity.rotateX(delta);
			}

			// Recomputing here keeps worldSpaceMatrix in step with the entity that was just moved.
			calculateParentSpaceMatrix();
		}

		if (type == Y_DIRECTION) {
			if (grabMain) {
				myEntity.translateY(delta);
			}

			if (freeMove) {
				myEntity.rotateY(delta);
			}
			
			calculateParentSpaceMatrix();
		}

		if (type == Z_DIRECTION) {
			if (grabMain) {
				myEntity.translateZ(delta);
			}

			if (freeMove) {
				myEntity.rotateZ(delta);
			}
			
			calculateParentSpaceMatrix();
		}
	}

}
