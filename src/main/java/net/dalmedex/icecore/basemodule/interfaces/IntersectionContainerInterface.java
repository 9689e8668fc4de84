package net.dalmedex.icecore.basemodule.interfaces;

/* this is a generic interface for Intersections Container Interfaces, which is in the TypeableEntity layer */
public interface IntersectionContainerInterface extends EntityInterface {

}
