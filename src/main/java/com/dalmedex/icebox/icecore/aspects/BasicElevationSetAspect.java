/*
 * Gives a transformable host entity its elevation behaviour: deciding whether it references an
 * elevation, placing one image per side in a 2D container, and supplying the points that line it
 * up inside an elevation cluster. Each public drawXElevationImage call maps to a side index.
 * drawElevationImageForSide then picks that side's three attribute names, and drawElevationImage
 * resolves the image file and the attribute transform. createNodeForSide loads the image, and
 * createElevationImage composes the node's placement matrix. initializePaintingTransforms must run
 * before any drawing, because both node creation and placement do nothing while startingMatrix is
 * null.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterUtilities;
import net.lanmerex.icelib.main.IceEntityTypeFilter;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class BasicElevationSetAspect implements IceElevationSetAspect {

	/**
	 * Host whose elevation list, bounding cube, dimensions and current option attributes feed
	 * every method here.
	 */
	private TransformableEntity hostEntity;

	public BasicElevationSetAspect (TransformableEntity hostEntity) {
		this.hostEntity = hostEntity;
	}

	/**
	 * Copied onto each image node just before it is added to the container; it stays false with
	 * the one-argument constructor.
	 */
	private boolean forcePlotPaint = false;
	public BasicElevationSetAspect (TransformableEntity hostEntity, boolean forcePlotPaint) {
		this.hostEntity = hostEntity;
		this.forcePlotPaint = forcePlotPaint;
	}

	@Override
	public boolean hasReferenceElevation (Long elevationId) {
		// The host's own list is checked first, and only a miss falls back to the parent chain.
		boolean hasRef = hostEntity.getElevationList().contains(elevationId);
		if (hasRef == false) {
			hasRef = checkParentsForReference(elevationId, hasRef);
		}
		return hasRef;
	}

	/**
	 * Walks the host's filtered parent chain and stops at the first parent whose elevation aspect
	 * reports the id. That aspect's hasReferenceElevation may check its own parents too, so a
	 * match further up can count. Parents without an elevation aspect are skipped.
	 */
	private boolean checkParentsForReference(Long elevationId, boolean hasRef) {
	    // if we get here, check parents.  Stop at the first one with a true
		for (Iterator parentChain = NodeAspectUtilities.getFilteredParentChain(getHostEntity(), new IceEntityTypeFilter()).iterator(); parentChain.hasNext();) {
			final IceEntity ent = (IceEntity) parentChain.next();
			final IceElevationSetAspect elevationAspect = ent.findAspect(IceElevationSetAspect.class);
			if (elevationAspect != null && elevationAspect.hasReferenceElevation (elevationId)) {
				hasRef = true;
				break;
			}
		}
		return hasRef;
	}

	@Override
	public Point3f convertWorldPointToLocal(Point3f point) {
		// Passes a new copy, so the caller's point is not the object handed to the host's
		// conversion.
		return hostEntity.convertPointToLocal (new Point3f (point));
	}

	@Override
	public float getViewTolerance() {
		return 0.00f;
	}

	// sides: 0 top, 1 bottom, 2 left, 3 right, 4 rear, 5 front
	@Override
	public void drawTopElevationImage(int plotId, Ice2DContainer container, SolutionSetting solutionSettings) {
		drawElevationImageForSide (plotId, container, solutionSettings, 0);
	}

	@Override
	public void drawBottomElevationImage(int plotId, Ice2DContainer container, SolutionSetting solutionSettings) {
		drawElevationImageForSide (plotId, container, solutionSettings, 1);
	}

	@Override
	public void drawLeftElevationImage(int plotId, Ice2DContainer container, SolutionSetting solutionSettings) {
		drawElevationImageForSide (plotId, container, solutionSettings, 2);
	}

	@Override
	public void drawRightElevationImage(int plotId, Ice2DContainer container, SolutionSetting solutionSettings) {
		drawElevationImageForSide (plotId, container, solutionSettings, 3);
	}

	@Override
	public void drawFrontElevationImage(int plotId, Ice2DContainer container, SolutionSetting solutionSettings) {
		// Front is side 5 and rear is side 4, following the side numbering above
		// drawTopElevationImage.
		drawElevationImageForSide (plotId, container, solutionSettings, 5);
	}

	@Override
	public void drawRearElevationImage(int plotId, Ice2DContainer container, SolutionSetting solutionSettings) {
		drawElevationImageForSide (plotId, container, solutionSettings, 4);
	}

	/**
	 * A side outside 0 to 5 leaves the node null, so nothing is added. A null node from
	 * drawElevationImage is skipped the same way; that happens when there is no file, the image
	 * can't be loaded, or the transforms are not initialized.
	 */
	public void drawElevationImageForSide(int plotId, Ice2DContainer container, SolutionSetting solutionSettings, int side) {

		Ice2DLightNode elevationNode = null;
		// Each side reads its own path, file and transform attribute names from the host's current
		// option; for example, side 2 uses the ClusterElevation_Left names.
		switch (side) {
			case 0 :
				elevationNode = drawElevationImage (plotId, container, solutionSettings, side, "ClusterElevation_Top_Image_Path", "ClusterElevation_Top_Image_File", "ClusterElevation_Top_Transform");
				break;
			case 1:
				elevationNode = drawElevationImage (plotId, container, solutionSettings, side, "ClusterElevation_Bottom_Image_Path", "ClusterElevation_Bottom_Image_File", "ClusterElevation_Bottom_Transform");
				break;
			case 2:
				elevationNode = drawElevationImage (plotId, container, solutionSettings, side, "ClusterElevation_Left_Image_Path", "ClusterElevation_Left_Image_File", "ClusterElevation_Left_Transform");
				break;
			case 3:
				elevationNode = drawElevationImage (plotId, container, solutionSettings, side, "ClusterElevation_Right_Image_Path", "ClusterElevation_Right_Image_File", "ClusterElevation_Right_Transform");
				break;
			case 4:
				elevationNode = drawElevationImage (plotId, container, solutionSettings, side, "ClusterElevation_Rear_Image_Path", "ClusterElevation_Rear_Image_File", "ClusterElevation_Rear_Transform");
				break;
			case 5:
				elevationNode = drawElevationImage (plotId, container, solutionSettings, side, "ClusterElevation_Front_Image_Path", "ClusterElevation_Front_Image_File", "ClusterElevation_Front_Transform");
				break;
			default:
				break;
		}

		if (elevationNode != null) {
			elevationNode.setForcePlotPaint(forcePlotPaint);
			container.add (elevationNode);
		}
	}

	public Ice2DLightNode drawElevationImage(int plotId, Ice2DContainer container, SolutionSetting solutionSettings, int side, String pathAttribute, String fileAttribute, String transformAttribute) {
		File elevationFile = null;
		// If either attribute name is null, no file is looked up, and createNodeForSide then
		// returns null.
		if (pathAttribute != null && fileAttribute != null)
			elevationFile = Resource.getFileResource (hostEntity.getCurrentOption(), pathAttribute, fileAttribute);
		// Identity is kept when the option has no transform attribute; otherwise
		// calculateTransformFromAttribute fills the matrix from that attribute.
		Matrix4f elevationTransform = new Matrix4f();
		elevationTransform.setIdentity();

		Attribute t = hostEntity.getCurrentOption().getAttributeObject (transformAttribute);
		if (t != null) {
			Ice2DUtilities.calculateTransformFromAttribute (elevationTransform, false, t, true, hostEntity);
		}

		// The node is built first and passed in. createElevationImage only sets its matrix, and
		// passes a null node straight back.
		return createElevationImage (plotId, container, side, elevationFile, elevationTransform, createNodeForSide(side, elevationFile));
	}

	/**
	 * Returns null when the file is null, when loading throws IOException (the error is printed,
	 * not rethrown), when loading yields no image, or when initializePaintingTransforms has not
	 * yet set startingMatrix. The node is created on the host's default layer.
	 */
	public Ice2DLightNode createNodeForSide(int side, File elevationFile) {

		Ice2DLightImageNode imageNode = null;

		if (elevationFile != null) {
			BufferedImage bufferedImage = null;
			try {
				bufferedImage = ImagePool.getImagePool().getImage(elevationFile, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bufferedImage != null && startingMatrix != null) {
				imageNode = new Ice2DLightImageNode (hostEntity.getDefaultLayerName(), hostEntity, bufferedImage);
			}
		}
		return imageNode;
	}


	/**
	 * Translation to the lower corner of the host's bounding cube; it is null until
	 * initializePaintingTransforms runs.
	 */
	private Matrix4f startingMatrix;
	@Override
	public void initializePaintingTransforms() {
		startingMatrix = new Matrix4f();
		startingMatrix.setIdentity();
		BoundingCube bounds = hostEntity.getBoundingCube();
		Point3f startPoint = new Point3f (bounds.getLowerX(), bounds.getLowerY(), bounds.getLowerZ());
		Matrix4f startTransform = new Matrix4f();
		startTransform.setIdentity();
		// Only x and y of the lower corner are used, and z is set to 0. For example, a lower
		// corner of (2, 3, 4) gives a translation of (2, 3, 0).
		startTransform.setTranslation(new Vector3f (startPoint.x, startPoint.y, 0f));
		// Multiplying into an identity matrix leaves startingMatrix equal to startTransform.
		startingMatrix.mul (startTransform); // we want the origin of the image to be at the origin of the cube
	}


	/**
	 * Composes build = startingMatrix × rotation(s) × offset × elevationTransform. Each mul
	 * multiplies on the right, so a point is moved by elevationTransform first and by
	 * startingMatrix last.
	 */
	public Ice2DLightNode createElevationImage(int plotId, Ice2DContainer container, int side, File elevationFile, Matrix4f elevationTransform, Ice2DLightNode imageNode) {
		if (imageNode != null && startingMatrix != null) {
			Matrix4f build = new Matrix4f();
			build.setIdentity ();
			Matrix4f rotation = new Matrix4f();
			rotation.setIdentity();
			Matrix4f down = new Matrix4f();
			down.setIdentity();
			Matrix4f invTansform = new Matrix4f();
			invTansform.setIdentity();

			build.mul (startingMatrix);

			switch (side) {
				case 0 :
					// Top: the y offset of -YDimension is applied before the 180° turn about X
					// flips y. A local y of 0 therefore ends at YDimension and a y of YDimension
					// ends at 0, mirroring the image across the host's depth.
					rotation.rotX ((float)Math.toRadians (180));
					build.mul (rotation);
					down.setTranslation(new Vector3f (0, -hostEntity.getYDimension(), 0f));
					build.mul (down);
					build.mul (elevationTransform);
					break;
				case 1:
					// Bottom uses no rotation or offset, only the attribute transform and then the
					// starting translation.
					build.mul (elevationTransform);
					break;
				case 2:
					// Left, right and rear first turn -90° about X and then about Y by 90°, -90°
					// or 180°. Front uses only the X turn. Each side's offset shifts the image by
					// the host's dimensions before those turns.
					rotation.rotX ((float) Math.toRadians (-90));
					build.mul (rotation);
					rotation.setIdentity();
					rotation.rotY ((float)Math.toRadians (90));
					build.mul (rotation);
					down.setTranslation(new Vector3f (-hostEntity.getYDimension(), -hostEntity.getZDimension(), 0f));
					build.mul (down);
					build.mul (elevationTransform);
					break;
				case 3:
					rotation.rotX ((float) Math.toRadians (-90));
					build.mul (rotation);
					rotation.setIdentity();
					rotation.rotY ((float)Math.toRadians (-90));
					build.mul (rotation);
					down.setTranslation(new Vector3f (0, -hostEntity.getZDimension(), -hostEntity.getXDimension()));
					build.mul (down);
					build.mul (elevationTransform);
					break;
				case 4:
					rotation.rotX ((float) Math.toRadians (-90));
					build.mul (rotation);
					rotation.setIdentity();
					rotation.rotY ((float)Math.toRadians (180));
					build.mul (rotation);
					down.setTranslation(new Vector3f (-hostEntity.getXDimension(), -hostEntity.getZDimension(), -hostEntity.getYDimension()));
					build.mul (down);
					build.mul (elevationTransform);
					break;
				case 5:
					rotation.rotX ((float) Math.toRadians (-90));
					build.mul (rotation);
					down.setTranslation(new Vector3f (0f, -hostEntity.getZDimension(), 0f));
					build.mul (down);
					build.mul (elevationTransform);
					break;
				// An unknown side leaves build equal to startingMatrix, without the attribute
				// transform.
				default:
					break;
			}

			// Replaces the node's manipulation matrix. When imageNode or startingMatrix is null,
			// the node comes back unchanged.
			imageNode.setManipulationMatrix (build);
		}
		return imageNode;
	}

	@Override
	public Point3f getStartPointForClusterRotation(ElevationClusterEntity elevationClusterEntity) {
		// The rotation ends sit at both ends of the host's local x extent on its centre line. For
		// example, an XDimension of 10 gives local x of -5 and 5, which are converted to world
		// space.
		Point3f startPoint = new Point3f (-hostEntity.getXDimension()/2f, 0, 0);
		return hostEntity.convertPointToWorldSpace (startPoint);
	}

	@Override
	public Point3f getEndPointForClusterRotation(ElevationClusterEntity elevationClusterEntity) {
		Point3f endPoint = new Point3f (hostEntity.getXDimension()/2f, 0, 0);
		return hostEntity.convertPointToWorldSpace (endPoint);
	}


	// orders the outermost points so that the start point is the one further left in the host's local space
	@Override
	public Point3f getStartPointForClusterElevation(ElevationClusterEntity elevationClusterEntity) {

		// Both entries stay null when every projected pair is 0 apart; the world position of the
		// local origin is then returned.
		Point3f pts[] = calculateOuterMostBoundingPoints (elevationClusterEntity);
		if (pts[0] != null && pts[1] != null) {

			// calculate left most point
			Point3f leftMost = hostEntity.convertPointToLocal(pts[0]);
			Point3f rightMost = hostEntity.convertPointToLocal(pts[1]);

			// Comparing local x makes the start the leftmost point in the host's own frame,
			// whatever order the search found the points in. On equal x, pts[1] is returned here
			// and pts[0] becomes the end.
			if (leftMost.x < rightMost.x)
				return pts[0];
			else
				return pts[1];

		}

		return hostEntity.convertPointToWorldSpace(new Point3f());

	}

	@Override
	public Point3f getEndPointForClusterElevation(ElevationClusterEntity elevationClusterEntity) {

		Point3f pts[] = calculateOuterMostBoundingPoints (elevationClusterEntity);
		if (pts[0] != null && pts[1] != null) {

			// calculate right most point
			Point3f leftMost = hostEntity.convertPointToLocal(pts[0]);
			Point3f rightMost = hostEntity.convertPointToLocal(pts[1]);

			if (leftMost.x < rightMost.x)
				return pts[1];
			else
				return pts[0];

		}

		// Fallback end is one local unit along x from the start's fallback origin, so start and
		// end still differ.
		return hostEntity.convertPointToWorldSpace(new Point3f(1,0,0));
	}

	@Override
	public boolean shouldDrawInClusterElevation(
			ElevationClusterEntity elevationClusterEntity) {
		// Hands this aspect to the shared cluster utility, which makes the decision.
		return ElevationClusterUtilities.shouldEntityDrawInClusterElevation(elevationClusterEntity, this);
	}

	@Override
	public Matrix4f getElevationOffsetMatrix() {
		return hostEntity.getEntWorldSpaceMatrix();
	}


	// finds the two bounding cube corners whose projections onto the user clicked line are farthest apart
	public Point3f[] calculateOuterMostBoundingPoints(ElevationClusterEntity elevationClusterEntity) {

		Point3f userClickedPrev = elevationClusterEntity.getUserClickedPlaneStart();
		Point3f userClickedNext = elevationClusterEntity.getUserClickedPlaneEnd();

		BoundingCube bounds = hostEntity.getBoundingCube();

		// Only four of the eight corners are candidates: the lower corner, the upper corner, and
		// two mixed corners at the lower z.
		Point3f leftBack = new Point3f (bounds.getLower().getX(), bounds.getLower().getY(), bounds.getLower().getZ());
		Point3f rightFront = new Point3f (bounds.getUpper().getX(), bounds.getUpper().getY(), bounds.getUpper().getZ());
		Point3f leftFront = new Point3f (leftBack.x, rightFront.y, leftBack.z);
		Point3f rightBack = new Point3f (rightFront.x, leftBack.y, leftBack.z);

		leftBack = hostEntity.convertPointToWorldSpace(leftBack);
		rightFront = hostEntity.convertPointToWorldSpace(rightFront);
		leftFront = hostEntity.convertPointToWorldSpace(leftFront);
		rightBack = hostEntity.convertPointToWorldSpace(rightBack);

		Point3f candidatePoints[] = {leftBack, rightFront, leftFront, rightBack};


		// using the candidate points project them onto vector perpendicular to the viewport

		float greatestDist = 0;

		Point3f pts[] = new Point3f[2];

		// Every ordered pair is compared, so each pair is measured twice. With the strict >, a tie
		// keeps the first pair found. greatestDist starts at 0, so if all projections coincide,
		// both entries stay null.
		for (int i=0; i < candidatePoints.length; i++) {
			Point3f firstPt = candidatePoints[i];
			Point3f firstProjected = MathUtilities.calculatePointNormalProjection(userClickedPrev, userClickedNext, firstPt);
			for (int j=0; j < candidatePoints.length; j++) {
				if (i != j) {
					Point3f secondPt = candidatePoints[j];
					Point3f secondProjected = MathUtilities.calculatePointNormalProjection(userClickedPrev, userClickedNext, secondPt);

					float dist = firstProjected.distance(secondProjected);
					if (dist > greatestDist) {
						greatestDist = dist;
						pts[0] = firstPt;
						pts[1] = secondPt;
					}

				}
			}
		}

		return pts;
	}

	@Override
	public TransformableEntity getHostEntity () {
		return hostEntity;
	}

	/**
	 * Null until initializePaintingTransforms has run.
	 */
	public Matrix4f getStartingMatrix() {
		return startingMatrix;
	}

	@Override
	public boolean isElevationSetEnabled() {
		return true;
	}

	@Override
	public void drawLeftElevationImageCAD(ElevationClusterEntity elevationSet,
			IceCadNodeContainer node, IceCadBlock block) {

	}

	@Override
	public void drawRightElevationImageCAD(ElevationClusterEntity elevationSet,
			IceCadNodeContainer node, IceCadBlock block) {

	}

	@Override
	public void drawFrontElevationImageCAD(ElevationClusterEntity elevationSet,
			IceCadNodeContainer node, IceCadBlock block) {

	}

	@Override
	public void drawRearElevationImageCAD(ElevationClusterEntity elevationSet,
			IceCadNodeContainer node, IceCadBlock block) {

	}

	@Override
	public void drawTopElevationImageCAD(ElevationClusterEntity elevationSet,
			IceCadNodeContainer node, IceCadBlock block) {

	}

	@Override
	public void drawBottomElevationImageCAD(ElevationClusterEntity elevationSet,
			IceCadNodeContainer node, IceCadBlock block) {

	}

}
