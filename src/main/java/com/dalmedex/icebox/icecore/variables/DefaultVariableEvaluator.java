/*
 * Base for evaluators whose variable name and description are fixed at construction, leaving
 * evaluate to subclasses.
 */
package com.dalmedex.icebox.icecore.variables;

public abstract class DefaultVariableEvaluator implements ReferenceVariableEvaluator {
	
	private String variableName;
	private String desc;
	
	public DefaultVariableEvaluator(String variableName, String desc){
		this.variableName = variableName;
		this.desc = desc;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getVariableName() {
		return variableName;
	}

}
