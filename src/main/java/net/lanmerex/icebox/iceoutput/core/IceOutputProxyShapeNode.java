/*
 * Builds the same flattened outline runs as its base shape node, but can carry each point on from
 * world space through an inverse matrix and a proxy parent matrix. The two-matrix constructor
 * stores those matrices and then recomputes the runs. calculate feeds each run to flushVertices
 * and finishes with calculateBounds.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.TransformableEntity;

public class IceOutputProxyShapeNode extends IceOutputShapeNode
{	
	protected Matrix4f proxyParentMatrix = null;
	protected Matrix4f inverseMatrix = null;
	
	
	/**
	 * Leaves both extra matrices null, so calculate applies only the asset and world-space steps;
	 * the base constructor chosen here sets an identity world-space matrix.
	 */
	public IceOutputProxyShapeNode( GeometricEntity ent, Shape shape )
	{
		super( ent, shape );		
	}
	
	
	public IceOutputProxyShapeNode( TransformableEntity ent, Shape shape, Matrix4f parentMtx, Matrix4f invMtx )
	{
		super( ent, shape );				
		proxyParentMatrix = parentMtx;
		inverseMatrix = invMtx;
		// The superclass constructor already ran this override before these fields were set. Its
		// paths are dropped, and this second call is the one that applies the matrices.
		paths.clear();
		calculate();
	}
	
	@Override
	public void calculate()
	{
		if( shape != null )
		{
			PathIterator pathIter = shape.getPathIterator( AffineTransform.getTranslateInstance( 0, 0 ), FLATNESS );
			
			ArrayList<Point3f> verts = new ArrayList<Point3f>();
			Point3f start = new Point3f();
			
			while( !pathIter.isDone() )
			{
				 float[] coords = new float[6];
				 int type = pathIter.currentSegment( coords );
				 pathIter.next();
				 
				 if( type == PathIterator.SEG_LINETO )
				 {
					 Point3f pt = new Point3f( coords[0], coords[1], 0 );
					 
					 // Each point goes through the asset matrix if present, then world space, then
					 // the inverse, then the proxy parent. The null checks let the pass made
					 // during base construction run before the proxy matrices exist.
					 if( entAssetMtr != null )
						 entAssetMtr.transform( pt );
					 entWSMtrx.transform( pt );
					 
					 if( inverseMatrix != null )
						 inverseMatrix.transform( pt );
					 if( proxyParentMatrix != null )
						 proxyParentMatrix.transform( pt );
					 verts.add( pt );
					 
					 start.x = coords[0];
					 start.y = coords[1];
					 
				 }
				 else if( type == PathIterator.SEG_MOVETO )
				 {
					 flushVertices( verts );
					 
					 Point3f pt = new Point3f( coords[0], coords[1], 0 );
					 if( entAssetMtr != null )
						 entAssetMtr.transform( pt );
					 entWSMtrx.transform( pt );
					 
					 if( inverseMatrix != null )
						 inverseMatrix.transform( pt );
					 if( proxyParentMatrix != null )
						 proxyParentMatrix.transform( pt );
					 verts.add( pt );
				 }
				 else if( type == PathIterator.SEG_CLOSE )
				 {
					 verts.add( new Point3f( verts.get( 0 ) ) );
					 flushVertices( verts );
				 }
			}
		
			flushVertices( verts );
		}
		
		calculateBounds();
	}
}
