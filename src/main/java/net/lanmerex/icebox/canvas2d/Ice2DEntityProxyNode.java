/*
 * Paints a private list of child nodes in the frame of an original entity rather than at their own
 * placement. paint passes the superclass the product of this node's world, pseudo-translate and
 * pseudo-rotate matrices with the inverse of the original entity's matrix. paintChildren draws
 * each stored child with its own pseudo transforms cleared for the duration of that call. add,
 * removeNode, clearChildNodes and paintChildren take the write lock while they work on the list,
 * and refreshLayerPositions reorders it by layer.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;

/**
 * An Ice2DNode which paints its own list of child nodes relative to
 * an original entity.
 */
public class Ice2DEntityProxyNode extends Ice2DPaintableNode implements Ice2DContainer
{

	/**
	 * Only the write lock is used, as a plain mutual-exclusion lock.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	/**
	 * Must be non-null before painting, because getOriginalInverseMatrix calls methods on it in
	 * both branches.
	 */
	private EntityObject originalEntity;
	private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
	/**
	 * Static and shared by every instance; children receive this object as their pseudo
	 * translation during paint.
	 */
	private static Matrix4f identityMatrix = new Matrix4f();
	static{
		identityMatrix.setIdentity();
	}
	/**
	 * Kept apart from the node's tree children; this list alone decides what paintChildren draws
	 * and in what order.
	 */
	private ArrayList<Ice2DNode> childNodes = new ArrayList<Ice2DNode>();




	public Ice2DEntityProxyNode(final String id,final TransformableEntity translatedEnt, EntityObject entity, final Matrix4f parentMatrix)
	{
		super(id,translatedEnt,parentMatrix);
		originalEntity = entity;
	}


	/**
	 * A new matrix each call: worldSpace × pseudoTranslate × pseudoRotate × inverse(original). If
	 * this node's world matrix equals the original's and there are no pseudo transforms, the
	 * result is the identity and children draw where they already are.
	 */
	private Matrix4f calculateMatrix(){
		Matrix4f finalMatrix = new Matrix4f();
		finalMatrix.setIdentity();
		finalMatrix.mul(worldSpaceMatrix);
		finalMatrix.mul(pseudoTranslateMatrix);
		finalMatrix.mul(pseudoRotateMatrix);
		finalMatrix.mul(getOriginalInverseMatrix(originalEntity));
		return finalMatrix;
	}
	/**
	 * Set the original wrapped entity
	 */
	public void setOriginalEntity(EntityObject entity){
		originalEntity = entity;
	}

	/**
	 * get the inverse matrix of this entity based on it's type
	 */
	public Matrix4f getOriginalInverseMatrix(EntityObject entity){
		Matrix4f realMatrix = new Matrix4f();
		realMatrix.setIdentity();
		if (entity instanceof TransformableEntity){
			realMatrix = (Matrix4f)entity.getEntWorldSpaceMatrix().clone();
		} else {
			Point3f basePoint = entity.getBasePointWorldSpace();
			Vector3f translation = new Vector3f(basePoint.x,basePoint.y,basePoint.z);
			realMatrix.setTranslation(translation);
		}

		//inverse the resulting matrix
		realMatrix.invert();
		return realMatrix;
	}

	public Matrix4f getOriginalInverseMatrix(){
		return getOriginalInverseMatrix(originalEntity);
	}
	/**
	 * Keeps the caller's matrix object and marks the node as transforming.
	 */
	public void setPseudoTranslateMatrix(Matrix4f pseudoTranslateMatrix) {
		this.pseudoTranslateMatrix = pseudoTranslateMatrix;
		setPseudoTransforming(true);
	}

	/**
	 * Paints relative to the inverse of the original entity's matrix
	 */
	protected void paint(Graphics2D graphics,Transform3D transform3D,Matrix4f parentMatrix,byte lod){
		// The world shape for picking uses the incoming parent matrix, while painting uses
		// calculateMatrix and ignores both that matrix and lod.
		calcWorldShape(parentMatrix);
		super.paint(graphics,transform3D,calculateMatrix(),getPaintEverythingLOD());
	}

