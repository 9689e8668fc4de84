/*
 * Marker type for top extrusions; it adds nothing to stick lines.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface TopExtrusionInterface extends StickLineInterface
{
}
