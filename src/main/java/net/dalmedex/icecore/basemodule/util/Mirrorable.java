package net.dalmedex.icecore.basemodule.util;

/**
 * Implemented by objects that can mirror themselves using a given Mirror.
 */
public interface Mirrorable {

    public void mirror(Mirror mirror);

}
