/*
 * Commits a previewed move: it applies each collected movement aid to the moved solution and adds
 * that solution to the command's solution. With doCut, the selected entity objects are first cut
 * into a new solution, which is moved, has its snap-set coincidences solved and bounds refreshed,
 * and is flagged as iline moving before it is added. Without doCut, the given solution is moved,
 * its snap-set flags are cleared, and it is added. In both cases the add mode is then switched off
 * and model events are fired.
 */
package net.dalmedex.icecore.move;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Matrix4f;

public class MoveSolutionCommand extends Command
{
	private boolean doCut = false;
	/**
	 * Applied in list order; it starts as an empty list, so a null argument moves nothing.
	 */
	private List<MovementAidResult> finalMovementAids = new Vector<MovementAidResult>();
	 private Solution solutionToMoveAndAdd = null;
	 
	public MoveSolutionCommand(Solution solution, Solution solutionToMoveAndAdd, List<MovementAidResult> finalMovementAids,
			boolean doCut)
	{
		super(solution, true);
		this.solutionToMoveAndAdd = solutionToMoveAndAdd;
		if (finalMovementAids != null)
			this.finalMovementAids = finalMovementAids;
		this.doCut = doCut;
	}

	@Override
	protected boolean doAction() throws CommandException
	{
		Solution sol = getSolution();
		if (doCut)
		{
			// Only selected entries that are EntityObject instances are cut; other selectables
			// stay where they are.
			Vector<EntityObject> vEnt = new Vector<EntityObject>();
			for (Selectable sel : sol.getSelectedEntities())
			{
				if (sel instanceof EntityObject)
					vEnt.add((EntityObject) sel);
			}
			Solution cutSolution = IEExpertUtilities.cut(sol, solutionToMoveAndAdd, vEnt, false, true);
			// The solution that cut returns is the one moved and added, not the
			// solutionToMoveAndAdd passed to cut.
			moveSolution(cutSolution, finalMovementAids);
		
			// solveall internal sees coincidences so that entities aren't still loose.
			cutSolution.solveAllSnapSetsInternalCoincidences();
			// Force bounds update.
			cutSolution.refreshSnappableBounds();
			// Should be moving now.
			cutSolution.setILineMoving(true);
			sol.addSolution(true, cutSolution, new Point3f(), true, true);
		}
		else
		{
			
			moveSolution(solutionToMoveAndAdd, finalMovementAids);

			// Fix potential issue with snap to self using ilines.
			clearILineSnapFlags(solutionToMoveAndAdd);
			sol.addSolution(true, solutionToMoveAndAdd, new Point3f(), true, true);
		}
		sol.setAddSolution(false);
		sol.fireModelEvents();
		return true;
	}
	
	/**
	 * Clears snap flags so another move operation may work as expected.
	 * @param stampableSolution
	 */
	private void clearILineSnapFlags(Solution stampableSolution)
	{
		// Snapping is switched off and the better transform is cleared on each GeneralSnapSet, so
		// the next move starts without leftover snap state.
		List<GeneralSnapSet> snapSets = stampableSolution.getChildrenByClass(GeneralSnapSet.class, false);
		for (GeneralSnapSet snapSet : snapSets)
		{
			snapSet.setSnapping(false);
			snapSet.clearBetterTransform();
		}
	}

	/**
	 * Normal move function without pseudostuff.
	 * @param solutionToMoveAndAdd
	 * @param moveData
	 */
	private void moveSolution(Solution solutionToMoveAndAdd, List<MovementAidResult> moveData)
	{
	
		// Results act one after another: each translation moves the whole solution, then its
		// rotation turns the children at their translated positions.
		for (MovementAidResult movementAidResult : moveData)
		{
	
			Vector3f move = movementAidResult.getTranslationDelta();
			Vector3f rotate = movementAidResult.getRotationDelta();
			Point3f rotateAxis = movementAidResult.getRotationOriginWorldSpace();
	
			if (move != null)
				EntityObject.translateBasePoint(solutionToMoveAndAdd, move.x, move.y, move.z, false);
			// The rotation step needs both a delta and an origin, while the translation above
			// needs only its own delta.
			if (rotate != null && rotateAxis != null)
			{
				// Rotate everything at one time from 0,0 so all origins match and there is  
				// no chance of drift.
				Matrix4f transMat = MathUtilities.rotateInPlace(rotateAxis, rotate);
				for (IceEntity child : solutionToMoveAndAdd.getAspect(IceNodeAspect.class).getChildren())
				{
					if (child instanceof TransformableEntity)
					{
						final TransformableEntity ent = (TransformableEntity) child;
						Point3f bp = new Point3f(ent.getBasePointWorldSpace());
						org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f(bp.x,bp.y,bp.z);
						transMat.transform(p);
						ent.setBasePoint(p.getX(), p.getY(), p.getZ());
						// As in the preview code, the new absolute rotation comes from the
						// rotation matrix times the entity's world matrix, and only the Euler
						// angles of the product are used.
						javax.vecmath.Matrix4f entWorldSpaceMatrix = (javax.vecmath.Matrix4f) ent.getEntWorldSpaceMatrix().clone();
						javax.vecmath.Matrix4f finalMat = (javax.vecmath.Matrix4f) MathLibraryConversions.toJavaMatrix4f(transMat).clone();
						finalMat.mul(entWorldSpaceMatrix);
						// Extract translation and rotation
						Vector3f pos = new Vector3f();
						Vector3f eulerRot = new Vector3f();
						MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(finalMat, pos, eulerRot, new Vector3f());
						
						ent.setRotationVector(eulerRot);
					}
					else
					{
						// Children that are not transformable are rotated only by the z component,
						// about rotateAxis.
						EntityObject.changeRotation(child, rotate.z, rotateAxis);
					}
				}
			}
		}
		
	}
}
