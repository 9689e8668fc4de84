package net.dalmedex.render.baking.ao;

import net.dalmedex.render.renderstyles.RenderStyleShadingEnum;

/**
 * The state one ambient occlusion run keeps between AmbientOcclusion's init, exec and end steps.
 */
public class AOWorkerBase
{
	private final RenderStyleShadingEnum currentlySolving;
	private AmbientOcclusionOptions aoOptions = new AmbientOcclusionOptions();
	private AmbientOcclusionObject[] aoObjs = null;
	/** The occluding triangles, built by init. */
	AmbientOcclusion.Occluders occluders = null;

	public AOWorkerBase(RenderStyleShadingEnum currentlySolving)
	{
		this.currentlySolving = currentlySolving;
	}

	public RenderStyleShadingEnum getCurrentlySolving()
	{
		return currentlySolving;
	}

	public AmbientOcclusionOptions getAoOptions()
	{
		return aoOptions;
	}

	public void setAoOptions(AmbientOcclusionOptions aoOptions)
	{
		this.aoOptions = aoOptions != null ? aoOptions : new AmbientOcclusionOptions();
	}

	public AmbientOcclusionObject[] getAoObjs()
	{
		return aoObjs;
	}

	void setAoObjs(AmbientOcclusionObject[] aoObjs)
	{
		this.aoObjs = aoObjs;
	}
}
