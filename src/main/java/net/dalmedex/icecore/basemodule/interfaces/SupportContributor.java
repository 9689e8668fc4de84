package net.dalmedex.icecore.basemodule.interfaces;

/**
 *
 * A support trigger that contributes to a support.
 *
 */
public interface SupportContributor extends SupportTrigger {


}
