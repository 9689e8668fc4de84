/*
 * Marker subtype of ExtrusionInterface with no members of its own.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface InternalExtrusionInterface extends ExtrusionInterface{
}
