/*
 * A 2D canvas node that groups child nodes under one transform. When children are painted, its own
 * matrix is multiplied onto the matrix the parent hands down, so every child draws in the
 * cluster's elevation space. The static helpers build that matrix from the cluster's world matrix,
 * its adjustment matrices and the inverted elevation offset, and setElevationMatrix writes the
 * result into the node. Image storage, and the root that each added child receives, come from the
 * shared rootNode.
 */
package com.dalmedex.icebox.icecore.elevations;

import com.dalmedex.icebox.icecore.aspects.IceElevationSetAspect;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/**
 * This class is used with elevation aspects, it's a point in space which
 * acts as a root for all nodes attached to another entity (in a parent parent
 * parent cluster). Nodes can be added to it directly and are treated as group.
 * */

public class ClusterElevation2DNode extends Ice2DNode implements Ice2DContainer{
	
	 /**
	  * The constructor sets this to identity, so a new node leaves its children's painting matrix
	  * unchanged until setElevationMatrix or setMatrix replaces it.
	  */
	 private Matrix4f matrix = new Matrix4f();
	 TransformableEntity entity;
	 private static final long serialVersionUID = -8853829535379230399L;
	 public ClusterElevation2DNode(String name, TransformableEntity entity) {
		super(name);
		matrix.setIdentity();
		this.entity = entity;
	}
	 
	 @Override
	protected void paint(Graphics2D g, Transform3D trans, Matrix4f matrix_, byte lod) {
		super.paint(g, trans, matrix_, lod);
	}
	
		@Override
		protected void paintChildren(Graphics2D g, Transform3D trans, Matrix4f matrix_, byte lod) {
			// Copies the incoming matrix before multiplying so the caller's matrix is not altered;
			// children receive parent × this matrix, e.g. with identity here they paint exactly as
			// under the parent.
			Matrix4f newParentMatrix = new Matrix4f(matrix_);
			newParentMatrix.mul(matrix);
			super.paintChildren(g, trans, newParentMatrix, lod);
			
		}
		
		
		public Matrix4f getMatrix() {
			return matrix;
		}
		
		/**
		 * Stores the given reference rather than a copy, so later changes to that object,
		 * including writes by setElevationMatrix, show through both holders.
		 */
		public void setMatrix(Matrix4f matrix) {
			this.matrix = matrix;
		}
		
		public void setElevationMatrix(ElevationClusterEntity ce, 
				IceElevationSetAspect elevationAspect , 
				Matrix4f entityMatrix, 
				Matrix4f parentMatrix) {
			// Writes into the current matrix object in place instead of allocating a new one.
			calculateTransformMatrix(ce, elevationAspect, entityMatrix, parentMatrix, matrix);
		}
		
		/**
		 * Computes the transform matrix without the cluster's world space matrix.
		 */
		public static void calculateTransformMatrixCAD(ElevationClusterEntity ce, 
				IceElevationSetAspect elevationAspect , 
				Matrix4f parentMatrix,
				Matrix4f entityMatrix,
				Matrix4f outputMatrix) {
			// Same product as calculateTransformMatrix but without the cluster's world-space
			// matrix at the front: entity × each adjustment × parent × offset⁻¹. With vecmath's
			// mul (this = this × m), the inverted offset is the first transform applied to a
			// column point.
			outputMatrix.setIdentity();

			Matrix4f elevationOffsetInverse = new Matrix4f(elevationAspect.getElevationOffsetMatrix());
			elevationOffsetInverse.invert();
			outputMatrix.mul(entityMatrix);
			for (Matrix4f m : ce.getElevationAdjustmentMatrixes()) {
				outputMatrix.mul(m);
			}
			outputMatrix.mul(parentMatrix);
			outputMatrix.mul(elevationOffsetInverse);
		}
		
		
		/**
		 * Computes the transform matrix starting from the cluster's world space matrix.
		 */
		public static void calculateTransformMatrix(ElevationClusterEntity ce, 
				IceElevationSetAspect elevationAspect , 
				Matrix4f parentMatrix,
				Matrix4f entityMatrix,
				Matrix4f outputMatrix) {
			// Inverts a copy, so the aspect's own offset matrix is left as it is. The result is
			// world × entity × each adjustment in list order × parent × offset⁻¹; the order
			// matters because matrix products do not commute, and an empty adjustment list simply
			// drops that factor.
			Matrix4f elevationOffsetInverse = new Matrix4f(elevationAspect.getElevationOffsetMatrix());
			elevationOffsetInverse.invert();
			outputMatrix.setIdentity();
			outputMatrix.mul(ce.getEntWorldSpaceMatrix());
			outputMatrix.mul(entityMatrix);
			for (Matrix4f m : ce.getElevationAdjustmentMatrixes()) {
				outputMatrix.mul(m);
			}
			outputMatrix.mul(parentMatrix);
			outputMatrix.mul(elevationOffsetInverse);
		}
		
		
		@Override
		public void add(Ice2DNode n) {
			// Gives the child the same rootNode as this node before adding it, so the child shares
			// this node's root.
			n.setRootNode(rootNode);
			super.add(n);
		}
				
	@Override
	public void addBufferedImage(String key, Image i) {
		// Images are not kept per cluster: all four image methods forward to rootNode with the
		// same key and scale.
		rootNode.addBufferedImage(key, i);
	}
	
	@Override
	public void addBufferedImage(String key, Image i, float scale) {
		rootNode.addBufferedImage(key, i, scale);
	}
	
	@Override
	public BufferedImage getBufferedImage(String key) {
		return rootNode.getBufferedImage(key);
	}
	
	@Override
	public BufferedImage getBufferedImage(String key, float scale) {
		return rootNode.getBufferedImage(key, scale);
	}
	
	public String toString() {
		return super.toString() + "Ice2DTranformNode";
	}
	@Override
	public int getSide() {
		// Always -1, and setSide ignores its argument, so the cluster reports no side.
		return -1;
	}
	@Override
	public void setSide(int side) {
		
	}

	@Override
	public boolean containsNode(Ice2DNode n) {
		// Checks direct children only; nodes nested deeper are not found.
		return children.contains(n);
	}

	@Override
	public void removeNode(Ice2DNode n) {
		super.remove(n);
	}

	@Override
	public void lockWriteLock() {
		
	}
	
	@Override
	public void unlockWriteLock() {
		
	}
	
	@Override
	public boolean isShowFrameMode() {
		return true;
	}
	
	@Override
	public void setShowFrameMode(boolean showFrameMode) {
		
	}
	
	@Override
	public boolean showSideLabel() {
		return false;
	}
	@Override
	public Matrix4f getRootMatrix() {
		return getMatrix();
	}
	@Override
	/**
	 * Returns the first selectable picked among the children, otherwise returns null
	 */
	public Selectable pick(Ray r, Point3f distance) {
		// Children are tried in iterator order and the first non-null pick wins, so a later
		// overlapping child is never reported; every child receives the same ray and distance
		// point.
		Selectable pickedChild = null;
		Iterator it = getChildren();
		Ice2DNode childNode;
		while(it.hasNext()) {
			childNode = (Ice2DNode)it.next();
			pickedChild = childNode.pick(r, distance);
			if (pickedChild != null) return pickedChild;
		}
		return null;
	}

}
