/*
 * Turns an AWT shape into flattened polylines stored as flat x,y float arrays, then paints them as
 * screen lines, writes them as DXF polylines and derives a padded bounding box from them. Every
 * constructor sets the shape and world-space matrix before calling calculate, which fills paths
 * and then calls calculateBounds. Paint and DXF output therefore read geometry computed at
 * construction. The proxy subclass overrides calculate and reuses flushVertices to append runs.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class IceOutputShapeNode extends IceOutputNode 
{
	/**
	 * Largest distance a flattened segment may stray from the true curve, in the shape's own
	 * units.
	 */
	public static final double FLATNESS = 0.002f;
	
	protected Shape shape = null;
	/**
	 * Each array holds one run as x0,y0,x1,y1,...; z is dropped, and runs may be empty.
	 */
	protected ArrayList<float[]> paths = new ArrayList<float[]>();
	protected Matrix4f entAssetMtr = null; //note: used ONLY when ent is also passed in.
	
	
	public IceOutputShapeNode( TransformableEntity ent, Shape shape, Matrix4f mat )
	{
		super( ent );
		this.shape = shape;
		entWSMtrx = mat;
		
		// The asset matrix is set before calculate runs, so it is applied ahead of the world-space
		// matrix on every point.
		if( ent.useSVGTransformForOutputShapeNode() )
			entAssetMtr = ent.getEntitySVGPlanTransformMatrix();
		
		calculate();		
	}
	
	
	
	public IceOutputShapeNode( TransformableEntity ent, Shape shape )
	{
		this( ent, shape, ent.getEntWorldSpaceMatrix() );	
	}
	
	
	public IceOutputShapeNode( GeometricEntity ent, Shape shape )
	{
		super( ent );
		this.shape = shape;
		// An identity world-space matrix keeps points in shape coordinates, and calculate needs
		// this matrix to be non-null.
		entWSMtrx = new Matrix4f();
		entWSMtrx.setIdentity();
		calculate();
	}	
	
	
	public IceOutputShapeNode( Shape shape, Matrix4f mat )
	{
		super( null );
		this.shape = shape;
		entWSMtrx = mat;
		calculate();
	}
	
	
	public IceOutputShapeNode( Shape shape, Matrix4f mat, EntityObject obj )
	{
		super( obj );
		this.shape = shape;
		entWSMtrx = mat;
		calculate();
	}
	
	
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
					 if( entAssetMtr != null ) entAssetMtr.transform( pt );
					 entWSMtrx.transform( pt );
					 verts.add( pt );
					 start.x = coords[0];
					 start.y = coords[1];					 
				 }
				 else if( type == PathIterator.SEG_MOVETO )
				 {
					 // A move starts a new run; the first move flushes an empty list, which adds
					 // an empty array to paths.
					 flushVertices( verts );
					 Point3f pt = new Point3f( coords[0], coords[1], 0 );
					 if( entAssetMtr != null ) entAssetMtr.transform( pt );
					 entWSMtrx.transform( pt );
					 verts.add(pt);
				 }
				 else if( type == PathIterator.SEG_CLOSE )
				 {
					 // Closes the ring by repeating a copy of the run's first point, so a square's
					 // four corners become five points.
					 verts.add( new Point3f( verts.get( 0 ) ) );
					 flushVertices( verts );
				 }
			}
		
			flushVertices( verts );
		}
		
		calculateBounds();
	}
	
	public void flushVertices( ArrayList<Point3f> verts )
	{
		// Two floats per point: three vertices give a six-element array, and z is discarded.
		float[] coords = new float[verts.size() * 2];
		int cnt = 0;
		
		for( int i = 0; i < verts.size(); i++ )
		{
			coords[cnt++] = verts.get( i ).x;
			coords[cnt++] = verts.get( i ).y;
		}
		
		paths.add( coords );
		// The caller's list is cleared so it can collect the next run.
		verts.clear();
	}
	
	
	@Override
	public void paint( Graphics2D g2d, Transform3D view3D, boolean isPrint, float[] viewport  ) 
	{					
		if( isVisible( viewport, view3D ) )
		{
			for( int i = 0; i < paths.size(); i++ )
			{
				float[] coords = paths.get( i );
				if( coords == null ) continue;
				
				Point3f start = null;
				Point3f prev = null;
				
				// Starting at the second point, each pass draws the segment from the previous
				// point. A run of n points gives n-1 lines and a single point draws nothing; the
				// int casts truncate screen coordinates.
				for( int j = 2; j < coords.length; j += 2 )
				{
					start = new Point3f( coords[j], coords[j + 1], 0 );
					prev = new Point3f( coords[j - 2], coords[j - 1], 0 );
			
					view3D.transform( prev );
					view3D.transform( start );
					g2d.drawLine( ( int )prev.x, ( int )prev.y, ( int )start.x, ( int )start.y );
				}
			}			
		}
	}
	
	
	@Override
	public void writeDXFEntity(BufferedWriter writer) throws IOException 
	{
		for( int i = 0; i < paths.size(); i++ )
		{
			float[] coords = paths.get( i );
			if( coords == null ) continue;
			// Skips the empty runs left by the first move or by a final flush.
			if( coords.length > 1 )
				writePathDXFEntity(coords, writer);
		}		
		
		super.writeDXFEntity( writer );
	}	
	
	public void writePathDXFEntity( float[] coords, BufferedWriter writer) throws IOException
	{		
		StringBuffer sBuffer = new StringBuffer();
		
		sBuffer.append("0\n");
		sBuffer.append( "POLYLINE\n" );
		
		sBuffer.append("8\n");
		sBuffer.append(getLayerId() + "\n");
		
		// In DXF, group 0 names the entity, 8 the layer, and 66 with value 1 says vertices follow;
		// the POLYLINE's own 10/20/30 point is fixed at the origin.
		sBuffer.append("66\n"); // Values follow
		sBuffer.append( "1\n");
		
		sBuffer.append( "10\n" );
		sBuffer.append( "0.0\n" );
		
		sBuffer.append("20\n");
		sBuffer.append( "0.0\n" );
		
		sBuffer.append( "30\n" );
		sBuffer.append( "0.0\n" );
		
		for( int i = 0; i < coords.length; i += 2  )
		{			
			sBuffer.append("0\n");
			sBuffer.append("VERTEX\n");
			
			sBuffer.append("8\n");
			sBuffer.append(getLayerId() + "\n");			
			
			sBuffer.append("10\n");
			sBuffer.append((double)coords[i]+ "\n");

			sBuffer.append("20\n");
			sBuffer.append((double)coords[i+1] + "\n");

			sBuffer.append("30\n");
			sBuffer.append("0.0\n");
		}
		
		// SEQEND ends the vertex sequence opened by the POLYLINE.
		sBuffer.append("0\n");
		sBuffer.append("SEQEND\n");
		
		sBuffer.append("8\n");
		sBuffer.append(getLayerId() + "\n");			
		
		writer.write(sBuffer.toString());
	}
	
	
	public void calculateBounds() 
	{
		Vector<Point3f> pts = new Vector<Point3f>();
		
		for( int i = 0; i < paths.size(); i++ )
		{
			float[] coords = paths.get( i );
			if( coords == null ) continue;
			
			for( int j = 0; j < coords.length; j += 2 )
				pts.add( new Point3f( coords[j], coords[j + 1], 0 ) );
		}
		
		Point3f[] box = MathUtilities.calcAxisAlignedBoundingRectXY( pts );
		bounds = new float[4];
		// Pads the box by 0.2 on each side: corners (1,2) and (3,4) give bounds [0.8, 1.8, 3.2,
		// 4.2].
		bounds[0] = box[0].x - 0.2f;
		bounds[1] = box[0].y - 0.2f;
		bounds[2] = box[1].x + 0.2f;
		bounds[3] = box[1].y + 0.2f;
	}
}
