/*
 * Previews moves, cursor-following stamps and rotations on screen before they are committed, with
 * optional snapping of the moved set against the main solution. Each preview step first restores
 * whatever the previous snap changed (undoLastSnapAids). It then moves or rotates the snappable
 * solution held by render2D, asks it to calculateSnap against mainSolution, and applies the result
 * to that solution's children. previousSnapResult and previousSnapMap carry the last snap and each
 * snapped child's prior base point and rotation from one step to the next; the begin methods clear
 * them, and reset undoes them. canPaintPseudoActions is cleared at the start of a step and set
 * again only after a snap result has been applied.
 */
package net.dalmedex.icecore.move;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Cursor;
import java.util.HashMap;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.icecore.move.moveaids.snap.EntitySnapManager;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.vecmath.MathLibraryConversions;

/**
 * System which handles all pseduo-moving tasks involving showing the user image when actions are taking place
 * with the current objects.
 */
public class IceCorePseudoMoveSystem
{
	private Render2D render2D;
	private Solution mainSolution;
	/**
	 * A non-null value means children may still carry snap changes that undoLastSnapAids has to
	 * restore.
	 */
	private MovementAidResult previousSnapResult;
	/**
	 * Keyed by entity hashCode, each value holds a copied base point and a copied rotation vector,
	 * in that order, saved before pseudoSnapTransformable changed the entity; entities with equal
	 * hash codes share one slot.
	 */
	private HashMap<Integer,Object[]> previousSnapMap = new HashMap<Integer,Object[]>();
	/**
	 * Set to true only by pseudoSnapSelectedEntities and read through canPaintPseudoActions().
	 */
	private boolean canPaintPseudoActions = false;

	public IceCorePseudoMoveSystem(Render2D render2D)
	{
		this.render2D = render2D;
		mainSolution = render2D.getSolution();

	}

	// New for mouse drag
	public void beginPseudoMoveForMouseDrag()
	{
		// Each drag starts at line height 0 and with an empty preview list, before render2D
		// records the start of the move.
		render2D.setCurrent3DLineHeight(0);
		if (render2D.isFirstHeightChange())
			render2D.setFirstHeightChange(false);
		render2D.clearPreviewMoveableList();
		render2D.handle2DMoveStart();
		render2D.setPseudoMoveStarted(false);
		render2D.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		// With snapping on, the saved snap state is cleared before the first drag step so nothing
		// from an earlier action gets restored, and render2D builds the snappable set from the
		// selection with a fresh EntitySnapManager.
		if (IceBoxMainPanel.snapState)
		{
			EntitySnapManager snapper = new EntitySnapManager();
			previousSnapResult = null;
			previousSnapMap.clear();
			render2D.setSnappableFromSelected(snapper);
		}
	}
	
	public boolean canPaintPseudoActions()
	{
		return canPaintPseudoActions;
	}
	
	public void pseudoMoveForMouseDrag()
	{
		// Cleared first, so painting waits until this step's snap, if there is one, has been
		// applied.
		canPaintPseudoActions = false;
		render2D.portalMousePointsForPseudoMove();
		render2D.setupPseudoMoveMatrix();
		render2D.setILine(null);
		render2D.setPseudoTransformMatrix();

		if (IceBoxMainPanel.snapState)
		{
			Solution snappableSolution = render2D.getSnappableSolution();
			if (snappableSolution != null)
			{
				// Last step's snap changes are undone before moving, because the move below is an
				// increment from the previous drag point rather than from the snapped position.
				undoLastSnapAids();
				StampAssistant stampAssistant = render2D.getStampAssistant();
				if (stampAssistant != null)
					stampAssistant.undoLastSnap();

				// For example, a previous drag point of (2,3,0) and a current one of (5,3,0) shift
				// the solution by (3,0,0).
				IEExpertUtilities.moveSolution(snappableSolution,
						MathUtilities.getPoint3fSubtract(render2D.getMouseDraggedWorld(), render2D.getMousePreviousDragWorld()),
						true);
				// Bounds are refreshed after the move so calculateSnap works from the new
				// position.
				snappableSolution.refreshSnappableBounds();
				previousSnapResult = snappableSolution.calculateSnap(mainSolution);
				if (previousSnapResult != null)
					pseudoSnapSelectedEntities(previousSnapResult);
			}
		}

		render2D.finishPseudoMove();
		// Stored last, so the next step's increment is measured from this point.
		render2D.setMousePreviousDragWorld(render2D.getMouseDraggedWorld());
	}
	
