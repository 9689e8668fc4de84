/*
 * Tracks whether the host entity is modified and whether an editor has edited it, and spreads
 * modification to related entities. setModified records the flag. On a true value it finds the
 * host's Solution and, unless the host is itself a GeneralSnapSet or the solution is missing or
 * still loading, marks the nearest enclosing GeneralSnapSet as modified. Each lookup that walks
 * the ancestry sits between a SolveAspectUtilities request and verify call. Child-related setters
 * push state to the child modification aspects reached through the node aspect, and
 * setEntitiesModified forwards to every IceCoreFeatureAdapter from the plugin manager.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;

public class CleanModificationProvisoryAspect extends BaseModificationAspect implements IceAspectInitialization {
	private static Logger logger = Logger.getLogger( CleanModificationProvisoryAspect.class );

	private IceEntity hostEntity;

	/**
	 * Starts true, so a newly built aspect reports modified until setModified(false) is called;
	 * touchModified sets it true again without running afterModified.
	 */
	private boolean modified = true;
	private boolean editedByEditor = false;

	/**
	 * modifiedChanged is true only when setModified actually flipped the flag from false to true;
	 * notifyChildSolvers has an empty body here.
	 */
	protected void afterModified( final boolean modifiedChanged ) {
		if ( modifiedChanged ) {
			notifyChildSolvers();
		}
		// The Solution lookup walks up the ancestry, so it is bracketed by the request and verify
		// calls.
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		final Solution solutionForEntity = Solution.findSolutionForEntity( this.getHostEntity() );
		SolveAspectUtilities.verifyNoAncestryAccess();

		this.afterModifiedGeneralSnapSetSpecific( solutionForEntity );
	}

	private void afterModifiedGeneralSnapSetSpecific( final Solution solution ) {
		if ( this.getHostEntity() instanceof GeneralSnapSet ) {
			return;
		}
		// Skipped while the solution is loading, so entities added during a load do not mark their
		// snap set modified.
		if ( solution == null || solution.isLoading() ) {
			return;
		}

		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		final GeneralSnapSet snapSet = this.getGeneralSnapSetFor( this.getHostEntity() );
		SolveAspectUtilities.verifyNoAncestryAccess();

		if ( snapSet != null ) {
			snapSet.setModified( true );
		}
	}

	@Override
	public void assignHost( final IceEntity hostEntity ) {
		this.hostEntity = hostEntity;
	}

	/**
	 * Debug hook: when EntityObject.debugSetModifiedDumpHash is not -1 and equals the host's hash
	 * code, every setModified(true) on that host logs this aspect and dumps the current stack.
	 */
	private void dumpStackForAnyMarkedEntity() {
		if ( EntityObject.debugSetModifiedDumpHash != -1 ) {
			if ( EntityObject.debugSetModifiedDumpHash == this.getHostEntity().hashCode() ) {
				logger.error( "Setting Modified: #" + this.hashCode() + " Class:" + this.getClass() );
				Thread.dumpStack();
			}
		}
	}

	/**
	 * Walks upward. A GeneralSnapSet parent is returned directly, an EntityObject parent answers
	 * with its own getGeneralSnapSet, and any other parent repeats the search one level higher.
	 * Reaching a null parent gives null. Each entity on the way needs an IceNodeAspect.
	 */
	private GeneralSnapSet getGeneralSnapSetFor( final IceEntity iceEntity ) {
		final IceNodeAspect nodeAspect = iceEntity.getAspect( IceNodeAspect.class );
		final IceEntity parentEntity = nodeAspect.getParent();

		if ( parentEntity == null ) {
			return null;
		}

		if ( parentEntity instanceof GeneralSnapSet ) {
			return (GeneralSnapSet) parentEntity;
		}
		else {
			if ( parentEntity instanceof EntityObject ) {
				return ( (EntityObject) parentEntity ).getGeneralSnapSet();
			}
			else {
				return this.getGeneralSnapSetFor( parentEntity );
			}
		}
	}

	protected IceEntity getHostEntity() {
		return this.hostEntity;
	}

	@Override
	public void initialize() {
	}

	@Override
	public boolean isModified() {
		return this.modified;
	}

	@Override
	public boolean isEditedByEditor() {
		return this.editedByEditor;
	}

	private void notifyChildSolvers() {
	}

	@Override
	public void setChildrenModified( final boolean state ) {
		try {
			// Child aspects are gathered into a list before any is changed. A
			// ConcurrentModificationException raised during the traversal is logged and printed
			// rather than thrown to the caller.
			final Collection<IceModificationProvisoryAspect> childAspects = new ArrayList<IceModificationProvisoryAspect>();

			for ( final IceModificationProvisoryAspect modAspect : this.getHostEntity().getAspect( IceNodeAspect.class )
					.getChildAspects( IceModificationProvisoryAspect.class ) ) {
				childAspects.add( modAspect );
			}

			for ( final IceModificationProvisoryAspect modAspect : childAspects ) {
				modAspect.setModified( state );
				// Recursing through each child's own setChildrenModified applies the state to the
				// whole subtree, not just direct children.
				modAspect.setChildrenModified( state );
			}
		}
		catch ( final ConcurrentModificationException cme ) {
			logger.error( "LegacyModificationProvisoryAspect::setChildrenModified(): "
					+ "ConcurrentModificationException" );
			cme.printStackTrace();
		}
	}

	@Override
	public void setMaterialsModified( final boolean state ) {
		// Goes down one level only; each child's implementation decides whether to go further.
		for ( final IceModificationProvisoryAspect modAspect : this.getHostEntity().getAspect( IceNodeAspect.class )
				.getChildAspects( IceModificationProvisoryAspect.class ) ) {
			modAspect.setMaterialsModified( state );
		}
	}

	@Override
	public void setEntitiesModified( final Attribute attr ) {
		for ( final IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer()
				.getIceCoreFeatureAdapters() ) {
			adapter.setEntitiesModified( attr );
		}
	}

	@Override
	public void setEditedByEditor( final boolean state ) {
		// Only true is stored, so once set the flag stays true for the life of this aspect;
		// setEditedByEditor(false) does nothing.
		if ( state ) {
			this.editedByEditor = state;
		}
	}

	@Override
	public void touchModified() {
		this.modified = true;
	}

	@Override
	public void setModified( final boolean modified ) {
		if ( modified ) {
			this.dumpStackForAnyMarkedEntity();
		}

		boolean changed = false;

		if ( modified != this.isModified() ) {
			changed = true;
			this.modified = modified;
		}

		// afterModified runs on every true call, even when already modified, so the snap set is
		// marked again each time; changed is false in that case. setModified(false) only clears
		// the flag and calls super.
		if ( modified ) {
			this.afterModified( changed );
		}

		super.setModified( modified );
	}
}