	/**
	 * Paints in list order. Null children and children whose layer is hidden are skipped; children
	 * with no layer are painted. An exception is logged and stops painting of the remaining
	 * children, and finally releases the lock either way.
	 */
	protected void paintChildren(Graphics2D graphics,Transform3D transform3D,Matrix4f parentMatrix,byte lod) {
		Matrix4f originalTranslateMatrix;
		try {
			writeLock.lock();
			for(int iter = 0; iter < childNodes.size() ; iter++){
				Ice2DNode node = childNodes.get(iter);
				if (node != null){

					Ice2DLayerNode myLayer = node.getMyLayer();
					if (myLayer == null || myLayer.isVisible()){
						if (node instanceof Ice2DPaintableNode){
							//save the translate matrix
							originalTranslateMatrix = ((Ice2DPaintableNode)node).getPseudoTranslateMatrix();
							//paint with an identity pseudo translation
							node.justSetPseudoTranslateMatrix(identityMatrix);
							node.paint(graphics,transform3D,parentMatrix,lod);
							//undo our changes
							node.justSetPseudoTranslateMatrix(originalTranslateMatrix);

						} else if (node instanceof Ice2DLightNode){
							Ice2DLightNode lightNode = ((Ice2DLightNode)node);
							Vector3f originalTranslate = lightNode.getPseudoTranslate();
							Vector3f originalRotation = lightNode.getPseudoRotate();
							lightNode.resetPseudoMatrices();
							node.paint(graphics,transform3D,parentMatrix,lod);
							lightNode.pseudoTranslate(originalTranslate);
							lightNode.pseudoRotate(originalRotation);
						} else {
							node.paint(graphics,transform3D,parentMatrix,lod);
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(Ice2DEntityProxyNode.java,152)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
			return;
		}finally {
			writeLock.unlock();
		}
	}

	/**
	 * Appends to the end without regard to layer; refreshLayerPositions reorders the list.
	 */
	public void add(Ice2DNode node) {
		try {
			this.writeLock.lock();
			childNodes.add(node);
			node.setRootNode(rootNode);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(Ice2DEntityProxyNode.java,173)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
			return;
		}finally{
			this.writeLock.unlock();
		}
	}

	/**
	 * The image cache, side, frame-mode and lock methods here are no-ops or fixed values;
	 * lockWriteLock does not touch writeLock.
	 */
	public void addBufferedImage(String id,final Image image) {
	}

	public void addBufferedImage(String id,final Image image,float scale) {
	}

	public BufferedImage getBufferedImage(String id) {
		return null;
	}

	public BufferedImage getBufferedImage(String id,float scale) {
		return null;
	}
	public int getSide() {
		return 0;
	}
	public boolean isShowFrameMode() {
		return false;
	}
	public void lockWriteLock() {
	}
	public void setShowFrameMode(boolean showFrameMode) {
	}
	public void setSide(int side) {
	}
	public void unlockWriteLock() {
	}

	/**
	 * This clears all of the cached child nodes
	 * locking the writeLock
	 */
	public void clearChildNodes(){
		try{
			writeLock.lock();
			childNodes.clear();
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(Ice2DEntityProxyNode.java,240)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			writeLock.unlock();
		}
	}
	public boolean containsNode(Ice2DNode node) {
		return childNodes.contains(node);
	}

	public void removeNode(Ice2DNode node) {
		try {
			writeLock.lock();
			childNodes.remove(node);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(Ice2DEntityProxyNode.java,262)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
			return;
		}finally{
			writeLock.unlock();
		}
	}
	/**
	 * Reorders the child nodes by their layer location.
	 */
	public void refreshLayerPositions(){
		// Without a root node the list is left unchanged.
		Ice2DRootNode rootNode = getRootNode();
		if (rootNode != null){
			TreeMap<Integer,Vector<Ice2DNode>> layers = new TreeMap<Integer, Vector<Ice2DNode>>();
			//insert each layer to a vector
			Vector<Ice2DNode> layerVector;
			int layerLocation;
			for(Ice2DNode node : childNodes) {
				Ice2DLayerNode layerNode = rootNode.getLayerNode(node.getLayerId());
				layerLocation = 1;
				if (layerNode != null){
					// Keys are the negated layer location, and the TreeMap sorts keys in ascending
					// order, so higher locations come first. Locations 5, 2 and no layer give keys
					// -5, -2 and 1, in that order; a layer at location -1 shares key 1 with nodes
					// that have no layer. Nodes with the same key keep their previous order.
					layerLocation = -layerNode.getLayerLocation();
				}
				layerVector = layers.get(layerLocation);
				if (layerVector == null){
					layerVector = new Vector<Ice2DNode>();
					layers.put(layerLocation,layerVector);
				}
				layerVector.add(node);

			}
			childNodes.clear();
			//add the layers to me in order
			for(Vector<Ice2DNode> vector : layers.values()){
				childNodes.addAll(vector);
			}
		}
	}

	/**
	 * Returns the index of the first child whose layer location is lower than the given node's,
	 * or -1 if there is none.
	 */
	protected int findChildPositionByLayerPosition(Ice2DNode node) {
		// A child without a layer, or a node without one, never matches. For child locations
		// [5,3,1] and a node at 4 it returns 1; an equal location does not count.
		int count = 0;
		for(Ice2DNode child : childNodes) {
			Ice2DLayerNode thisLayer = child.getMyLayer();
			Ice2DLayerNode childLayer = node.getMyLayer();
			if (thisLayer != null && childLayer != null && childLayer.getLayerLocation() > thisLayer.getLayerLocation()){
				return count;
			}
			count++;
		}
		return -1;
	}

	/**
	 * Returns the list itself, so changes made through it alter what paintChildren draws.
	 */
	public ArrayList<Ice2DNode> getChildNodes() {
		return childNodes;
	}
}
