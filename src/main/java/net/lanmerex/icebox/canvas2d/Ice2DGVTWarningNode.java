/*
 * Draws an entity's alert stamp image on the 2D canvas and keeps a world-space outline of it for
 * hit testing. paint starts from the canvas transform and multiplies in the frame, placement, SVG
 * and stamp matrices. It then draws the stamp image through the resulting affine transform, with a
 * frame alpha composite when the node is semi-transparent. The same paint pass rebuilds
 * worldBoundingShape through calcWorldShape, and pick reads that shape, so a node can only be
 * picked after it has been painted while visible. Child nodes are consulted only by contains.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImagingOpException;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;

import org.apache.log4j.Logger;

public class Ice2DGVTWarningNode extends Ice2DGVTNode
{
	private static Logger logger = Logger.getLogger( Ice2DGVTWarningNode.class.getName() );

	/**
	 * Per-entity SVG transform, set by the constructor or the setter, and multiplied into both the
	 * paint matrix stack and the world shape stack.
	 */
	Matrix4f entitySVGTransformMatrix = null;

	public Ice2DGVTWarningNode( String name, TransformableEntity ent, Matrix4f matrix, Matrix4f svgMatrix, IceGVTObject gvtObj )
	{
		super( name, ent, matrix, gvtObj );

		entitySVGTransformMatrix = svgMatrix;
	}

	public Ice2DGVTWarningNode( String name, TransformableEntity ent, Matrix4f matrix, Matrix4f svgMatrix  )
	{
		// Delegates with a null GVT object.
		this(name, ent, matrix, svgMatrix, null);
	}
	
	@Override
	protected Matrix4f getEntitySVGTransformMatrix()
	{
		return entitySVGTransformMatrix;
	}

	public void setEntitySVGTransformMatrix( Matrix4f entitySVGTransformMatrix )
	{
		this.entitySVGTransformMatrix = entitySVGTransformMatrix;
	}

	@Override
	public void paint( Graphics2D g, Transform3D canvasTransformMatrix, Matrix4f currentFrameMatrix, byte lod )
	{
		getRootNode();

		//project the current frame path matrix into device space
		//this is what defines the rendering position
		canvasTransformMatrix.get( paintMatrix );

		// paintMatrix now holds the canvas transform, and every later step multiplies onto it, so
		// it must be loaded before buildNonSnappingMatrixStack runs. Without an alert stamp
		// nothing is drawn and worldBoundingShape keeps its last value.
		IceGVTStamp gvt = getAlertStamp();

		if( gvt != null )
		{  
			// Visibility is recomputed from the view rectangle only when both LOD checks pass;
			// otherwise the visible flag keeps whatever value it already had.
			if( useLOD() && useOffScreenLOD( lod, entity ) )
			{
				if ( !entity.isInView(Render2D.viewRect) )
					visible = false;
				else
					visible = true;
			}

			if (visible)
			{	
				// Appends the frame and entity matrices onto the canvas matrix, then copies the
				// 4x4 result into the 2D affine transform used for drawing.
				buildNonSnappingMatrixStack( gvt, currentFrameMatrix );
				MathUtilities.setAffineTransform( transform, paintMatrix );
				g.setColor( Color.black );

				//calculate the world space bounding shape
				calcWorldShape( currentFrameMatrix );

				// The interpolation hint follows the root's current renderer when one is set;
				// otherwise the graphics keeps its existing hint.
				if( rootNode != null )
				{
					if( rootNode.currentRenderer != null )
					{
						g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, rootNode.currentRenderer.getCurrentRenderQuality());            
					}
				}
				try
				{
					// skip degenerate (non-invertible) transforms
					if( MathUtilities.isSameFloat( (float) transform.getDeterminant(), 0f, 0.0002f ) == false )
					{
						// The composite is swapped only around this one draw and restored straight
						// after, so later nodes painted with the same Graphics2D are not dimmed.
						if( isSemiTransparent() )
						{
							oldAlpha = g.getComposite();
							g.setComposite( frameSetAlpha );

							g.drawRenderedImage( gvt.getRenderedImage(), transform );

							g.setComposite( oldAlpha );
						}
						else
						{
							g.drawRenderedImage( gvt.getRenderedImage(), transform );
						}
					}
				}
				catch( ImagingOpException ex )
				{
					// Drawing failures are logged with the GVT object and swallowed, so paint
					// returns normally after a bad image.
					logger.error( "  " + gvtObject );

					ex.printStackTrace();
				}
			}
		}
	}
	
	protected IceGVTStamp getAlertStamp()
	{
		IceGVTStamp toReturn = null;
		if(entity != null)
		{
			toReturn = entity.getAlertStamp();
		}
		return toReturn;
	}
	
	protected Shape getAlertShape()
	{
		Shape alertShape = null;
		if(entity != null)
		{
			alertShape = entity.getAlertShape();
		}
		return alertShape;
	}

	@Override
	public void addToParent( Ice2DNode parentNode )
	{
		if( parentNode != null )
		{
			try
			{
				// Any exception from adding is printed and swallowed, so callers get no signal
				// that the add failed.
				parentNode.add( this );
			}
			catch( Exception ex )
			{
				System.out.println("Automatically Generated Exception Log(Ice2DGVTWarningNode.java,250)[" + ex.getClass()
						+ "]: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Because Matrix4f.mul post-multiplies, a point is mapped by the stamp's render matrix first,
	 * then the SVG matrix, pseudo-rotation, world space, pseudo-translation and finally the frame
	 * matrix, all on top of the canvas transform already in paintMatrix.
	 */
	@Override
	protected void buildNonSnappingMatrixStack( IceGVTStamp gvt, Matrix4f currentFrameMatrix )
	{	
		paintMatrix.mul( currentFrameMatrix );	
		paintMatrix.mul( pseudoTranslateMatrix );
		paintMatrix.mul( worldSpaceMatrix );
		paintMatrix.mul( pseudoRotateMatrix );
		paintMatrix.mul( getEntitySVGTransformMatrix() );
		paintMatrix.mul( gvt.getRenderMatrix() );
	}

	/**
	 * Builds the outline transform from the frame, world space, SVG and outline matrices. It
	 * leaves out the pseudo translate and rotate matrices and the stamp's render matrix used for
	 * drawing, then maps the entity's alert shape through it.
	 */
	@Override
	protected void calcWorldShape( Matrix4f currentFrameMatrix )
	{
		worldShapeMatrix.setIdentity();
		worldShapeMatrix.mul( currentFrameMatrix );
		worldShapeMatrix.mul( worldSpaceMatrix );
		worldShapeMatrix.mul( getEntitySVGTransformMatrix() );
		worldShapeMatrix.mul( outlineNegative );
		worldShapeMatrix.mul( outlineTrans );

		MathUtilities.setAffineTransform( worldShapeTransform, worldShapeMatrix );
		
		Shape alertShape = getAlertShape();
		if(alertShape == null)
		{
			// With no alert shape, a 10 by 10 square at the local origin is used as the hit area
			// before transforming.
			alertShape = new Rectangle2D.Float(0f, 0f, 10f, 10f);
		}

		worldBoundingShape = MathUtilities.getTransformedShape( worldShapeTransform, alertShape );
	}

	@Override
	public TransformableEntity pick( Ray cameraRay, Point3f worldPt )
	{
		TransformableEntity pick = null;
		// Only the x and y of the world point are tested against the outline from the last paint;
		// the ray is not used.
		if( isSelectable() && isVisible() )
		{
			if( worldBoundingShape != null && worldBoundingShape.contains( worldPt.x, worldPt.y ) )
				pick = entity;
			
		}
		return pick;
	}
	
	@Override
	public TransformableEntity contains(Ray ray) 
	{
		Ice2DNode childNode;

		TransformableEntity leadEnt = null;
		TransformableEntity tempEnt = null;

		// Returns the entity from the first child, in child order, whose contains gives a non-null
		// result; this node's own stamp is not tested.
		Vector child = getChildVector();
		int size = child.size();

		for( int i = 0; i < size; i++ )
		{
			childNode = (Ice2DNode) child.get( i );

			tempEnt = childNode.contains(ray);
			if( tempEnt != null )
			{
				leadEnt = tempEnt;
				break;
			}
		}

		return leadEnt;
	}
	
}
