/*
 * Holds one point run for a filled solid, optionally moved by a correction matrix. It draws that
 * run as screen lines, writes it as a DXF SOLID entity and pads its bounds. The two geometry
 * constructors set the correction matrix first and then call calculate, which transforms the x,y
 * pairs, stores them through flushVertices and calls calculateBounds.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadSolidNode;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class IceOutputSolidNode extends IceOutputNode 
{
	private float[] coords;
	private Matrix4f correctionMatrix = null;
	
	/**
	 * Computes no geometry, so coords stays null.
	 */
	public IceOutputSolidNode(Paintable ent) 
	{
		super(ent);
	}
	
	public IceOutputSolidNode(ICadSolidNode node, Matrix4f correctionMatrix)
	{
		super(null);
		this.correctionMatrix = correctionMatrix;	
		calculate(node.getCoords());
	}
	
	public IceOutputSolidNode(Paintable ent, ICadSolidNode node, ICadBlockRefNode blockRef)
	{
		super(ent);
		
		float rotation = blockRef.getRotation();
		Point3f blkInsPt = ConversionUtilities.getIcePoint(blockRef.getInsertionPoint());
		
		// rotZ replaces every element with a rotation about z, and setTranslation then fills only
		// the translation column, so points are rotated first and then shifted. For example,
		// rotation pi/2 with insertion (5,0) sends (1,0) to (0,1) and then to (5,1).
		correctionMatrix = new Matrix4f();
		correctionMatrix.setIdentity();
		correctionMatrix.rotZ(rotation);
		correctionMatrix.setTranslation(new Vector3f(blkInsPt.x, blkInsPt.y, blkInsPt.z));
		
		calculate(node.getCoords());
	}
	
	private void calculate(float[] coordin)
	{
		ArrayList<Point3f> verts = new ArrayList<Point3f>();
		
		// Reads the input as x,y pairs, with z set to 0 before the correction matrix is applied.
		for(int i = 0; i < coordin.length; i += 2 )
		{
			Point3f pt = new Point3f(coordin[i], coordin[i+1], 0);
			if( correctionMatrix != null ) 
				correctionMatrix.transform(pt);
			verts.add(pt);
		}
		
		flushVertices(verts);		
		calculateBounds();		
	}
	
	public void flushVertices( ArrayList<Point3f> verts )
	{
		// Replaces coords outright rather than appending, so the node keeps only the latest run.
		coords = new float[verts.size() * 2];
		int cnt = 0;
		
		for( int i = 0; i < verts.size(); i++ )
		{
			coords[cnt++] = verts.get( i ).x;
			coords[cnt++] = verts.get( i ).y;
		}
		
		verts.clear();
	}
	
	@Override
	public void paint( Graphics2D g2d, Transform3D view3D, boolean isPrint, float[] viewport  ) 
	{					
		if( isVisible( viewport, view3D ) )
		{
			Point3f start = null;
			Point3f prev = null;
			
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
	
	@Override
	public void writeDXFEntity(BufferedWriter writer) throws IOException 
	{
		// Needs at least six floats, that is three points. The SOLID gets those three corners and
		// repeats the first point as its fourth, and any later points are not written.
		if( coords.length > 5 )
		{
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("0\n");
			sBuffer.append( "SOLID\n" );
			
			sBuffer.append("8\n");
			sBuffer.append(getLayerId() + "\n");
			
			sBuffer.append( "10\n" );
			sBuffer.append(coords[0] + "\n" );
			
			sBuffer.append("20\n");
			sBuffer.append(coords[1] + "\n" );
			
			sBuffer.append( "30\n" );
			sBuffer.append( "0.0\n" );
			
			sBuffer.append( "11\n" );
			sBuffer.append( coords[2] + "\n" );

			sBuffer.append( "21\n" );
			sBuffer.append( coords[3] + "\n" );

			sBuffer.append( "31\n" );
			sBuffer.append( "0.0\n" );

			sBuffer.append( "12\n" );
			sBuffer.append( coords[4] + "\n" );
			
			sBuffer.append( "22\n" );
			sBuffer.append( coords[5] + "\n" );
			
			sBuffer.append( "32\n" );
			sBuffer.append( "0.0\n" );
			
			sBuffer.append( "13\n" );
			sBuffer.append(coords[0] + "\n" );
			
			sBuffer.append("23\n");
			sBuffer.append(coords[1] + "\n" );
			
			sBuffer.append( "33\n" );
			sBuffer.append( "0.0\n" );
			
			writer.write(sBuffer.toString());				
		}	
		
		super.writeDXFEntity( writer );
	}
	
	
	public void calculateBounds() 
	{
		Vector<Point3f> pts = new Vector<Point3f>();
		
		// Guards the case where coords was never filled.
		if( coords != null )
		{
			for( int j = 0; j < coords.length; j += 2 )
				pts.add( new Point3f( coords[j], coords[j + 1], 0 ) );
		}
		
		Point3f[] box = MathUtilities.calcAxisAlignedBoundingRectXY( pts );
		bounds = new float[4];
		// Same 0.2 padding on each side as the shape node.
		bounds[0] = box[0].x - 0.2f;
		bounds[1] = box[0].y - 0.2f;
		bounds[2] = box[1].x + 0.2f;
		bounds[3] = box[1].y + 0.2f;		
	}
}
