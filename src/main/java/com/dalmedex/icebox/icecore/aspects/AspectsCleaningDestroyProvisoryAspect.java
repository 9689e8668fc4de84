package com.dalmedex.icebox.icecore.aspects;

/**
 * Destroy aspect that first cleans up the aspects of its host and then destroys the host itself
 * through {@link #destroyHost()}.
 *
 */
public abstract class AspectsCleaningDestroyProvisoryAspect extends AbstractAspectHandlingAspect implements IceDestroyProvisoryAspect {

	
	@Override
	public void destroy() {
		// Aspects are cleaned while the host still exists. If destroyHost then throws, that
		// cleanup has already happened and is not undone.
		destroyAspects();
		destroyHost();
	}

	/**
	 * Actual implementation of destruction of the host itself<br>
	 * In the case of success do nothing, in the case of failure it should throw a runtime exception
	 * 
	 */
	protected abstract void destroyHost();

	/**
	 * Iterate through the aspects of the {@link #getHostEntity()} and, if they also implement {@link IceAspectCleanup}, call {@link IceAspectCleanup#cleanup()}
	 * on them.
	 * 
	 * 
	 */
	private void destroyAspects(){
		getAspectsSet().forEach(
				aspect -> {
					// Aspects without IceAspectCleanup are skipped.
					if (aspect instanceof IceAspectCleanup){
						IceAspectCleanup cleaningAspect = (IceAspectCleanup)aspect;
						cleaningAspect.cleanup();
					}
				}		
			);
		 
	}

}
