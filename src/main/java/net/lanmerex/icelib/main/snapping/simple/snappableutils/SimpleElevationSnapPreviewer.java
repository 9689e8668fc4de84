/*
 * Previews where an elevation would land by drawing it into a 2D container, but only when the
 * host's current side equals the elevation's side. draw2D builds a transform that mirrors x for
 * side 1, applies the elevation's world matrix and then an offset. It swaps in a new elevation
 * node and lets the entity draw itself into it. destroy2D detaches that node.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class SimpleElevationSnapPreviewer implements SnapPreviewEntityPainter {

	private ElevationEntity referencedElevation;
	private CanHostElevationPreviewer snapHost;
	/**
	 * Node from the last successful draw2D call, kept so that the next draw or destroy2D can
	 * remove it from its parent.
	 */
	private Ice2DElevationNode elevationNode;

	public SimpleElevationSnapPreviewer(ElevationEntity ee,	CanHostElevationPreviewer snapHost) {
		referencedElevation = ee;
		this.snapHost = snapHost;
	}

	@Override
	public void destroy2D(TransformableEntity proposedEntity) {
		// Clearing the field after removal makes repeat calls do nothing.
		if (elevationNode != null) {
			elevationNode.removeFromParent();
			elevationNode = null;
		}
	}

	@Override
	public void draw2D(TransformableEntity entity,int layer, Ice2DContainer container,SolutionSetting ss) {
		
		Point3f newPos = new Point3f();
		
		Matrix4f entityTransform = new Matrix4f();
		entityTransform.setIdentity();
		
		// do offset here
		Matrix4f offsetMatrix = new Matrix4f();
		offsetMatrix.setIdentity();

		int currentSide = snapHost.getReferenceSide();
		
		// When the sides differ nothing is drawn, and any node from an earlier draw stays
		// attached.
		if(currentSide == referencedElevation.getSide()){
			
			
			Point3f bPoint = referencedElevation.getBasePoint3f();
			// side 1 is drawn mirrored along x
			if(referencedElevation.getSide()==1){
				Transform3D tempTran = new Transform3D();
				tempTran.setScale(new Vector3d(-1,1,1));
				
				Matrix4f tempTranM4f = new Matrix4f();
				tempTran.get(tempTranM4f);
				
				entityTransform.mul(tempTranM4f);
			}
			
			// For side 1 the offset x becomes -2 times the base point's x. For example, a base x
			// of 3 gives -6. newPos y and z stay 0.
			if (currentSide == 0
					&& referencedElevation.getSide() == 1) {
				newPos.x += (2*-bPoint.x);
			}
			else if(referencedElevation.getSide()==1){
				newPos.x += (2*-bPoint.x);
			}
			
			
			
			// The y and z components are swapped when placed into the translation.
			offsetMatrix.setTranslation(new Vector3f(newPos.x,newPos.z,newPos.y));

			Matrix4f entWorldTransform = referencedElevation.getEntWorldSpaceMatrix();
			// Matrix4f.mul(m) computes this = this × m, so the result is mirror × world × offset,
			// and a point is offset first, then world-transformed, then mirrored.
			entityTransform.mul(entWorldTransform);
			entityTransform.mul(offsetMatrix);

			// The old node is detached before a new one is made, so at most one preview node from
			// this previewer stays in the container.
			if(elevationNode!=null){
				elevationNode.removeFromParent();
			}
			
			elevationNode = new Ice2DElevationNode("Elevations",
					referencedElevation, entityTransform, Ice2DElevationNode
							.getDefaultElevationMatrix());
			referencedElevation.getSide();
			container.add(elevationNode);
			// The node and the container are both told the current side after the node is added
			// and before the entity draws into it.
			elevationNode.setSide(currentSide);
			container.setSide(currentSide);
			
			entity.draw2DElevation(layer,elevationNode, true, ss);
		}
		
	}

}
