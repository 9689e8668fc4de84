package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
* Implementors of {@link AspectAlteringAspect} +MUST+ keep the intent of its javadoc!!
* <p>
* That is, +ALL+ subclasses (at any depth) +MUST+ validate that the host implements {@link AspectsSource}
* or it cannot be used for these aspects!
* <p>
* This is consistent with the rest of the Ice Aspects system 
* <p>
* To make this restriction more explicit and obvious, this abstract class is provided so almost all implementors
* of {@link AspectAlteringAspect} can just implement this to ensure this is the case. 
*
*/
public abstract class AbstractAspectAlteringAspect extends AbstractAspectHandlingAspect {

	@Override
	public void assignHost(IceEntity hostEntity) {
		// A host that fails this check is rejected before super.assignHost runs, so it is never
		// stored. putAspect casts the stored host without checking it again.
		if (!(hostEntity instanceof IceAspectsHolder))
			throw new IllegalArgumentException("The host entity must implement the " +IceAspectsSource.class.getName() +" interface");
		super.assignHost(hostEntity);
	}

	/**
	* Convienience method for setting other aspects on the host 
	*/
	public final void putAspect(Class<? extends IceAspect> iFace, IceAspect anObj){
		((IceAspectsHolder)getHostEntity()).putAspect(iFace, anObj);
	}
}
