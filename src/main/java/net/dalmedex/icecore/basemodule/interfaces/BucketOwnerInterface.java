package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * The bucket space matrix comes from a separate entity, not necessarily this one.
 */
public interface BucketOwnerInterface extends TransformableInterface
{
	//This is the object that returns the matrix for the bucket space conversion
	public TransformableEntity getEntityForBucketSpaceConversion();
}
