/*
 * Draws a plan detail, which shows the content of another entity inside a framed, clipped area.
 * Each paint rebuilds planDetailMatrix from the pseudo translation, the world matrix, the scale
 * and the inverse of the elevation owner's matrix. It then draws the frame, clips to it, and lets
 * the superclass paint the child nodes through that matrix. Afterwards the node's bounds and world
 * shape are refreshed from the entity's bounding cube, and that world shape is what pick-in-cube
 * tests. The image, side, frame-mode and level-of-detail container methods do nothing, and add
 * attaches child nodes directly to this node.
 */
package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;

public class Ice2DPlanDetailNode extends Ice2DPaintableNode implements Ice2DContainer
{
	/**
	 * calculateMatrix rewrites this in place on every paint, so a matrix passed to
	 * setPlanDetailMatrix is overwritten at the next paint.
	 */
	protected Matrix4f planDetailMatrix = new Matrix4f();
	private BoundingCube cube;
	private Ice2DCubeNode selectionNode;
	/**
	 * Applied to the clip rectangle and the detail matrix only when calculateMatrix next runs.
	 */
	private float scale = 1f;

	private Rectangle2D.Float clipRect = new Rectangle2D.Float();
	private Shape clipRect1 = null;
	private IceEntity parent = null; // this is the parent you are planDetailing, NOT the parent of the IceEntity PlanDetail
	
	private boolean drawSelection = true;
	
	/**
	 * Fair lock: waiting threads get it in arrival order. Each lockWriteLock call must be matched
	 * by an unlockWriteLock call.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
	private ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
	private ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

	public Ice2DPlanDetailNode(String id, PlanDetailEntity entity, Matrix4f matrix)
	{
		super(id, entity, matrix);
		this.parent = entity.getParentForDetail();
		calculateMatrix(entity);
	}

	/**
	 * Builds planDetailMatrix = [pseudoTranslate ·] worldSpaceMatrix, with its scale set, ·
	 * inverse(elevation owner matrix, or identity when there is none).
	 */
	private void calculateMatrix(PlanDetailEntity entity) 
	{
		setClipRect(entity);
		
		Matrix4f planDetailMatrixInvert = new Matrix4f();
		planDetailMatrixInvert.setIdentity();
	
		if (entity.getElevationOwnerMatrix() != null)
		{
			// Cloned so that the invert below does not change the entity's own matrix.
			planDetailMatrixInvert = (Matrix4f) entity.getElevationOwnerMatrix().clone();
		}
		
		// Identity inverts to identity. A singular owner matrix makes vecmath throw here.
		planDetailMatrixInvert.invert();
		
		planDetailMatrix.setIdentity();
		
		// The pseudo translation is included only when the detailed parent exists and is not
		// selected, or when the detail itself is selected.
		if ((parent != null && !((TypeableEntity)parent).isSelected()) || entity.isSelected()) 
		{
			planDetailMatrix.mul(pseudoTranslateMatrix);
		}
		
		planDetailMatrix.mul(worldSpaceMatrix);
		// Matrix4f.setScale replaces the existing scale of the rotation part rather than
		// multiplying it.
		planDetailMatrix.setScale(scale);
		
		planDetailMatrix.mul(planDetailMatrixInvert);
	}

	private void setClipRect(PlanDetailEntity entity)
	{
		Point3f clipBoundsStart = entity.getClipBoundsStart();
				
		// x and y are scaled but the width is not. The height is twice |y|, so the box is
		// symmetric about y=0. For example, a start y of -5 with scale 2 gives y=-10 and height
		// 20, which spans -10 to 10.
		clipRect.x = clipBoundsStart.x * scale;
		clipRect.y = clipBoundsStart.y * scale;
		clipRect.width = entity.getXDimension();
		clipRect.height = Math.abs(clipRect.y * 2);
	}

	public TransformableEntity pick(Ray ray, Point3f translate)
	{
		// Only the ray test counts: selectability, visibility and the world shape are ignored.
		return (entity.contains(ray) ? entity : null);
	}

