/*
 * Checked exception carrying only a message, about evaluator registration.
 */
package com.dalmedex.icebox.icecore.variables.error;

public class ReferenceEvaluatorRegistrationException extends Exception {
    public ReferenceEvaluatorRegistrationException(String message){
        super(message);
    }
}
