/*
 * Marker interface with no methods; ILinePaintable extends it.
 */
package net.lanmerex.icelib.main;

public interface ILineElevationPaintable {

}
