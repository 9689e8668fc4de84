package net.lanmerex.icelib.utils;

/**
 * Implemented by classes that can release memory they hold.
 */
public interface MemoryManageable
{
    /**
     * The meaning of the returned int is left to each implementing class.
     */
    public int reclaimMemory();
}
