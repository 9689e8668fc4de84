/*
 * Hands copy and cut requests for an EntityObject host to its addToCutSolution method, with the
 * last flag false for copy and true for cut. User copy and cut are always enabled.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public class LegacyCopyCutAspect implements IceCopyCutAspect, IceAspectInitialization {

	private EntityObject hostEntity;

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof EntityObject))
			throw new IllegalArgumentException("The hostEntity must be of the EntityObject or a derived type");

		hostEntity = (EntityObject)host;
	}

	@Override
	public void initialize() {
        // No Action
	}

	@Override
	public boolean isUserCopyCutEnabled() {
		// Returns true for every host, so no legacy entity opts out of user copy or cut.
		return true;
	}

	@Override
	public void copy(Vector selectedEntities, Vector userSelected, Solution solution) {
		hostEntity.addToCutSolution(selectedEntities, userSelected, solution, false);

	}

	@Override
	public void cut(Vector selectedEntities, Vector userSelected, Solution solution) {
		hostEntity.addToCutSolution(selectedEntities, userSelected, solution, true);
	}
}