	public void undoLastSnapAids()
	{
		// Does nothing unless a snap has been applied since the last clear, so a second call
		// returns at once.
		if (previousSnapResult != null)
		{
			BasicSnapController snapController = render2D.getSnapController();
			if (snapController != null)
				snapController.undoLastSnap();
			Solution snappableSolution = render2D.getSnappableSolution();
			if (snappableSolution != null)
			{
				// Transformable children get back the base point and rotation saved for them and
				// are recalculated; children without a saved entry are left unchanged.
				for (IceEntity child : NodeAspectUtilities.getChildren(snappableSolution))
				{
					if (child instanceof TransformableEntity)
					{
						Object[] transFormInfo = previousSnapMap.get(child.hashCode());
						if (transFormInfo != null)
						{
							final TransformableEntity ent = (TransformableEntity) child;
							ent.setBasePoint((Point3f) transFormInfo[0]);
							ent.setRotationVector((Vector3f) transFormInfo[1]);
							ent.calculate();
						}
					}
					// Handle GeneralSnapSet
					else if (child instanceof GeneralSnapSet)
					{
						// Walls and ilines inside a GeneralSnapSet are restored the same way, but
						// only where the map holds an entry for them.
						for (IceEntity snapChild : NodeAspectUtilities.getChildren(child))
						{
							if (snapChild instanceof AbstractWallSet || snapChild instanceof BasicILine)
							{
								Object[] transFormInfo = previousSnapMap.get(snapChild.hashCode());
								if (transFormInfo != null)
								{
									final TransformableEntity ent = (TransformableEntity) snapChild;
									ent.setBasePoint((Point3f) transFormInfo[0]);
									ent.setRotationVector((Vector3f) transFormInfo[1]);
									ent.calculate();
								}
							}
						}
					}
				}
			}
			// Clearing both fields leaves the preview unsnapped until the next snap is applied.
			previousSnapResult = null;
			previousSnapMap.clear();
		}
	}

	public void pseudoSnapForMouseDrag(BasicSnapController snapController)
	{
		// Computes a snap only when none is pending, so the first result stays until
		// undoLastSnapAids or a begin method clears it.
		if (previousSnapResult == null)
		{
			snapController.calculateSnap();
			previousSnapResult = snapController.getSnapResult();
			if (previousSnapResult != null)
				pseudoSnapSelectedEntities(previousSnapResult);
		}
	}

	// proxy only at this point
	private void pseudoSnapSelectedEntities(MovementAidResult result)
	{
		// Direct transformable children get the full translation and rotation, while walls and
		// ilines inside a GeneralSnapSet get only the translation, recorded as snap shift data.
		Vector3f move = result.getTranslationDelta();
		Vector3f rotate = result.getRotationDelta();
		Point3f rotateAxis = result.getRotationOriginWorldSpace();

		Solution snappableSolution = render2D.getSnappableSolution();
		Matrix4f rotationMatrix = new Matrix4f();
		rotationMatrix.setIdentity();
		rotationMatrix.rotZ(rotate.z);
		for (IceEntity child : NodeAspectUtilities.getChildren(snappableSolution))
		{
			if (child instanceof TransformableEntity)
			{
				pseudoSnapTransformable(move, rotate, rotateAxis, (TransformableEntity) child);
			}
			// Handle GeneralSnapSet
			else if (child instanceof GeneralSnapSet)
			{
				for (IceEntity snapChild : NodeAspectUtilities.getChildren(child))
				{
					if (snapChild instanceof AbstractWallSet || snapChild instanceof BasicILine)
					{
						pseudoSnapILineEntity(move, rotateAxis, snapChild);
					}
				}
			}
		}
		canPaintPseudoActions = true;
	}

