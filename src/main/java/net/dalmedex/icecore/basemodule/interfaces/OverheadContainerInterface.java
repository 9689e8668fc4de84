package net.dalmedex.icecore.basemodule.interfaces;

/**
 * This interface is to be used to denote any class as an object which can
 * be used to surpress panel mounts.
 *
 */
public interface OverheadContainerInterface extends EntityInterface {

}
