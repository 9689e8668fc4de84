/*
 * Listens for CAD events on a transformable entity. On each UPDATE operation it registers a
 * PlanTagMoveCommandWrapper with the shared command container, keyed by the entity; the wrapper is
 * built from the entity, drawer and multiline text tag. Other operations are ignored, and both the
 * copy and paste hooks return null.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.PlanTagMoveCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.listener.IceCadListener;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

public class PlanTagMover implements IceCadListener<TransformableEntity> {

	/**
	 * All four collaborators are fixed at construction and passed unchanged to every move command
	 * built here.
	 */
	private final TransformableEntity entity;
	private final PlanTagDrawer drawer;
	private final CommandWrapperContainer commandWrapperContainer;
	private final IceCadMTextNode tag;

	public PlanTagMover(TransformableEntity entity, PlanTagDrawer drawer, CommandWrapperContainer commandWrapperContainer, IceCadMTextNode tag) {
		this.entity = entity;
		this.drawer = drawer;
		this.commandWrapperContainer = commandWrapperContainer;
		this.tag = tag;
	}

	@Override
	public void notifyCadEvent(Operation operation) {
		if ( Operation.UPDATE.equals(operation) ) {
			// A new wrapper is built for every update, and the entity serves both as wrapper input
			// and as registration key.
			commandWrapperContainer.registerCommand(new PlanTagMoveCommandWrapper(entity, drawer, tag), entity);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public IceCadCommandWrapper<?> getCopyCommand(EntityObject object, IceCadEntity entity) {
		return null;
	}

	@Override
	public Point3f getPasteDelta(EntityObject object, IceCadEntity entity) {
		return null;
	}
	
	
}