	private void pseudoSnapILineEntity(Vector3f move, Point3f rotateAxis, IceEntity ent)
	{
		// The entity itself is not moved: a new SnapTransformData copies the existing snap's
		// partners, rule, point, quality and rotation and replaces only the shift with this move.
		// Without an existing snap, the rotation origin becomes the snap point.
		TransformableEntity te = (TransformableEntity) ent;
		SnapTransformData currentSnap = te.getSnapTrans();
		SnapTransformData newSnap = new SnapTransformData();
		if (currentSnap != null)
		{
			// just change shift data.
			newSnap.setBestSnappeeEnt(currentSnap.getBestSnappeeEnt());
			newSnap.setBestSnapperEnt(currentSnap.getBestSnapperEnt());
			newSnap.setRuleName(currentSnap.getRuleName());
			newSnap.setSnapPoint(currentSnap.getSnapPoint());
			newSnap.setSnapQuality(currentSnap.getSnapQuality());
			newSnap.setSnapRotation(currentSnap.getSnapRotation());
		}
		else
		{
			newSnap.setSnapPoint(rotateAxis);
		}
		newSnap.setSnapShiftX(move.x);
		newSnap.setSnapShiftY(move.y);
		newSnap.setSnapShiftZ(move.z);

		te.setSnapTrans(newSnap);
		te.setSnapping(true);
	}

	private void pseudoSnapTransformable(Vector3f move, Vector3f rotate, Point3f rotationAxis, TransformableEntity tEnt)
	{
		// The base point and rotation are copied into new objects, so later changes to the entity
		// do not alter what undoLastSnapAids restores.
		Object[] transFormInfo = new Object[2];
		transFormInfo[0] = new Point3f(tEnt.getBasePoint3f());
		transFormInfo[1] = new Vector3f(tEnt.getRotationVector3f());
		previousSnapMap.put(tEnt.hashCode(), transFormInfo);

		// move
		tEnt.translateBasePoint(move.x, move.y, move.z, false);
		// rotate
		org.openmali.vecmath2.Matrix4f transMat = MathUtilities.rotateInPlace(rotationAxis, rotate);
		Point3f bp = new Point3f(tEnt.getBasePointWorldSpace());
		org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f(bp.x, bp.y, bp.z);
		transMat.transform(p);
		tEnt.setBasePoint(p.getX(), p.getY(), p.getZ());
		// The rotation matrix is multiplied with the entity's own world matrix, and the Euler
		// angles taken from the product become its new absolute rotation; the extracted position
		// is ignored because the base point was already set.
		Matrix4f entWorldSpaceMatrix = (Matrix4f) tEnt.getEntWorldSpaceMatrix().clone();
		Matrix4f finalMat = (Matrix4f) MathLibraryConversions.toJavaMatrix4f(transMat).clone();
		finalMat.mul(entWorldSpaceMatrix);
		// Extract translation and rotation
		Vector3f pos = new Vector3f();
		Vector3f eulerRot = new Vector3f();
		MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(finalMat, pos, eulerRot, new Vector3f());
		
		tEnt.setRotationVector(eulerRot);

		tEnt.calculate();
	}

	public MovementAidResult getLastSnapResult()
	{
		return previousSnapResult;
	}
	
	// New for mouse move
	public BasicSnapController beginPseudoMoveForMouseMove()
	{
		// The saved snap state is cleared so the first mouse-move step restores nothing; with
		// snapping off, null is returned.
		if (IceBoxMainPanel.snapState)
		{
			EntitySnapManager snapper = new EntitySnapManager();
			previousSnapResult = null;
			previousSnapMap.clear();
			return snapper;
		}
		return null;
	}
	
