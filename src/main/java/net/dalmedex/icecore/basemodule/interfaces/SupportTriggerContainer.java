/*
 * Declares no methods of its own; it only marks an EntityInterface as a support-trigger container.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public interface SupportTriggerContainer extends EntityInterface {
}
