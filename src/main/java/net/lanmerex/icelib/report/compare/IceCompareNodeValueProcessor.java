package net.lanmerex.icelib.report.compare;

/**
 * Processes a value of a class for a key in a node.  Custom processors can be
 * implemented to, for example, to round floats to their precision.
 */
public interface IceCompareNodeValueProcessor
{
	/**
	 * Processes a value.
	 *
	 * @param value
	 * 		a value;
	 * 		can be null
	 * @param context
	 * 		context for determine how to process a node
	 *
	 * @return a new value;
	 * 		null if the value cannot be processed
	 */
	public Object processValue(Object value, IceCompareNodeValueProcessContext context);
}
