/*
 * Marker subtype of StickLineInterface for the end frame extrusion, with no extra members.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface EndExtrusionInterface extends StickLineInterface{
}
