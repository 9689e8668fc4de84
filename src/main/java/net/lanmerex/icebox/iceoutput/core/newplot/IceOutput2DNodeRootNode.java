/*
 * Output node that plots a fixed set of Ice2DNode objects, given at construction, by calling
 * paintForPlot on each with the caller's transform.
 */
package net.lanmerex.icebox.iceoutput.core.newplot;

import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;

public class IceOutput2DNodeRootNode
extends IceOutputNode
{
    private Ice2DNode[] nodesToPaint = null;

    public IceOutput2DNodeRootNode(Ice2DNode... nodesToPaint)
    {
        super(null);
        this.nodesToPaint = nodesToPaint;
    }

    @Override
    public void paint(Graphics2D g2,Transform3D transform,boolean printing,float[] projectionMatrix)
    {
        // Each node starts from an identity matrix, and the printing flag and projection matrix
        // are not passed on to the nodes.
        Matrix4f rootMatrix = new Matrix4f();
        rootMatrix.setIdentity();

        int xyzType = 7;

        for(int i=0; i<nodesToPaint.length; i++)
        {
            nodesToPaint[i].paintForPlot(g2,transform,rootMatrix,(byte)xyzType);
        }
    }
}
