/*
 * Exposes the untransformed shape that a shape node draws.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Shape;

public interface Ice2DShapeNodeInterface {

    public abstract Shape getShape();

}
