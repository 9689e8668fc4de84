package net.lanmerex.icelib.report.compare;

/**
 * Holds value-processing rules, finds one by key and node context, and rewrites node values with
 * the matched rule's processor. Added rules override defaults. findRule returns null when nothing
 * matches. hasRules lets callers skip processing when neither rules nor a default exist.
 */
public interface IceCompareNodeValueProcessing
{
	/**
	 * Add a rule.
	 *
	 * @param rule
	 * 		a rule;
	 * 		not null;
	 * 		overrides any default rule for the node
	 */
	public void addRule(IceCompareNodeValueProcessRule rule);

	/**
	 * Add a rule for a specific key.
	 *
	 * @param key
	 * 		a key;
	 * 		not null;
	 * 		overrides any default rule for the node
	 * @param rule
	 * 		a rule;
	 * 		not null
	 */
	public void addRuleByKey(String key, IceCompareNodeValueProcessRule rule);

	/**
	 * Set the default rule.
	 *
	 * @param rule
	 * 		a rule;
	 * 		not null;
	 * 		diffs by name if <code>rule</code> is null
	 */
	public void addDefaultRule(IceCompareNodeValueProcessRule rule);

	/**
	 * Set the default rule for a key.
	 *
	 * @param rule
	 * 		a rule;
	 * 		not null;
	 * 		diffs by name if <code>rule</code> is null
	 */
	public void addDefaultRuleByKey(String key, IceCompareNodeValueProcessRule rule);

	/**
	 * Find a rule.
	 *
	 * @param key
	 * 		the key assigned to the node
	 * @param context
	 * 		context about the node
	 *
	 * @return a rule;
	 * 		null if no rule was found
	 */
	public IceCompareNodeValueProcessRule findRule(String key, IceCompareNodeValueProcessContext context);

	/**
	 * Is the processor ready to process any nodes?  The processor checks the
	 * rules and default rule to determine if they exist.
	 *
	 * @return true for yes;
	 * 		false for no
	 */
	public boolean hasRules();

	/**
	 * Processes a node by changing its key value.
	 *
	 * @param node
	 * 		a node;
	 * 		not null
	 * @param context
	 * 		context about the node
	 */
	public void processNode(CompareNode node, IceCompareNodeValueProcessContext context);

	/**
	 * Processes a value associated with a key.  An attempt will be
	 * made to locate a rule to process the value.
	 *
	 * @param key
	 * 		a key;
	 * 		not null;
	 * 		Set.contains() will work on key values so care
	 * 		should be taken to ensure that new keys represent
	 * 		only their value in the node do not contain any
	 * 		reference to the node that they are contained within
	 * @param value
	 * 		a value;
	 * 		not null
	 * @param context
	 * 		context about the node
	 *
	 * @return a processed value;
	 * 		can be null
	 */
	public Object processValue(String key, Object value, IceCompareNodeValueProcessContext context);
}
