/*
 * Reports a shape, its text, the point for that text and a visibility flag.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Shape;

import javax.vecmath.Point3f;

public interface IceDimensionNode
{
    public Shape getDimShape();
    public String getDimText();
    public Point3f getTextPoint();
    public boolean isVisible();
}
