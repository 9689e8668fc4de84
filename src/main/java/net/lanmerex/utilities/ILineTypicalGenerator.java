/*
 * Builds a standalone typical I-line from an entity that sits under a parent I-line and
 * sub-I-line. The parents are cloned and emptied, the I-line is laid from the origin along the
 * entity's rotation and length, and solver attributes are set. A copy of the entity, or a copied
 * worksurface segment holding it, is nested under the sub-I-line, which goes under the I-line. Any
 * failure, checked exceptions from cloning included, is rethrown unchecked.
 */
package net.lanmerex.utilities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineTypicalInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

public class ILineTypicalGenerator
{

	public static BasicILine getILineTypical(ILineTypicalInterface iLineTypicalInterface, boolean isCoreInX, String solverA, String solverB, WorksurfaceSegment selected2dSegment)
	{
		ILineInterface iLineInterface = iLineTypicalInterface.getMyParentILine();
		SubILineBaseInterface subILineBaseInterface = iLineTypicalInterface.getMyParentSubILine();
		// Returns null when either parent is missing or the entity cannot give a rotation and
		// length.
		if (iLineInterface == null || subILineBaseInterface == null || !(iLineTypicalInterface instanceof TransformableEntity))
		{
			return null;
		}

		return getILine((TransformableEntity) iLineTypicalInterface, iLineInterface, subILineBaseInterface, isCoreInX, solverA, solverB, selected2dSegment);
	}

	private static BasicILine getILine(TransformableEntity transformableEntity, ILineInterface iLineInterface, SubILineBaseInterface subILineBaseInterface, boolean isCoreInX, String solverA, String solverB, WorksurfaceSegment selected2dSegment)
	{
		try
		{
			// Works on a clone rather than the parent itself, and destroyChildren drops whatever
			// the clone came with so only the typical's own tree is added.
			BasicILine iLine = (BasicILine) iLineInterface.clone();
			iLine.destroyChildren();
			iLine.setStartPoint(new Point3f());
			// The end point comes from stepping the entity's length along its rotation from the
			// origin, so the line is as long as the entity.
			iLine.setEndPoint(MathUtilities.calculateNextPoint(transformableEntity.getRotation(), transformableEntity.getLength(), new Point3f()));
			setAttributesForTypical(iLine, isCoreInX, solverA, solverB);
			BasicSubIlineBase subILineBase = (BasicSubIlineBase) subILineBaseInterface.clone();
			subILineBase.destroyChildren();
			EntityObject eo = null;
			if (selected2dSegment != null)
			{
				// A non-null segment means the entity must be a BasicWorksurface; any other type
				// fails this cast and is rethrown below.
				eo = getEntityForWorksurfaceTypicals((BasicWorksurface) transformableEntity, selected2dSegment);
			}
			else
			{
				eo = (EntityObject) transformableEntity.clone();
			}

			// The entity goes under the sub-I-line, then the sub-I-line under the I-line.
			subILineBase.addToTree(eo);
			iLine.addToTree(subILineBase);

			return iLine;
		}
		catch (Throwable throwable)
		{
			// rethrowUnchecked never returns; the throw only satisfies the compiler.
			throw rethrowUnchecked(throwable);
		}
	}

	private static void setAttributesForTypical(BasicILine iLine, boolean isCoreInX, String solverA, String solverB)
	{
		// Panels are cleared only when the core runs in X; otherwise they stay as cloned.
		if (isCoreInX)
			iLine.setPanels(false);

		// solverA feeds the worksurface solver A and solverB feeds the overhead solver A; both B
		// solvers are always "false".
		iLine.modifyAttributeValue("HasWorksurfaceSolverA", solverA);
		iLine.modifyAttributeValue("HasWorksurfaceSolverB", "false");
		iLine.modifyAttributeValue("HasOverheadSolverA", solverB);
		iLine.modifyAttributeValue("HasOverheadSolverB", "false");
	}

	/**
	 * Builds a childless copy of the worksurface segment holding a copy of the
	 * typical worksurface with its children reset for stock.
	 * 
	 * @param typicalWorksurface
	 *            to be copied
	 * @param worksurfaceSegment
	 *            to be copied as the holder of the worksurface
	 * @return the EntityObject that will go in the typical Iline
	 * @throws CloneNotSupportedException
	 *             if the segment or the worksurface cannot be cloned
	 */
	private static EntityObject getEntityForWorksurfaceTypicals(BasicWorksurface typicalWorksurface, WorksurfaceSegment worksurfaceSegment) throws CloneNotSupportedException
	{
		WorksurfaceSegment newWorksurfaceSegment = (WorksurfaceSegment) worksurfaceSegment.clone();
		newWorksurfaceSegment.destroyChildren();

		BasicWorksurface typicalWorksurfaceClone = (BasicWorksurface) typicalWorksurface.clone();
		typicalWorksurfaceClone.resetChildrenForStock();

		newWorksurfaceSegment.addToTree(typicalWorksurfaceClone);
		return (EntityObject) newWorksurfaceSegment;
	}

	/**
	 * Rethrows the given throwable, checked or not, without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
	{
		// The cast to T is erased, so nothing is checked at runtime and the original throwable
		// passes through unwrapped.
		throw (T) throwable;
	}
}
