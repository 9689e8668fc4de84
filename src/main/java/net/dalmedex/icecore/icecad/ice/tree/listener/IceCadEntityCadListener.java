/*
 * Ties a transformable entity to a cad tree node whose position is read through a function
 * supplied by the caller, so one listener class serves any node kind that the function
 * understands. The inherited position update reads the cad position through that function. Copy
 * and paste compare the function's position for the copied node with the pasted entity's cad
 * position.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import java.util.function.Function;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public class IceCadEntityCadListener extends AbstractPositionCadListener {

	private final IceCadEntity panelNode;
	/**
	 * The same function is applied both to the tracked node and to any node passed in as the copy
	 * source.
	 */
	private final Function<IceCadEntity, Point3f> positionQuery;

	public IceCadEntityCadListener(CommandWrapperContainer commandWrapperContainer, TransformableEntity transformableEntity, IceCadEntity panelNode, 
						  		   Function<IceCadEntity, Point3f> positionQuery) {
		super(commandWrapperContainer, transformableEntity);
		this.panelNode = panelNode;
		this.positionQuery = positionQuery;
	}

	@Override
	protected Point3f getCadPosition() {
		return positionQuery.apply(panelNode);
	}

	@Override
	protected boolean getSelected() {
		return panelNode.isSelected();
	}

	@Override
	public IceCadCommandWrapper<?> getCopyCommand(EntityObject abstractToPaste, IceCadEntity abstractCopied) {
		Point3f selectedPosition = positionQuery.apply(abstractCopied);
		TransformableEntity transformable = (TransformableEntity)abstractToPaste;
		// The pasted entity's position is copied, so the command is built from a point it does not
		// share with the entity.
		Point3f newPosition = new Point3f(transformable.getIceCadPosition());
		
		// When stripTheChildren() returns true, no command is built, even though both positions
		// have already been read.
		if(abstractToPaste.stripTheChildren())
			return null;
		return getCommand(selectedPosition, newPosition);
	}

	@Override
	public Point3f getPasteDelta(EntityObject abstractToPaste, IceCadEntity abstractCopied) {
		TransformableEntity transformableEntity = (TransformableEntity) abstractToPaste;
		
		Point3f positionCopied = positionQuery.apply(abstractCopied);
		Point3f positionToPaste = transformableEntity.getIceCadPosition();
		// Unlike getCopyCommand, this delta is returned whatever stripTheChildren() reports.
		Point3f delta = calculateDelta(positionCopied, positionToPaste);
		return delta;
	}

}