	public void paint(Graphics2D g, Transform3D tf, Matrix4f parentMatrix, byte lod)
	{
		if (shouldPaint(tf))
		{
			// For plot output the selection highlight is skipped and the clip is rounded to whole
			// pixels.
			boolean plotGraphics = IceOutputModel.isPlotGraphics(g);

			Shape oldClip = g.getClip();
		
			Color oldColor = g.getColor();
			Stroke oldStroke = g.getStroke();
			calculateMatrix((PlanDetailEntity) entity);
			Matrix4f plMat = getPseudoTranslateMatrix();
	
			// Begins from the view transform, then adds the same conditional pseudo translation
			// and the world matrix as calculateMatrix, but without the scale or the inverse.
			tf.get(super.paintMatrix);

			if ((parent != null && !((TypeableEntity)parent).isSelected()) || entity.isSelected()) 
			{
				paintMatrix.mul(plMat);
			}
			
			paintMatrix.mul(worldSpaceMatrix);
			
			MathUtilities.setAffineTransform(transform,paintMatrix);
			
			// The clip rectangle in device coordinates, also kept in a field.
			clipRect1 = MathUtilities.getTransformedShape(transform, clipRect);
	
			if (entity.isSelected() && drawSelection && !plotGraphics) 
			{
				g.setStroke(selectStroke);
				g.setColor(Color.RED);
			} 
			else 
			{
				g.setColor(Color.LIGHT_GRAY);
			}
	
			g.draw(clipRect1);
	
			if (plotGraphics)
			{
				Rectangle2D r2 = clipRect1.getBounds2D();
				// clipRect narrows the existing clip to truncated integer bounds, while setClip
				// below replaces the clip completely.
				g.clipRect((int)r2.getX(), (int)r2.getY(), (int)r2.getWidth(), (int)r2.getHeight());
			}
			else
			{
				g.setClip(clipRect1);
			}

			// The children are painted through planDetailMatrix rather than the parent's matrix,
			// always at the paint-everything level of detail.
			super.paint(g, tf, planDetailMatrix, getPaintEverythingLOD());

			cube = entity.getBoundingCube();

			// Bounds are taken from the entity's bounding cube only after painting, so they
			// describe the frame of the last paint.
			setBounds(new Rectangle2D.Float(	cube.getLower().getX(), 
												cube.getLower().getY(), 
												cube.getXSpan(), 
												cube.getYSpan()													
												));
			calcBounds(); 
			// An identity parent matrix leaves the world shape as the bounds mapped only by
			// worldSpaceMatrix.
			calcWorldShape(TransformableEntity.IDENTITY_MATRIX4F);

			// Stroke, colour and clip are put back so later nodes draw with the caller's graphics
			// state.
			g.setStroke(oldStroke);
			g.setColor(oldColor);
			g.setClip(oldClip);
		}
	}

	public void add(Ice2DNode icedge2DNode)
	{
		// The child gets this node's root before it is attached, so its root matrix can be
		// resolved from here.
		icedge2DNode.setRootNode(rootNode);
		icedge2DNode.addToParent(this);
	}

	public void addBufferedImage(String key, Image bufferedImage)
	{
		// do nothing
	}

	public void addBufferedImage(String key, Image bufferedImage,
			float imageScale)
	{
		// do nothing
	}

	public BufferedImage getBufferedImage(String key)
	{
		// do nothing
		return null;
	}

	public BufferedImage getBufferedImage(String key, float imageScale)
	{
		// do nothing
		return null;
	}

	@Override
	public void pseudoTranslate(Vector3f translate)
	{
		// Unlike the superclass, the translation is not passed on to child nodes.
		pseudoTranslateMatrix.setIdentity();
		pseudoTranslateMatrix.setTranslation(new Vector3f(translate.x,
				translate.y, translate.z));
	}

	@Override
	public void setPseudoTranslateMatrix(Matrix4f pseudoTranslateMatrix)
	{
		// Stores the matrix and sets the flag, but does not share it with children as the
		// superclass does.
		this.pseudoTranslateMatrix = pseudoTranslateMatrix;

		setPseudoTransforming(true);
	}

	public void setSide(int side)
	{
		// do nothing
	}

	public int getSide()
	{
		// do nothing
		return 0;
	}

	public void setShowFrameMode(boolean showFrameMode)
	{
		// do nothing
	}

	public boolean isShowFrameMode()
	{
		// do nothing
		return false;
	}

	public void lockWriteLock() 
	{
		wLock.lock();
	}

	public void unlockWriteLock() 
	{
		wLock.unlock();
	}

	public float getScale()
	{
		return this.scale;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	@Override
	public TransformableEntity getEntity()
	{
		return super.getEntity();
	}

	public boolean isUseLOD()
	{
		// plan details do not use LOD
		return false;
	}

	@Override
	public void setUseLOD(boolean useLOD) 
	{
		// do nothing
	}

	public Matrix4f getPlanDetailMatrix() 
	{
		return this.planDetailMatrix;
	}

	public void setPlanDetailMatrix(Matrix4f planDetailMatrix) 
	{
		this.planDetailMatrix = planDetailMatrix;
	}

	/**
	 * Same as the superclass, but only acts on a change and also updates ChildrenPainted on the plan detail entity
	 */
	@Override
	public void setPseudoTransforming(boolean isPseudoTransforming)
	{
		// Acts only when the value really changes, so repeated calls with the same value have no
		// effect.
		if (isPseudoTransforming != isPseudoTransforming())
		{
			super.setPseudoTransforming(isPseudoTransforming);
			((PlanDetailEntity)entity).setChildrenPainted(!isPseudoTransforming); 
		}
	}

	@Override
	public boolean containsNode(Ice2DNode ice2DNode)
	{
		// Only direct children count as contained.
		return ice2DNode.getParent() == this;
	}

	@Override
	public void removeNode(Ice2DNode ice2DNode)
	{
		ice2DNode.removeFromParent();		
	}
}
