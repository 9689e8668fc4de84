/*
 * Keeps four ordered rule groups (rules for a key, general rules, default rules for a key, general
 * default rules) and resolves a compare node value's key to the first rule whose matches accepts
 * it, searching in that order. processValue and processNode both go through findRule and pass the
 * value to the winning rule's processor; processNode writes the result back into the node's value
 * map. Within a group, registration order decides priority.
 */
package net.lanmerex.icelib.report.compare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A basic implementation of handling CompareNode values for matching purposes.
 */
public class CompareNodeValueProcessing implements IceCompareNodeValueProcessing {

	/**
	 * Default rules are consulted only after every non-default rule has declined, so a normal rule
	 * for the same key takes precedence.
	 */
	private List<IceCompareNodeValueProcessRule> defaultRules = new ArrayList<IceCompareNodeValueProcessRule>();
	private Map<String, List<IceCompareNodeValueProcessRule>> defaultRulesByKey =
		new HashMap<String, List<IceCompareNodeValueProcessRule>>();
	private List<IceCompareNodeValueProcessRule> rules = new ArrayList<IceCompareNodeValueProcessRule>();
	private Map<String, List<IceCompareNodeValueProcessRule>> rulesByKey =
		new HashMap<String, List<IceCompareNodeValueProcessRule>>();
	
	@Override
	public void addDefaultRule(IceCompareNodeValueProcessRule rule) {
		defaultRules.add(rule);
	}

	@Override
	public void addDefaultRuleByKey(String key, IceCompareNodeValueProcessRule rule) {
		// The list for a key is created on its first registration; later rules for that key are
		// appended after earlier ones.
		List<IceCompareNodeValueProcessRule> defaultRulesForKey = defaultRulesByKey.get(key);
		if(defaultRulesForKey == null) {
			defaultRulesForKey = new ArrayList<IceCompareNodeValueProcessRule>();
			defaultRulesByKey.put(key, defaultRulesForKey);
		}
		defaultRulesForKey.add(rule);
	}
	
	@Override
	public void addRule(IceCompareNodeValueProcessRule rule) {
		rules.add(rule);
	}

	@Override
	public void addRuleByKey(String key, IceCompareNodeValueProcessRule rule) {
		List<IceCompareNodeValueProcessRule> rulesForKey = rulesByKey.get(key);
		if(rulesForKey == null) {
			rulesForKey = new ArrayList<IceCompareNodeValueProcessRule>();
			rulesByKey.put(key, rulesForKey);
		}
		rulesForKey.add(rule);
	}
	
	/**
	 * Example: for key "Position" with one by-key rule that declines and one general rule that
	 * accepts, the general rule is returned; null means no group had a match.
	 */
	@Override
	public IceCompareNodeValueProcessRule findRule(String key, IceCompareNodeValueProcessContext context) {
		List<IceCompareNodeValueProcessRule> rulesForKey = rulesByKey.get(key);
		if(rulesForKey != null) {
			for(IceCompareNodeValueProcessRule rule : rulesForKey) {
				if(rule.matches(key, context)) {
					return rule;
				}
			}
		}
		
		for(IceCompareNodeValueProcessRule rule : rules) {
			if(rule.matches(key, context)) {
				return rule;
			}
		}
		
		List<IceCompareNodeValueProcessRule> defaultRulesForKey = defaultRulesByKey.get(key);
		if(defaultRulesForKey != null) {
			for(IceCompareNodeValueProcessRule defaultRule : defaultRulesForKey) {
				if(defaultRule.matches(key, context)) {
					return defaultRule;
				}
			}
		}
		
		for(IceCompareNodeValueProcessRule rule : defaultRules) {
			if(rule.matches(key, context)) {
				return rule;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean hasRules() {
		// True as soon as any rule is registered, even if none would ever match.
		return rulesByKey.size() > 0 || rules.size() > 0 ||
			defaultRulesByKey.size() > 0 || defaultRules.size() > 0;
	}
	
	@Override
	public void processNode(CompareNode node, IceCompareNodeValueProcessContext context) {
		Object value;
		IceCompareNodeValueProcessRule rule;
		for(Map.Entry<String, Object> valueEntry : node.getValues().entrySet()) {
			value = valueEntry.getValue();
			
			rule = findRule(valueEntry.getKey(), context);
			if(rule != null) {
				// setValue replaces the value without structural change, so iterating entrySet
				// stays valid; keys with no rule keep their value.
				valueEntry.setValue(rule.getProcessor().processValue(value, context));
			}
		}
	}
	
	@Override
	public Object processValue(String key, Object value, IceCompareNodeValueProcessContext context) {
		IceCompareNodeValueProcessRule rule = findRule(key, context);
		if(rule != null) {
			return rule.getProcessor().processValue(value, context);
		} else {
			return value;
		}
	}
}
