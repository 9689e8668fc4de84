package net.lanmerex.icelib.report.compare;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;

/**
 * Utility class for a few programming niceties relating to CompareNodes.
 */
public class CompareNodeUtilities {
	private static IceCompareNodeValueProcessing valueProcessing = new CompareNodeValueProcessing();
	
	public static void addValueProcessRule(IceCompareNodeValueProcessRule rule) {
		valueProcessing.addRule(rule);
	}
	
	public static void addValueProcessRuleByKey(String key, IceCompareNodeValueProcessRule rule) {
		valueProcessing.addRuleByKey(key, rule);
	}
	
	public static void addValueProcessDefaultRule(IceCompareNodeValueProcessRule rule) {
		valueProcessing.addDefaultRule(rule);
	}
	
	public static void addValueProcessDefaultRuleByKey(String key, IceCompareNodeValueProcessRule rule) {
		valueProcessing.addDefaultRuleByKey(key, rule);
	}
	
	/**
	 * Checks if the input value is the same as the other value, after the input value is processed using the
	 * rules from the value processing system.
	 * 
	 * @param key The compare node key linked to the values (like "Position" or "Room ID").
	 * @param value The original value to compare.
	 * @param otherValue The value to compare to.
	 * @param reportableClass The reportable class (if any) the input value derived from.
	 * @param context The item where this input value comes from.
	 * 
	 * @return True if otherValue and the processed value are either both null or equal to each other.
	 * 	Otherwise false.
	 */
	public static boolean isValueEqual(String key, Object value, Object otherValue, Class<?> reportableClass, EntityObject context) {
		return isValueEqual(key, value, otherValue, new CompareNodeValueProcessContext(
			reportableClass, context));
	}
	
	public static boolean isValueEqual(String key, Object value, Object otherValue, IceCompareNodeValueProcessContext context) {
		value = processValue(key, value, context);
		
		if(value == null && otherValue == null) {
			return true;
		}
		
		if(value == null || otherValue == null) {
			return false;
		}
		
		return value.equals(otherValue);
	}
	
	public static boolean isValueEqualInNode(String key, Object value, CompareNode otherCompareNode, Class<?> reportableClass, EntityObject context) {
		return isValueEqualInNode(key, value, otherCompareNode, new CompareNodeValueProcessContext(
			reportableClass, context));
	}
	
	public static boolean isValueEqualInNode(String key, Object value, CompareNode otherCompareNode, IceCompareNodeValueProcessContext context) {
		return isValueEqual(key, value, otherCompareNode.getValues().get(key), context);
	}
	
	public static IceCompareNodeValueProcessRule findRule(String key, Class<?> reportableClass, EntityObject entity) {
		CompareNodeValueProcessContext context = new CompareNodeValueProcessContext(reportableClass, entity);
		return valueProcessing.findRule(key, context);
	}

	public static IceCompareNodeValueProcessRule findRule(String key, IceCompareNodeValueProcessContext context) {
		return valueProcessing.findRule(key, context);
	}
	
	public static boolean hasRules() {
		return valueProcessing.hasRules();
	}
	
	public static void processCompareNode(CompareNode node, Class<?> reportableClass, IceEntity entity) {
		CompareNodeValueProcessContext context = new CompareNodeValueProcessContext(reportableClass, entity);
		valueProcessing.processNode(node, context);
	}
	
	public static void processCompareNode(CompareNode node, IceCompareNodeValueProcessContext context) {
		valueProcessing.processNode(node, context);
	}
	
	public static Object processValue(String key, Object value, Class<?> reportableClass, EntityObject context) {
		CompareNodeValueProcessContext contextObj = new CompareNodeValueProcessContext(
			reportableClass, context);
		return valueProcessing.processValue(key, value, contextObj);
	}
	
	public static Object processValue(String key, Object value, IceCompareNodeValueProcessContext context) {
		return valueProcessing.processValue(key, value, context);
	}
	
	public static String compareNodeTreeToDebugString(CompareNode node) {
		StringBuilder builder = new StringBuilder();
		appendCompareNodeTreeDebugStrings(node, builder, 0);
		return builder.toString();
	}

	private static void appendCompareNodeTreeDebugStrings(CompareNode node,	StringBuilder builder, int depth) {
		for(int i = 0; i < depth; ++i) {
			builder.append('\t');
		}
		builder.append(node.toString());
		builder.append('\n');
		++depth;
		for(CompareNode child : node.getclonedChildVector()) {
			appendCompareNodeTreeDebugStrings(child, builder, depth);
		}
	}
}
