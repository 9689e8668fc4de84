/*
 * Top-cap extrusion whose span direction can be reversed.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface TopCapInterface extends ExtrusionInterface
{
	void reverseSpanDirection();
}