	public void pseudoMoveForMouseMove(BasicSnapController snapController)
	{
		canPaintPseudoActions = false;
		Ice2DRootNode stampRoot = render2D.getStampable2DNode();
		Point3f mouse = render2D.getCursorWorld();
		// The stamp follows the cursor's absolute world point, so, unlike the drag path, no
		// previous point is kept.
		stampRoot.pseudoTranslate(new Vector3f(mouse));

		if (IceBoxMainPanel.snapState)
		{
			Solution snappableSolution = render2D.getSnappableSolution();
			if (snappableSolution != null)
			{
				// Take any modifications off
				undoLastSnapAids();

				StampAssistant stampAssistant = render2D.getStampAssistant();
				if (stampAssistant != null)
					stampAssistant.undoLastSnap();

				final Solution stampableSolution = render2D.getStampableSolution();
				Point3f pointToMove = new Point3f(mouse);
				// Allow change in heights of this special case of single level.  
				if (stampableSolution != null && stampableSolution.hasOnlyZMoveablesFirstLevel())
				{
					pointToMove = new Point3f(mouse.x, mouse.y, render2D.getCurrent3DLineHeight());
				}
				Point3f finalMovePoint = render2D.portalElevationPreview(pointToMove, false);
				
				// Unlike the drag path, this is an absolute placement at the elevation-adjusted
				// point, so earlier snap offsets cannot build up in the position.
				snappableSolution.setBasePoint(finalMovePoint.x, finalMovePoint.y, finalMovePoint.z, true);
				snappableSolution.refreshSnappableBounds();
				previousSnapResult = snappableSolution.calculateSnap(mainSolution);
				if (previousSnapResult != null)
					pseudoSnapSelectedEntities(previousSnapResult);
			}
		}
	}
	
	public void reset()
	{
		// Stops painting, then restores any snapped entities and drops the saved snap state.
		canPaintPseudoActions = false;
		undoLastSnapAids();
	}

	public void pseudoSnapForAction(BasicSnapController snapController)
	{
		// Unlike pseudoSnapForMouseDrag, this recalculates even when a snap is pending and does
		// not undo earlier changes first; a null controller does nothing.
		if (snapController != null)
		{
			snapController.calculateSnap();
			previousSnapResult = snapController.getSnapResult();
			if (previousSnapResult != null)
				pseudoSnapSelectedEntities(previousSnapResult);
		}

	}

	public void pseudoRotateForMouseDragged(Point3f mousePressedWorld, Point3f mousePressedWorld2, Point3f cursorWorld,
			Point3f corner)
	{
		canPaintPseudoActions = false;
		render2D.setupPseudoRotateMatrix(mousePressedWorld, mousePressedWorld2, cursorWorld, corner);
		render2D.setPseudoRotateMatrix(mousePressedWorld);

		Solution snappableSolution = render2D.getSnappableSolution();
		if (snappableSolution != null)
		{
			// Snap offsets from the previous step are restored first, so snaps do not pile up
			// across steps.
			undoLastSnapAids();
			// Get current rotation.
			render2D.setCurrentPseudoRotation(MathUtilities.calculateRotation(mousePressedWorld, mousePressedWorld2));
			// Rotates about the first pressed point by the change since the old pseudo rotation;
			// for example, an old value of 0.3 and a current value of 0.5 rotate by 0.2.
			IEExpertUtilities.rotateSolution(snappableSolution, mousePressedWorld, render2D.getCurrentPseudoRotation()
					- render2D.getOldPseudoRotation());
			snappableSolution.refreshSnappableBounds();
			previousSnapResult = snappableSolution.calculateSnap(mainSolution);
			if (previousSnapResult != null)
				pseudoSnapSelectedEntities(previousSnapResult);
		}
	}
}
