/*
 * Callback with no arguments signalling that a library has changed.
 */
package net.lanmerex.icelib.events;

public interface LibraryChangeListener
{
    public void libraryChanged();
}
