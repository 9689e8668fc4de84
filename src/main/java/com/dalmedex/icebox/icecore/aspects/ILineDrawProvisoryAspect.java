package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.ILinePaintable;

/**	A datum specifier for how to specify what will be used as an ILine and for those who use them. */

public class ILineDrawProvisoryAspect implements IceAspect, IceAspectInitialization {
	/** The direct link to the underlying IceEntity */
	private IceEntity hostEntity;
	
	/** {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#assignHost(com.dalmedex.icebox.icecore.entity.IceEntity)
	 */
	@Override
	public void assignHost(IceEntity host) {
		hostEntity = host;
	}
	/**
	 * Replacable.
	 * @return The IceEntity this {@link ILineDrawProvisoryAspect ILineDrawProvisoryAspect} is assigned to
	 */
	protected IceEntity getHostEntity(){
		return hostEntity;
	}
	/**
	 * Get the Indirected {@link ILinePaintable} supported by the concrete IceEntity which can be used for stamping.
	 * @return the {@link ILinePaintable} from the assigned host{@link IceEntity} if it has one, null otherwise.
	 */
	public ILinePaintable getStampableILine(){
		return getStampableILine(hostEntity);
	}
	
	/**
	 * Implementation of finding the stampabled line in the host hierarchy. Searches the host's children,
	 * and through their own {@link ILineDrawProvisoryAspect}, their descendants.
	 * @param host		The {@link IceEntity} we are inspecting for drawable lines
	 * @return			The drawable line that was found (if any). Null otherwise.
	 */
	private ILinePaintable getStampableILine(IceEntity host){
		// Stays null when no child is paintable and no child's aspect yields a line.
		ILinePaintable iLine = null;

		// First match wins: once iLine is set, later children are passed over. A child that is not
		// paintable is searched through its own ILineDrawProvisoryAspect, which walks that child's
		// children. Children with neither are skipped.
		for(IceEntity ent : hostEntity.getAspect(IceNodeAspect.class).getChildren()){
			if(iLine == null){
				if(ent instanceof ILinePaintable){
					iLine = (ILinePaintable) ent;
				}
				else {
					ILineDrawProvisoryAspect iProject = ent.findAspect(ILineDrawProvisoryAspect.class);
					if(iProject != null){
						iLine = iProject.getStampableILine();
					}
				}
			}
		}
		
		return iLine;
	}
	/** {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#initialize()
	 */
	@Override
	public void initialize() {
		//NOOP. This is a provisory aspect.
	}
}
