package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.undo.iceobjects.ReferenceWithUndo;

/**
 * Default implementation of {@link SolutionOccupantAspect} using an extensible
 * set of very basic rules. Joining a Solution registers the host entity with it,
 * propagates the join to the children and notifies any contributors; exiting
 * does the reverse. The Solution currently joined is kept as a reference.
 */
public class DefaultSolutionOccupantAspect extends BaseSolutionOccupantAspect implements IceAspectInitialization {
	/** A string ID for this occupant. */
	private String occupantID = null;
	/** A direct link to the underlying Entity. */
	private IceEntity hostEntity = null;
	/** The currently indicated Solution associated with this occupant. */
	private ReferenceWithUndo<Solution> cachedSolution = new ReferenceWithUndo<Solution>();
	/** An optional collection of contributors to this solution occupant. */
	private List<SolutionOccupantContributor> contributors = null;

	/** {@inheritDoc}
	 * Assigns the host entity and generates a new random occupant ID.
	 * @see com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#assignHost(com.dalmedex.icebox.icecore.entity.IceEntity)
	 */
	@Override
	public void assignHost(IceEntity host) {
		// Each call makes a fresh random ID and replaces any earlier one. exitSolution unregisters
		// under whatever ID is current at that time.
		hostEntity = host;
		occupantID = UUID.randomUUID().toString();
	}

	/** {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#initialize()
	 */
	@Override
	public void initialize() {
		// No provisory steps.
	}

	/** {@inheritDoc}
	 * When a joinSolution call is sent, we store the Solution, then update children, then
	 * notify the listener contributors (provided they exist).
	 *
	 * @see com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect#joinSolution(net.lanmerex.icelib.main.Solution, com.dalmedex.icebox.icecore.entity.IceEntity)
	 */
	@Override
	public void joinSolution(Solution solution, IceEntity previousHost) {
		// A null solution is ignored: the current solution, if any, is kept and nobody is
		// notified.
		if (solution != null) {
			Solution existingSolution = cachedSolution.getValue();
			// Moving to a different solution exits the old one first, which also exits the
			// children and contributors. Rejoining an equal solution skips the exit but still
			// registers and notifies everyone again.
			if (existingSolution != null && !solution.equals(existingSolution)) {
				exitSolution();
			}		
			// Set before children and contributors run, so getSolution already reports the new
			// solution to them.
			cachedSolution.setValue(solution);
			solution.registerEntity(getOccupantID(), hostEntity);
			updateChildrenForJoin(solution);
			// Contributors are told last, after the whole child subtree has joined.
			joinForContributors(solution, previousHost);
		}
	}

	/** Handles the joinSolution updates for any interested listener contributors.
	 * @param solution
	 * @param previousHost
	 */
	protected void joinForContributors(Solution solution, IceEntity previousHost) {
		if (contributors != null) {
			for (SolutionOccupantContributor sc : contributors) {
				sc.joinSolution(solution, previousHost);
			}
		}
	}

	/** Handles the joinSolution updates for any standard child oncumpancy aspects.
	 * @param solution
	 */
	protected void updateChildrenForJoin(Solution solution) {
		// Children without an occupant aspect are skipped, so their own children are not reached
		// from here. Each joined child gets this host as its previous host.
		for (IceEntity child : NodeAspectUtilities.getChildren(hostEntity)) {
			SolutionOccupantAspect so = child.findAspect(SolutionOccupantAspect.class);
			if (so != null) {
				so.joinSolution(solution, hostEntity);
			}
		}
	}

	/** {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect#exitSolution()
	 */
	@Override
	public void exitSolution() {
		Solution existingSolution = cachedSolution.getValue();
		// With no current solution this does nothing, so repeated exits are no-ops.
		if (existingSolution != null) {
			existingSolution.unregisterEntity(getOccupantID(), hostEntity);
			// Cleared before children and contributors exit, so they see no solution on this
			// occupant.
			cachedSolution.setValue(null);
			updateChildrenForExit();
			exitForContributors();
		}
	}

	/** Defines the behavior for this aspect when exitForContributors is called.
	 * 
	 */
	protected void exitForContributors() {
		if (contributors != null) {
			for (SolutionOccupantContributor sc : contributors) {
				sc.exitSolution();
			}
		}
	}

	/** Defines the behavior for this aspect when updateChildrenForExit is called.
	 * 
	 */
	protected void updateChildrenForExit() {
		for (IceEntity child : NodeAspectUtilities.getChildren(hostEntity)) {
			SolutionOccupantAspect so = child.findAspect(SolutionOccupantAspect.class);
			if (so != null) {
				so.exitSolution();
			}
		}
	}

	/** 
	 * Returns the occupant's solution.
	 * {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect#getSolution()
	 */
	@Override
	public Solution getSolution() {
		return cachedSolution.getValue();
	}


	/** {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect#getOccupantID()
	 */
	@Override
	public String getOccupantID() {
		return occupantID;
	}

	/** {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect#addContributor(com.dalmedex.icebox.icecore.aspects.SolutionOccupantContributor)
	 */
	@Override
	public void addContributor(SolutionOccupantContributor contributor) {
		// Created on first add. Duplicates are kept, and each entry is notified separately.
		if (contributors == null) {
			contributors = new ArrayList<SolutionOccupantContributor>();
		}
		contributors.add(contributor);
	}
}
