/*
 * Base for lightweight 2D nodes that each paint one required Paintable and answer hit tests with
 * it. Paint and pick code in all subclasses works on static scratch objects shared by every
 * instance, so each use holds the single static PAINT_LOCK. A hit test resets PAINT_MATRIX to
 * identity and lets the subclass append the root matrix and its own transforms via
 * calculatePaintMatrix. getSelectionShape then maps the result to a 2D selection shape, and a
 * point or shape is tested against it. Per-node pseudo translation, pseudo rotation and a
 * manipulation matrix are kept here for subclasses to fold in.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public abstract class Ice2DLightNode extends Ice2DNode
{
	private static final long serialVersionUID = 6662444018114057344L;

	// Painting
	protected static final Lock PAINT_LOCK = new ReentrantLock();
	/**
	 * A new Matrix4f is all zeros, so the static block below sets it to identity.
	 */
	protected static final Matrix4f IDENTITY_MATRIX = new Matrix4f();
	protected static final Matrix4f PAINT_MATRIX = new Matrix4f();
	protected static final Matrix4f TEXT_MATRIX = new Matrix4f();
	protected static final Matrix4f WORK_MATRIX = new Matrix4f();
	protected static final AffineTransform TRANSFORM = new AffineTransform();
	protected static final Rectangle CLIP_RECTANGLE = new Rectangle();
	protected static final Path2D.Float WORK_SHAPE = new Path2D.Float();
	protected static final VectorTransformContainer TRANSFORM_CONTAINER = new VectorTransformContainer();
	static
	{
		IDENTITY_MATRIX.setIdentity();
	}

	/**
	 * Null means no adjustment; the calculatePaintMatrix implementations skip that step.
	 */
	private Vector3f pseudoTranslate;
	private Vector3f pseudoRotate;
	private Matrix4f manipulationMatrix;
	private boolean selectable;

	public Ice2DLightNode(Paintable paintable, String name)
	{
		super(name);
		if (paintable == null)
		{
			throw new NullPointerException("Cannot paint with null paintable");
		}
		this.paintable = paintable;
		this.pseudoTranslate = null;
		this.pseudoRotate = null;
		this.selectable = true;
	}

	public boolean isSelectable()
	{
		return selectable;
	}

	@Override
	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}

	public final Vector3f getPseudoTranslate()
	{
		return pseudoTranslate;
	}

	public final Vector3f getPseudoRotate()
	{
		return pseudoRotate;
	}

	@Override
	public void pseudoTranslate(Vector3f trans)
	{
		pseudoTranslate = trans;
		super.pseudoTranslate(trans);
	}

	@Override
	public void pseudoRotate(Vector3f trans)
	{
		pseudoRotate = trans;
		super.pseudoRotate(trans);
	}

	/**
	 * Clears only the local copies, so later paint matrices skip both pseudo steps.
	 */
	@Override
	public void resetPseudoMatrices()
	{
		pseudoRotate = null;
		pseudoTranslate = null;
	}

	public final boolean hasManipulationMatrix()
	{
		return manipulationMatrix != null;
	}

	public final Matrix4f getManiuplationMatrix()
	{
		return manipulationMatrix;
	}

	public final void setManipulationMatrix(Matrix4f manipulationMatrix)
	{
		this.manipulationMatrix = manipulationMatrix;
	}

	public abstract void calculatePaintMatrix(Matrix4f mStack);

	public abstract Shape getSelectionShape();

	public boolean isPickable()
	{
		return isVisible() && selectable;
	}

	/**
	 * Returns this node's paintable when the point lies in its selection shape and touch accepts
	 * the ray, otherwise the result of super.pick. An unpickable node returns null without
	 * consulting super, and a missing root matrix skips this node's own test.
	 */
	@Override
	public Selectable pick(Ray ray, Point3f point)
	{
		if (!isPickable()) return null;
		Paintable pickedPaintable = null;
		Matrix4f mStack = getRootMatrix();
		if (mStack != null)
		{
			try
			{
				PAINT_LOCK.lock();
				// Reset first because calculatePaintMatrix multiplies onto the current content.
				PAINT_MATRIX.setIdentity();
				calculatePaintMatrix(mStack);
				Shape shape = getSelectionShape();
				if (shape != null && shape.contains(point.x, point.y) && paintable.touch(ray))
				{
					pickedPaintable = paintable;
				}
			}
			finally
			{
				PAINT_LOCK.unlock();
			}
			// handlePick runs after the lock is released, and only when a root matrix exists.
			if (pickedPaintable != null)
			{
				handlePick(true);
			}
			else
			{
				handlePick(false);
			}
		}
		return pickedPaintable != null ? pickedPaintable : super.pick(ray, point);
	}

	/**
	 * Adds the paintable when its selection shape meets selectionShape and touchCube agrees, then
	 * always lets super add more to the same set; the Set contract keeps repeated additions
	 * single.
	 */
	@Override
	public Set<Selectable> pickInCube(BoundingCube cube, Shape selectionShape, Set<Selectable> visitedPaintables)
	{
		if (!isPickable()) return visitedPaintables;
		Matrix4f mStack = getRootMatrix();
		if (mStack != null)
		{
			try
			{
				PAINT_LOCK.lock();
				PAINT_MATRIX.setIdentity();
				calculatePaintMatrix(mStack);
				Shape shape = getSelectionShape();
				if (shapesIntersect(shape, selectionShape) && paintable.touchCube(cube))
				{
					visitedPaintables.add(paintable);
				}
			}
			finally
			{
				PAINT_LOCK.unlock();
			}
		}
		super.pickInCube(cube, selectionShape, visitedPaintables);
		return visitedPaintables;
	}
	
	@Override
	public void selectAll()
	{
		if(paintable != null && isVisible())
		{
			paintable.handleSelectAll();
		}
	}

	protected void handlePick(boolean state)
	{}

	/**
	 * Check if the selection shape contains the ray's base point
	 * @param ray - ray traversing the scene
	 * @return null if nothing touched else the painted transformable entity
	 */
	@Override
	public TransformableEntity contains(Ray ray)
	{
		// Unlike pick, this ignores visibility and selectability and tests only the x and y of the
		// ray's base point.
		TransformableEntity contains = null;
		Matrix4f mStack = getRootMatrix();
		if (mStack != null)
		{
			try
			{
				PAINT_LOCK.lock();
				PAINT_MATRIX.setIdentity();
				calculatePaintMatrix(mStack);
				Shape shape = getSelectionShape();
				Point3f touch = ray.getBasePoint();
				if (paintable != null && paintable instanceof TransformableEntity
					&& shape != null && shape.contains(touch.x, touch.y))
				{
					contains = (TransformableEntity) paintable;
				}
			}
			finally
			{
				PAINT_LOCK.unlock();
			}
		}
		return contains;
	}

	public static enum SelectionMethod
	{
		shape, rectangle
	}
}
