/*
 * Unchecked exception thrown when a name space has no setting under a requested key.
 */
package com.dalmedex.icebox.icecore.environment;

public class MissingSettingException extends RuntimeException {
    public MissingSettingException(String msg) {
        super(msg);
    }
}
