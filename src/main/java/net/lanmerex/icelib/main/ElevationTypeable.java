/*
 * Implemented by types that can report their elevation type as a string.
 */
package net.lanmerex.icelib.main;

public interface ElevationTypeable {

    String getElevationType();
    
}
