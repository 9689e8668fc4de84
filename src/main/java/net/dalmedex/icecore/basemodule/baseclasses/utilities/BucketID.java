/*
 * Names the four segment buckets a BucketGroup keeps, one constant per bucket.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

public enum BucketID
{
	FixedBucket,
	ModifiedBucket,
	UnModifiedBucket,
	BlankBucket
};
