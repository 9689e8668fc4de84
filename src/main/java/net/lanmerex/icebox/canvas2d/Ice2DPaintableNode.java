/*
 * Wraps one TransformableEntity as a node of the 2D canvas tree and handles its picking and
 * temporary (pseudo) transforms. The constructor takes the entity's layer order, its world matrix
 * and a copy of its local bounding rectangle. Both pick and pickInCube first rebuild a world-space
 * bounding shape from the root matrix and worldSpaceMatrix, test it against the pick point or the
 * selection shape, and only then ask the entity whether it is really hit. The pseudo translate and
 * rotate calls fill temporary matrices and pass the same values down to child nodes.
 * resetPseudoMatrices puts them back to identity, and the pseudo-transforming flag it clears also
 * controls whether the entity's children are painted.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Ice2DNodeListener;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class Ice2DPaintableNode extends Ice2DNode 
{
	protected boolean isSelected = false;
	/**
	 * Besides its getter, this flag gates pick: a node that is not pseudo-moveable can never be
	 * picked by a point.
	 */
	protected boolean pseudoMoveable = true; 
	protected boolean pseudoRotatable = true;
	private boolean isSemiTransparent = false;
	protected boolean unSelectedVisible = true;
	private boolean selectable = true;
	
	protected Matrix4f worldSpaceMatrix = new Matrix4f();		// Matrix for transforming to worldSpace
	protected AffineTransform transform= new AffineTransform();	
	protected AffineTransform outlineTransform = new AffineTransform();	
	protected Matrix4f paintMatrix = new Matrix4f();
	protected Matrix4f outlinePaintMatrix = new Matrix4f();
	protected Matrix4f outlineNegative = new Matrix4f();
	/**
	 * setMatrix and resetPseudoMatrices reset this to identity in place, so every holder of the
	 * same instance sees the reset. setPseudoTranslateMatrix hands one instance to the whole
	 * subtree.
	 */
	protected Matrix4f pseudoTranslateMatrix = new Matrix4f();
	protected Matrix4f pseudoRotateMatrix = new Matrix4f();
	protected Shape transformedBoundingShape = null;
	
	
	// Describe shape for entity after matrix transformation. used for selection
	protected Shape worldBoundingShape;		
	/**
	 * Scratch objects that calcWorldShape overwrites on every call.
	 */
	protected AffineTransform worldShapeTransform = new AffineTransform();	
	protected Matrix4f worldShapeMatrix = new Matrix4f();
	
	protected AlphaComposite selectedAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
	protected AlphaComposite unselectedAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
	protected AlphaComposite frameSetAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
	protected Composite oldAlpha;
	protected AlphaComposite invisibleAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
	protected Composite notInvisibleAlpha;
	
	protected Rectangle2D.Float bounds = new Rectangle2D.Float();
	/**
	 * Kept apart from bounds so that calcBounds can rebuild bounds from it without replacing the
	 * bounds object.
	 */
	protected Rectangle2D.Float localBounds = new Rectangle2D.Float();	// Local copy of bounds.	
	/**
	 * When true, pick skips the world-shape containment test and goes straight to the entity's
	 * touch test.
	 */
	private boolean forceTouch=false;
	protected Color selectedColor = Color.red;
	
	/**
	 * Static, so one stroke object is shared by every node of this class and its subclasses.
	 */
	protected static BasicStroke selectStroke = new BasicStroke(2.0f);
	
	private boolean isPseudoTransforming = false;
	protected TransformableEntity entity;
	
    /**
     * Stays null until the first addListener call; firePickInCubeEvents checks for that.
     */
    private ArrayList<Ice2DNodeListener> listeners;
    
    private boolean allowPickInCube = true;		// when false, a pick in cube still notifies listeners but does not add the entity
	
	public Ice2DPaintableNode(String id, TransformableEntity entity, Matrix4f matrix)
	{
		super(id);
		this.entity=entity;
		this.paintable=entity;
		setOrderInLayer(entity.getOrderInLayer());
		// setMatrix also resets both pseudo matrices, so a new node starts with no pending pseudo
		// transform.
		setMatrix(matrix);
		// The entity's rectangle is cloned, so later changes to it do not reach this node until
		// setBounds is called again.
		setBounds((Rectangle2D.Float) entity.getLocalBoundingRect().clone());
	}
	
	public void setMatrix(Matrix4f matrix)
	{
		// Keeps the caller's matrix object, not a copy, so later changes made by the caller show
		// up here.
		this.worldSpaceMatrix  = matrix;
		pseudoTranslateMatrix.setIdentity();
		pseudoRotateMatrix.setIdentity();
	}
	
	public TransformableEntity contains(Ray ray)
	{
		if (isVisible())
		{
			if (entity.contains(ray))
			{
				return entity;
			}	
		}
		return null;
	}
	
	public void selectAll()
	{
		if (entity != null)
		{
			if (isVisible() && entity.isAllowedSelectAll())
				entity.handleSelectAll();
		}
	}
	
	public Selectable pick(Ray ray, Point3f translate)
	{
		// Requires three conditions: the node must be selectable, visible and pseudo-moveable.
		if (isSelectable() && isVisible() && isPseudoMoveable()) 
		{
				Matrix4f derviedRootMatrix = getRootMatrix();
				// With no root matrix the shape from the last calcWorldShape call is reused. It
				// stays null if no earlier call was made, and then only forceTouch can let the
				// pick through.
				if (derviedRootMatrix != null)
				{
					calcWorldShape(derviedRootMatrix);
				}
				// Only the x and y of translate are tested, because the world shape is flat, so z
				// plays no part here.
				if ((worldBoundingShape != null && worldBoundingShape.contains(translate.x, translate.y)) || forceTouch)
				{
					if (entity.touch(ray))
					{
						return entity;
					}
				}
		
		}
		return null;
	}

	public void addListener(Ice2DNodeListener ins)
	{
		if (listeners == null)
		{
			listeners = new ArrayList<Ice2DNodeListener>();
		}
		listeners.add(ins);
	}
	
	private void firePickInCubeEvents()
	{
		if (listeners != null)
		{
			// Listeners are told in the order they were added.
			for (Ice2DNodeListener dm : listeners)
			{
				dm.pickInCube(this);
			}
		}
	}
	
	public void setAllowPickInCube(boolean allow)
	{
		allowPickInCube=allow;
	}
	
	
	// Adds the entity to the set when this node lies inside the cube
	public Set<Selectable> pickInCube(BoundingCube cube,Shape shape, Set<Selectable> s)
	{
		// Unlike pick, only selectability is checked here, not visibility or pseudo-moveability.
		if (isSelectable())
		{
			Matrix4f derviedRootMatrix = getRootMatrix();
			if (derviedRootMatrix != null)
			{
				calcWorldShape(derviedRootMatrix);
			}
			if (shapesIntersect(worldBoundingShape, shape))
			{
				if (entity.touchCube(cube))
				{
					// Listeners are notified for every touched node even when allowPickInCube is
					// false. That flag only controls whether the entity goes into the result set.
					firePickInCubeEvents();
					if (allowPickInCube)
					{
						entity.addEntityForPickInCube(s);
					}
				}
			}
		}
		// The caller's set is filled in place and returned, so nothing new is allocated.
		return s;
	}
	
	public void pseudoTranslateIncremental(Point3f startPt)
	{
		// nothing to do by default
	}
	
	public void pseudoTranslate(Vector3f translate)
	{
		// The new translation replaces the previous one rather than adding to it. For example,
		// calls with (5,0,0) and then (2,0,0) leave an offset of (2,0,0).
		pseudoTranslateMatrix.setIdentity();
		pseudoTranslateMatrix.setTranslation(new Vector3f(translate.x,translate.y,translate.z));
		// Each child gets the same vector and builds its own matrix from it. This call does not
		// set the pseudo-transforming flag.
		Iterator aIter = getChildren();
		while (aIter.hasNext())
		{
			Object aNode = aIter.next();
			((Ice2DNode) aNode).pseudoTranslate(translate);
		}
	}
	
	
	@Override
	public void pseudoRotate(Vector3f rotate)
	{
		pseudoRotateMatrix.setIdentity();
		// rotX, rotY and rotZ take radians. The product Rx·Ry·Rz turns a point about Z first, then
		// Y, then X.
		pseudoRotateMatrix.rotX(rotate.x);
		
		Matrix4f rotateYMatrix = new Matrix4f();
		rotateYMatrix.setIdentity();
		rotateYMatrix.rotY(rotate.y);
		Matrix4f rotateZMatrix = new Matrix4f();
		rotateZMatrix.setIdentity();
		rotateZMatrix.rotZ(rotate.z);
		pseudoRotateMatrix.mul(rotateYMatrix);
		pseudoRotateMatrix.mul(rotateZMatrix);
		
		Iterator aIter = getChildren();
		while (aIter.hasNext())
		{
			Object aNode = aIter.next();
			((Ice2DNode) aNode).pseudoRotate(rotate);
		}
	}
	
	public void pseudoTransform(Matrix4f transform)
	{
		// Only forwards to the children. This node's own pseudo matrices are left unchanged.
		Iterator aIter = getChildren();
		while (aIter.hasNext())
		{
			Object aNode = aIter.next();
			((Ice2DNode) aNode).pseudoTransform(transform);
		}
	}
	
	public Rectangle2D.Float getBounds()
	{
		// Recomputed on every call, and the returned object is the node's own bounds instance, not
		// a copy.
		calcBounds();
		return bounds;
	}
	
	public void setBounds(Rectangle2D.Float bounds)
	{
		localBounds = (Rectangle2D.Float) bounds.clone();
		calcBounds();
	}
	
	protected void calcBounds()
	{
		// Fields are copied one by one so the bounds object handed out by getBounds stays the same
		// instance.
		bounds.x = localBounds.x;
		bounds.y = localBounds.y;
		bounds.width = localBounds.width;
		bounds.height = localBounds.height;
	}
	
	public TransformableEntity getEntity()
	{
		return entity;
	}
	
	public void setEntity(TransformableEntity entity)
	{
		this.entity = entity;
	}
	
	public boolean isPseudoMoveable()
	{
		return pseudoMoveable;
	}

	public void setPseudoMoveable(boolean pseudoMoveable)
	{
		this.pseudoMoveable = pseudoMoveable;
	}

	public void resetPseudoTranslateMatrix()
	{
		pseudoTranslateMatrix.setIdentity();
	}

	public Matrix4f getPseudoTranslateMatrix()
	{
		return pseudoTranslateMatrix;
	}

	public void setPseudoTranslateMatrix(Matrix4f pseudoTranslateMatrix)
	{
		this.pseudoTranslateMatrix = pseudoTranslateMatrix;

		// Marking the node as transforming stops the entity's children from being painted until
		// resetPseudoMatrices runs.
		setPseudoTransforming(true);

		Ice2DPaintableNode aCP2D = null;
		// Every child is cast to Ice2DPaintableNode and given the very same matrix instance, so
		// one later change moves the whole subtree.
		for (int i = 0; i < getChildVector().size(); i++)
		{
			aCP2D = (Ice2DPaintableNode) this.getChildVector().get(i);
			aCP2D.setPseudoTranslateMatrix(pseudoTranslateMatrix);
		}
	}

	@Override
	public void justSetPseudoTranslateMatrix(Matrix4f pseudoTranslateMatrix)
	{
		// Stores the matrix only: no flag change and no passing to children.
		this.pseudoTranslateMatrix = pseudoTranslateMatrix;
	}

	public Matrix4f getPseudoRotateMatrix()
	{
		return pseudoRotateMatrix;
	}

	@Override
	public void setPseudoRotateMatrix(Matrix4f pseudoRotateMatrix)
	{
		this.pseudoRotateMatrix = pseudoRotateMatrix;

		// Unlike the translate setter, the matrix is not passed on to child nodes.
		setPseudoTransforming(true);
	}
	
	public String toString()
	{
		return super.toString()+" Visible: " + visible + " @"+entity.hashCode() + " entityID: " + entity.getId() + "Entity Class: " + entity.getClass() + " Entity location: " + entity.getBasePoint3f()+bounds+worldBoundingShape;
	}

	public Matrix4f getWorldSpaceMatrix()
	{
		return worldSpaceMatrix;
	}

	public void setWorldSpaceMatrix(Matrix4f worldSpaceMatrix)
	{
		this.worldSpaceMatrix = worldSpaceMatrix;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	@Override
	public void resetPseudoMatrices()
	{
		// Reset in place, so child nodes sharing these instances through setPseudoTranslateMatrix
		// are reset as well.
		pseudoTranslateMatrix.setIdentity();
		pseudoRotateMatrix.setIdentity();

		// Recursion goes through the entity's own children and their nodes, not through this
		// node's child list.
		Iterator it = entity.getChildren();
		while (it.hasNext())
		{
			Object nextChild = it.next();
			if (nextChild instanceof TransformableEntity)
			{
				TransformableEntity nChild = (TransformableEntity)nextChild;
				Ice2DNode nChildNode = nChild.getIce2DNode();
				if (nChildNode != null && nChildNode instanceof Ice2DPaintableNode)
				{
					Ice2DPaintableNode nChildP2Node = (Ice2DPaintableNode)nChildNode;
					nChildP2Node.resetPseudoMatrices();
				}
			}
		}
		
		// Cleared only after the whole subtree is reset, which lets the entity paint its children
		// again.
		setPseudoTransforming(false);
	}

	protected boolean isSemiTransparent()
	{
		return isSemiTransparent;
	}

	@Override
	public void setSemiTransparent(boolean isSemiTransparent)
	{
		this.isSemiTransparent = isSemiTransparent;
	}

	public Shape getTransformedBoundingShape()
	{
		return transformedBoundingShape;
	}

	public boolean isUnSelectedVisible()
	{
		return unSelectedVisible;
	}

	public void setUnSelectedVisible(boolean unSelectedVisible)
	{
		this.unSelectedVisible = unSelectedVisible;
	}
	
	// provide a derived parent matrix
	protected void calcWorldShape(Matrix4f dParentMatrix)
	{
		// Computes worldShapeMatrix = dParentMatrix · worldSpaceMatrix and maps the current bounds
		// through it. The pseudo matrices are not included, and the entity may replace the result.
		worldShapeMatrix.setIdentity();
		worldShapeMatrix.mul(dParentMatrix);
		worldShapeMatrix.mul(worldSpaceMatrix);
		MathUtilities.setAffineTransform(worldShapeTransform,worldShapeMatrix);
		worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform,bounds);
		worldBoundingShape = entity.validateWorldBoundingShape(worldBoundingShape);
	}

	public Point3f getBoundsCenter() 
	{
		// For example, bounds at x=10, y=20 with width 4 and height 6 give the centre (12, 23, 0).
		return new Point3f((float)getBounds().getCenterX(), (float)getBounds().getCenterY(), 0);
	}
	@Override
	public void setSelectable(boolean selectable)
	{
		this.selectable=selectable;
	}
	public boolean isSelectable()
	{
		return selectable;
	}

	public boolean isForceTouch()
	{
		return forceTouch;
	}

	public void setForceTouch(boolean forceTouch)
	{
		this.forceTouch=forceTouch;
	}
	
	public void setSelectedAlpha(float alpha)
	{
		selectedAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha);
	}
	
	public void setUnselectedAlpha(float alpha)
	{
		unselectedAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha);
	}

	@Override
	public boolean isPseudoTransforming()
	{
		return isPseudoTransforming;
	}

	public void setPseudoTransforming(boolean isPseudoTransforming)
	{
		this.isPseudoTransforming = isPseudoTransforming;
		// The entity's children are painted only while no pseudo transform is active.
		entity.setChildrenPainted(!isPseudoTransforming); // children are not painted while pseudo-transforming
	}

	public boolean isPseudoRotatable()
	{
		return pseudoRotatable;
	}

	public void setPseudoRotatable(boolean pseudoRotatable)
	{
		this.pseudoRotatable = pseudoRotatable;
	}
	
	public boolean showSideLabel()
	{
		return true;
	}
	
	public boolean shouldPaint(Transform3D tf)
	{
		// A node is painted only when it is in view and also not too small.
		return isInView(tf) && !isTooSmall(tf);
	}
	
	public boolean isInView(Transform3D tf)
	{
		// The tf argument is not used. The test runs against the shared Render2D.viewRect.
		return entity.isInView(Render2D.viewRect);
	}

	public boolean isTooSmall(Transform3D tf)
	{
		return entity.isTooSmall(tf);
	}
}
