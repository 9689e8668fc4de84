/*
 * Base for a tweaker command that tells connected tweaker clients about tweakable entities.
 * enumerateTweakerClient asks the subclass whether a client is interested and, if so, sends it a
 * CREATE invocation. The client's reply reaches created, which records the tool set id used to
 * address that client. After each solve, an UPDATE invocation is filled from selected entities and
 * from solution descendants that carry the subclass's tweaker aspect. It is then broadcast to
 * every recorded tool set, and cleanup broadcasts DELETE and forgets them.
 */
package com.dalmedex.icebox.icecore.tweaker;

import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public abstract class AbstractTweakerCommand<T extends TweakerData> implements TweakerCommand<T> {

	private long id;
	/**
	 * Maps a client id to the tool set invocation id it reported through created; broadcasts only
	 * reach clients in this map.
	 */
	private Map<Long, Long> toolSetIds = new HashMap<Long, Long>(1);
	private List<Long> interestedClients = new ArrayList<Long>();
	
	public AbstractTweakerCommand(Long id) {
		this.id = id;
	}
	
	@Override
	public void enumerateTweakerClient(long clientId, String privileges) {
		if (isInterestedIn(clientId, privileges)) {
			synchronized (interestedClients) {
				interestedClients.add(clientId);
			}
			// The client id is passed both as the target and as the tool set id, because no tool
			// set id is known before created is called.
			createClientSideTweakerToolSet(clientId);			
		}
	}

	/**
	 * Sets up tweaker client side panel with this command instance
	 * @param clientId The id of the client connected to the tweaker
	 */
	protected void createClientSideTweakerToolSet(long clientId) {
		TweakerManager.getInstance().invoke(clientId, createTweakerInvocation(TweakerOperation.CREATE, this.id), clientId);
	}

	/**
	 * Subclass should implement logic to determine whether the connected tweaker client with the given id and privileges are interested in using the tweaker command
	 * @param clientId The id of the client
	 * @param privileges The privileges of the client
	 * @return true if interested, false otherwise
	 */
	protected abstract boolean isInterestedIn(long clientId, String privileges);

	@Override
	public void created(long senderId, long invocationId) {
		// A repeated senderId replaces the earlier tool set id.
		this.toolSetIds.put(senderId, invocationId);
	}

	@Override
	public void clientDisconnected(long clientId) {
		synchronized (interestedClients) {
			// The long argument boxes to Long, so List.remove(Object) drops the matching id rather
			// than treating it as an index.
			interestedClients.remove(clientId);
			toolSetIds.remove(clientId);
		}
	}

	public void cleanup() {
		// DELETE goes to every recorded tool set before the map is cleared, so later broadcasts
		// reach nobody until clients report again.
		broadcastMessage(createTweakerInvocation(TweakerOperation.DELETE, id));
		toolSetIds.clear();
	}

	protected void broadcastMessage(TweakerCommandInvocation<T> invocation) {

		Map.Entry<Long, Long> entry = null;
		// Each recorded client receives the same invocation, addressed to its own tool set id.
		for (Iterator<Map.Entry<Long, Long>> i = toolSetIds.entrySet().iterator(); i
				.hasNext();) {
			entry = i.next();
			TweakerManager.getInstance().invoke(entry.getKey(), invocation, entry.getValue());
		}

	}
	
	protected long getId() {
		return id;
	}

	
	@Override
	public void onSelectionChange(Solution solution) {
	}
	
	@Override
	public void postSolve(Solution solution) {
		handleDataModelChangedForSolve(solution);
	}
	
	/**
	 * Unlike handleDataModelChangedForSolve, this gathers data without taking the solution's read
	 * lock.
	 */
	protected void handleTweakerChangeForSelectionChange(Solution solution) {
		TweakerCommandInvocation<T> invocation = createTweakerInvocation(TweakerOperation.UPDATE, id);
		gatherDataOnSelectionTweakableEntities(solution, invocation);
		gatherDataOnSolutionTweakableEntities(solution, invocation);		
		broadcastMessage(invocation);

	}
	
	protected void handleDataModelChangedForSolve(Solution solution) {
		TweakerCommandInvocation<T> invocation = createTweakerInvocation(TweakerOperation.UPDATE, id);
		try {
			// Both passes over the solution run under the read lock, and the broadcast happens
			// after it is released.
			solution.getReadLock();
			gatherDataOnSelectionTweakableEntities(solution, invocation);
			gatherDataOnSolutionTweakableEntities(solution, invocation);
		} finally {
			solution.releaseReadLock();
		}
		
		broadcastMessage(invocation);

	}
	
	private void gatherDataOnSelectionTweakableEntities(Solution solution, TweakerCommandInvocation<T> invocation) {
		for (Selectable entity : solution.getSelectedEntities()) {
			if (entity instanceof IceEntity) {
				IceEntity iceEntity = (IceEntity) entity;
				// The unchecked cast relies on getTweakerAspectClass returning an aspect class
				// whose data type is T.
				IceTweakerAspect<T> entityAspect = (IceTweakerAspect<T>) iceEntity.findAspect(getTweakerAspectClass());
				if (entityAspect != null && entityAspect.addsToSelectionMessage()) {
					addInvocationData(invocation, iceEntity, entityAspect, false);
				}
			}
		}
	}
	
	private void gatherDataOnSolutionTweakableEntities(Solution solution, TweakerCommandInvocation<T> invocation) {
		// Integer.MAX_VALUE is passed as the depth limit; an entity that is both selected and
		// under the solution is visited by both passes.
		for (IceEntity entity : NodeAspectUtilities.getFilteredChildren(solution, new IceEntityFilter<IceEntity>() {
			@Override
			public boolean passes(IceEntity entity) {
				return entity.findAspect(getTweakerAspectClass()) != null;
			}
		}, Integer.MAX_VALUE)) {
			IceTweakerAspect<T> entityAspect = (IceTweakerAspect<T>) entity.findAspect(getTweakerAspectClass());
			if (entityAspect != null && entityAspect.addsToSolveMessage()) {
				addInvocationData(invocation, entity, entityAspect, true);
			}
		}
	}
	
	/**
	 * Add the data into the invocation object.
	 */
	protected void addInvocationData(TweakerCommandInvocation<T> invocation, IceEntity entity, IceTweakerAspect<T> entityAspect, boolean forSolve) {
		// Data is added only when the entity has an IceIdAspect and its aspect reports
		// isTweakable; the command's own hook runs before the aspect's.
		IceIdAspect idAspect = entity.findAspect(IceIdAspect.class);
		if (idAspect != null && entityAspect != null && entityAspect.isTweakable()) {

			addDataForUpdateMessage(entity, idAspect.getUniqueId(), invocation);

			if (forSolve) {
				entityAspect.addDataForSolveUpdateMessage(entity, idAspect.getUniqueId(), invocation);
			} else {
				entityAspect.addDataForSelectionUpdateMessage(entity, idAspect.getUniqueId(), invocation);
			}

		}
	}
	
	/**
	 * Empty hook that subclasses can override to add command-level data for each tweakable entity.
	 */
	protected void addDataForUpdateMessage(IceEntity entity, long entityId, TweakerCommandInvocation<T> invocation) {
		
	}
	protected abstract TweakerCommandInvocation<T> createTweakerInvocation(TweakerOperation operation, long id);
	protected abstract Class<? extends IceTweakerAspect<T>> getTweakerAspectClass();

}
