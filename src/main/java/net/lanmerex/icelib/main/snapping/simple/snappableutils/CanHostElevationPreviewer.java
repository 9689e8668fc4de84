/*
 * Reports the side a host currently shows, so previewers draw only the elevation matching that
 * side.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

public interface CanHostElevationPreviewer {
	
	public int getReferenceSide();

}
