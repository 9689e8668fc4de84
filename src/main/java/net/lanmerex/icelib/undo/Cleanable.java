package net.lanmerex.icelib.undo;

/**
 * All undo objects really should have clean up methods.
 * 
 */
public interface Cleanable
{
    /**
     * Each undo object releases what it holds when this is called.
     */
    public void clean();
}
