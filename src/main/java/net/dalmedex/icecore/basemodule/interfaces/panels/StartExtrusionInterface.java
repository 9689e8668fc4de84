/*
 * Marker subtype of StickLineInterface for the start frame extrusion, with no extra members.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface StartExtrusionInterface extends StickLineInterface{
}
