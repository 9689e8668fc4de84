/*
 * Links a line-paintable entity to its cad tree line node, and passes the node's start point, end
 * point and selection to the inherited update. It also works out the paste offset between a copied
 * line node and the pasted entity, and accepts that offset only when the move was a pure
 * translation.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public class ILineCadListener extends AbstractILinePaintableCadListener {

	private final IceCadLineNode lineNode;
	
	public ILineCadListener(CommandWrapperContainer cmdWrapCont, ILinePaintable lP, IceCadLineNode lineNode) {
		super(cmdWrapCont, lP);
		this.lineNode = lineNode;		
	}

	@Override
	protected Point3f getNewCadStartPoint() {
		return lineNode.getStartPoint();
	}

	@Override
	protected Point3f getNewCadEndPoint() {
		return lineNode.getEndPoint();
	}

	@Override
	protected boolean getSelected() {
		return lineNode.isSelected();
	}

	@Override
	public Point3f getPasteDelta(EntityObject abstractToPaste, IceCadEntity abstractCopied) {
		// Only a line node carries both the start and end points that the delta needs, so any
		// other node type is rejected with an exception.
		if(!(abstractCopied instanceof IceCadLineNode))
			throw new IllegalArgumentException("Cannot calculate delta from non IceCadLineNode: " + abstractCopied.getClass().getSimpleName());
		IceCadLineNode copiedBlock = (IceCadLineNode) abstractCopied;

		// The cast assumes the pasted object is line-paintable; any other object raises a
		// ClassCastException here.
		ILinePaintable iLinePaintable = ((ILinePaintable) abstractToPaste);

		// This accounts for rotation:
		Point3f startDelta = calculateDelta(copiedBlock.getStartPoint(), iLinePaintable.getStartPoint3f());
		Point3f endDelta = calculateDelta(copiedBlock.getEndPoint(), iLinePaintable.getEndPoint3f());
		// If the deltas don't match, then we know there has been rotation as well as translation,
		// so the delta cannot be used.
		if(!MathUtilities.isSamePoint(startDelta, endDelta, 0.02f))
			return null;

		return startDelta;
	}

}
