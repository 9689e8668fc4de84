package net.dalmedex.icecore.basemodule.interfaces;

/**
 * A typeable contract for items that may be parametric and convert a metric value against its
 * rounded form.
 */
public interface ParametricInterface extends TypeableInterface {

	public boolean isParametric();
	public float convertParametricMultiple(float metric, float rounded_metric);	
}
