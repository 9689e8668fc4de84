/*
 * Checked exception with a message, thrown when a variable is evaluated at the wrong stage.
 */
package com.dalmedex.icebox.icecore.variables.error;

public class ReferenceVariableStageException extends Exception {
    public ReferenceVariableStageException(String message){
        super(message);
    }
}
