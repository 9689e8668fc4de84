/*
 * Declares no methods of its own; it only marks an EntityInterface as a vertical support mount.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public interface VerticalSupportMount extends EntityInterface {
}
