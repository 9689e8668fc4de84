package net.lanmerex.icelib.utils;

/**
 * Implementations must call destroy() before the item is removed from a solution.
 */
public interface CannotExistInSolution {
/**
 * This method will destroy all references to itself so that that this
 * item can be completely removed from the solution.
 */
public void destroy();
}
