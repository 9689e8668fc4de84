/*
 * Stands in for a root node on one side: the image cache, node membership, frame mode, write lock
 * and side label calls are forwarded to the proxied root node. It keeps its own side number and an
 * offset matrix, and that matrix replaces the world matrix when it paints.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Ray;

/**
 * Acts as a proxy for an Ice2DRootNode.
 */
public class Ice2DSideGroupNode extends Ice2DNode implements Ice2DContainer{

    private int side;
    private Ice2DRootNode proxiedRootNode;
    private boolean shouldShowSideLabel;
    /**
     * Used in place of the caller's world matrix for this group's whole subtree.
     */
    protected Matrix4f offsetMatrix;

    public Ice2DSideGroupNode(String label, int side, Ice2DRootNode proxiedRootNode, Matrix4f worldSpaceMatrix, 
            boolean shouldShowSideLabel) {
		super(label);
		this.side = side;
        this.proxiedRootNode = proxiedRootNode;
        this.offsetMatrix = worldSpaceMatrix;
        this.shouldShowSideLabel = shouldShowSideLabel;
	}
    
	protected void paint(Graphics2D g2, Transform3D vtrans, Matrix4f vworld, byte xform) {
        // The caller's vworld is dropped, so children are placed only by the view transform and
        // this group's offset.
        super.paint(g2, vtrans, offsetMatrix, xform);
	}
    
    public Matrix4f getRootMatrix(){
        return offsetMatrix;
    }

    public void add(Ice2DNode n) {
        // New nodes go through the elevation layer helper with the inherited rootNode and this
        // group as the container, not straight into the child list.
        Ice2DElevationNode.layerAdd(n, rootNode, this);
    }

    /**
     * Just paint all children from greatest to least.
     */
    protected void paintChildren(Graphics2D g2, Transform3D vtrans, Matrix4f vworld, byte xform){
        // Reverse order means the first child is painted last and ends up on top.
        for(int i = getChildCount() - 1; i >= 0; i--){
            Ice2DNode n = (Ice2DNode)getChildAt(i);
            n.paint(g2, vtrans, vworld, xform);
        }
    }

    /**
     * Returns the entity of the first child, in list order, whose hit test matches the ray, or
     * null when none does.
     */
    public TransformableEntity contains(Ray ray) {
        Vector children = getChildVector();
        Iterator it = children.iterator();
        while (it.hasNext()) {
        	Ice2DNode iceNode = (Ice2DNode) it.next();
            TransformableEntity entity = iceNode.contains(ray);
            if (entity != null) {
            	return entity;
            }
        }
        
        return null;
    }

    /* ************************** PROXY METHODS ************************** */
    
	public void addBufferedImage(String key, Image img) {
		proxiedRootNode.addBufferedImage(key, img);
	}

	public void addBufferedImage(String key, Image img, float pct) {
		proxiedRootNode.addBufferedImage(key, img, pct);
	}

	public boolean containsNode(Ice2DNode node) {
		return proxiedRootNode.containsNode(node);
	}

	public BufferedImage getBufferedImage(String key) {
		return proxiedRootNode.getBufferedImage(key);
	}

	public BufferedImage getBufferedImage(String key, float pct) {
		return proxiedRootNode.getBufferedImage(key, pct);
	}

	public int getSide() {
		return side;
	}

	public boolean isShowFrameMode() {
		return proxiedRootNode.isShowFrameMode();
	}

	public void lockWriteLock() {
		proxiedRootNode.lockWriteLock();
	}

	public void removeNode(Ice2DNode node) {
		proxiedRootNode.removeNode(node);
	}

	public void setShowFrameMode(boolean showFrameMode) {
		proxiedRootNode.setShowFrameMode(showFrameMode);
	}

	public void setSide(int side) {
		this.side = side;
	}

	public boolean showSideLabel() {
		// The label shows only when both the proxied root and this group allow it.
		return proxiedRootNode.showSideLabel() && shouldShowSideLabel;
	}

	public void unlockWriteLock() {
		proxiedRootNode.unlockWriteLock();
	}
}
