/*
 * Declares what a paintable object offers: float bounds, a visibility setter, state queries
 * including didPaint, and two paint forms on a Graphics2D with a Transform3D, one adding a parent
 * matrix and DXFBref list, the other a DXFObject list.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;

public interface QTreeUserObject
{
    public float[] getBounds();
    public void setVisible(boolean val);
    public boolean shouldPaintInDXF();
    public boolean isDeleted();
    public boolean isBref();
    public void paint(Graphics2D g2,Transform3D transform,Matrix4f parentMatrix,ArrayList<DXFBref> brefList);
    public void paint(Graphics2D g2,Transform3D transform,ArrayList<DXFObject> dxfVector);
    public boolean didPaint();
}
