package net.dalmedex.render.effects.dof;

/**
 * The depth-of-field settings of a view or bookmark: whether it is on, the distance of the plane
 * in focus and how quickly things blur away from it (0 deep focus .. 1 shallow focus).
 */
public class DOFEffectSettings
{
	private boolean dofEnabled = false;
	private float focusPlaneDepth = 200.0f;
	private float shallowDeepFactor = 0.25f;

	public boolean isDofEnabled()
	{
		return dofEnabled;
	}

	public void setDofEnabled(boolean dofEnabled)
	{
		this.dofEnabled = dofEnabled;
	}

	public float getFocusPlaneDepth()
	{
		return focusPlaneDepth;
	}

	public void setFocusPlaneDepth(float focusPlaneDepth)
	{
		this.focusPlaneDepth = focusPlaneDepth;
	}

	public float getShallowDeepFactor()
	{
		return shallowDeepFactor;
	}

	/**
	 * Values are clamped to 0..1.
	 */
	public void setShallowDeepFactor(float shallowDeepFactor)
	{
		this.shallowDeepFactor = Math.max(0.0f, Math.min(1.0f, shallowDeepFactor));
	}
}
