package com.dalmedex.icebox.icecore.aspects;

/**
 * Indicates the expected lifetime of a particular aspect instance.
 * 
 * {@link AspectLifetime#TEMPORARY} means that there are no guarantees an aspect instance will be persistent beyond a single call.
 * {@link AspectLifetime#SAME_AS_HOST} indicates that something else will make sure that the aspect instance piggy backs on the
 * same lifespan as the host itself.  
 *
 */
public enum AspectLifetime {
	/**
	 * Callers given a TEMPORARY instance should request it again rather than keep a reference.
	 */
	TEMPORARY, 
	SAME_AS_HOST;
}
