/*
 * Marker subtype of ExtrusionInterface that adds no members of its own.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface BeltLineInterface extends ExtrusionInterface {
}
