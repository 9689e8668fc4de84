package net.dalmedex.render.kdtree;

/**
 * Settings of the occlusion ray casting: how far a ray looks for an occluder, how many rays each
 * sample casts and the contrast applied to the result (35 leaves it as computed, more darkens).
 */
public class KDTreeOptions
{
	private final float probeDistance;
	private final int numRays;
	private final int contrastFactor;

	public KDTreeOptions(float probeDistance, int numRays, int contrastFactor)
	{
		this.probeDistance = probeDistance;
		this.numRays = numRays;
		this.contrastFactor = contrastFactor;
	}

	public float getProbeDistance()
	{
		return probeDistance;
	}

	public int getNumRays()
	{
		return numRays;
	}

	public int getContrastFactor()
	{
		return contrastFactor;
	}
}
