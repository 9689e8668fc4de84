package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.canvas2d.elevations.contributors.Ice2DElevationProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Forwards draw, cut and erase to each contributor for the host. Contributors are kept in
 * insertion order and duplicates are allowed. A contributor added twice therefore runs twice.
 */
public class DefaultDraw2DElevationProvisoryAspect implements IceDraw2DElevationProvisoryAspect, IceAspectInitialization {
	private Collection<Ice2DElevationProvisionalDrawContributor> contributors = new ArrayList<Ice2DElevationProvisionalDrawContributor>();
	private IceEntity hostEntity;
	
	/**
	 * Adds an aspect contributor
	 * @param contributor the contributor
	 */
	@Override
	public void addContributor(Ice2DElevationProvisionalDrawContributor contributor){
		contributors.add(contributor);
	}
	
	/**
	 * Assigns a host to the draw aspect
	 * @param hostEntity the host entity
	 */
	@Override
	public void assignHost(IceEntity hostEntity) {
		this.hostEntity = hostEntity;
	}

	/**
	 * Clears all contributors from the aspect
	 */
	@Override
	public void clearContributors() {
		contributors.clear();
	}

	/**
	 * Lets every contributor draw the host entity into the context
	 * @param context the context
	 */
	@Override
	public void draw(Ice2DElevationProvisionalDrawContext context) {
		// Before assignHost is called, contributors receive a null host.
		for(Ice2DElevationProvisionalDrawContributor contributor : contributors){
			contributor.contribute(getHostEntity(), context);
		}
	}

	/**
	 * Detaches the host entity from every contributor
	 */
	@Override
	public void cut() {
		for(Ice2DElevationProvisionalDrawContributor contributor : contributors){
			contributor.detach(getHostEntity());
		}
	}

	/**
	 * Withdraws the host entity from every contributor
	 */
	@Override
	public void erase() {
		for(Ice2DElevationProvisionalDrawContributor contributor : contributors){
			contributor.withdraw(getHostEntity());
		}
	}
	
	/**
	 * Retrieves the host entity
	 * @return the host entity
	 */
	protected IceEntity getHostEntity(){
		return hostEntity;
	}

	@Override
	public void initialize() {
	}
}
