package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.contributors.Ice2DProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;

/**
 * Forwards draw, cut and erase to each contributor for the host. Contributors are kept in
 * insertion order and duplicates are allowed, so a contributor added twice runs twice.
 */
public class DefaultDraw2DProvisoryAspect implements IceDraw2DProvisoryAspect, IceAspectInitialization {
	private Collection<Ice2DProvisionalDrawContributor> contributors = new ArrayList<Ice2DProvisionalDrawContributor>();
	private IceEntity hostEntity;
	
	/**
	 * Adds an aspect contributor
	 * @param contributor the contributor
	 */
	@Override
	public void addContributor(Ice2DProvisionalDrawContributor contributor){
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
	 * Lets every contributor draw the host entity into the container
	 * @param viewOrderIndex the view order
	 * @param context the container to draw into
	 * @param setting the solution setting
	 */
	@Override
	public void draw(int viewOrderIndex, Ice2DContainer context, SolutionSetting setting) {
		// viewOrderIndex and setting are passed through unchanged. Before assignHost is called,
		// contributors receive a null host.
		for(Ice2DProvisionalDrawContributor contributor : contributors){
			contributor.contribute(viewOrderIndex,getHostEntity(), context, setting);
		}
	}

	/**
	 * Detaches the host entity from every contributor
	 */
	@Override
	public void cut() {
		for(Ice2DProvisionalDrawContributor contributor : contributors){
			contributor.detach(getHostEntity());
		}
	}

	/**
	 * Withdraws the host entity from every contributor
	 */
	@Override
	public void erase() {
		for(Ice2DProvisionalDrawContributor contributor : contributors){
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
