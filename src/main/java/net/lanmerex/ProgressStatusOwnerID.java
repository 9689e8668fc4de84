/*
 * Marker type for progress status owners; toString is already inherited from Object.
 */
package net.lanmerex;

public interface ProgressStatusOwnerID
{
    public String toString();
}
