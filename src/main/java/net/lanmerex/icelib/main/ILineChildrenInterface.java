/*
 * Lets an implementer return a TransformableEntity as its parent ILine paintable.
 */
package net.lanmerex.icelib.main;

public interface ILineChildrenInterface {
	public TransformableEntity getParentILinePaintable();
}
