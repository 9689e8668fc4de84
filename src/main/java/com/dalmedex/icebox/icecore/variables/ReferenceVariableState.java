package com.dalmedex.icebox.icecore.variables;

/**
 * A variable keeps one state across every stage it is registered in.
 */
public enum ReferenceVariableState {
	VOLATILE, // Evaluated again on every request; the value may vary
			  // between evaluations.
	STABLE // The value is computed once and cached until reset
	;

}
