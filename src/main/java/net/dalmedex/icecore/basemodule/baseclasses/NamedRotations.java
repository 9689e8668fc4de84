package net.dalmedex.icecore.basemodule.baseclasses;

/**
 * Names of the rotations a freestanding support defines: the orientation of a storage unit set
 * on its top. The name() of each is the key of the rotation.
 */
public enum NamedRotations
{
	StorageTop
}
