/*
 * Marker subtype of StickLineInterface for the bottom frame extrusion, with no extra members.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface BottomExtrusionInterface extends StickLineInterface {
}
