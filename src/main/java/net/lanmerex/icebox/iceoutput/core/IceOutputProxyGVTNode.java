/*
 * Flattens the inherited shape into straight-line point runs and carries each point through a
 * chain of matrices into the proxy parent's space. The constructor stores the parent and inverse
 * matrices before calling calculate, which depends on both. calculate then walks the path, hands
 * each finished run to flushVertices and ends with calculateBounds.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class IceOutputProxyGVTNode extends IceOutputGVTNode
{
	protected Matrix4f proxyParentMatrix = null;
	protected Matrix4f inverseMatrix = null;
	
	
	public IceOutputProxyGVTNode( Paintable obj, Matrix4f parentMtx, Matrix4f invMtx )
	{
		super( obj, false );
		proxyParentMatrix = parentMtx;
		inverseMatrix = invMtx;
		// Both matrices must be non-null here, since calculate transforms every point through them
		// without a check.
		calculate();
	}
	
	@Override
	public void calculate()
	{
		if( shape != null )
		{
			// An identity transform keeps the raw shape coordinates, and the flatness limit turns
			// curves into line segments, so only move, line and close segments reach the branches
			// below.
			PathIterator pathIter = shape.getPathIterator( AffineTransform.getTranslateInstance( 0, 0 ), IceOutputShapeNode.FLATNESS );
			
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
					 // Order matters: correction first, then world space if present, then the
					 // inverse and finally the proxy parent matrix.
					 correctionMtrx.transform( pt );
					 
					 if( entWSMtrx != null )
						 entWSMtrx.transform( pt );				 
				 
					 inverseMatrix.transform( pt );
					 proxyParentMatrix.transform( pt );
					 
					 verts.add( pt );
					 
					 start.x = coords[0];
					 start.y = coords[1];
					 
				 }
				 else if( type == PathIterator.SEG_MOVETO )
				 {
					 flushVertices( verts );
					 
					 Point3f pt = new Point3f( coords[0], coords[1], 0 );
					 correctionMtrx.transform( pt );
					 
					 if( entWSMtrx != null )
						 entWSMtrx.transform( pt ); 
					 
					 inverseMatrix.transform( pt );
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
