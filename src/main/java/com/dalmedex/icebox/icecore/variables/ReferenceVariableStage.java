/*
 * Names an evaluation phase; instances serve as keys for grouping evaluators.
 */
package com.dalmedex.icebox.icecore.variables;

public interface ReferenceVariableStage {
	public String getName();
}
