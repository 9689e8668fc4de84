/*
 * Checked exception with a message; DimensionVariables throws it when the size aspect is missing.
 */
package com.dalmedex.icebox.icecore.variables.error;

public class ReferenceVariableEvaluationException extends Exception {
    public ReferenceVariableEvaluationException(String message){
        super(message);
    }
}
