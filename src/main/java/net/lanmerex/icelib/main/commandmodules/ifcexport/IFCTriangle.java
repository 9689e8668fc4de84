/*
 * Builds a triangle face from three points: the corners are rounded, stored in the inherited
 * vertex and loop lists and joined by three edges, then the centroid and normal are computed.
 * Rounding lets corners shared with neighbouring triangles compare exactly equal, which the
 * inherited loop editing depends on.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import net.lanmerex.utilities.MathUtilities;

import org.openmali.vecmath2.Point3f;

public class IFCTriangle extends IFCPolygon implements Comparable<IFCPolygon>
{
	
	private Point3f pA;
	private Point3f pB;
	private Point3f pC;
	
	private IFCEdge eA;
	private IFCEdge eB;
	private IFCEdge eC;
	
	private Point3f basePoint;
	
	public IFCTriangle(Point3f pA, Point3f pB, Point3f pC)
	{
		// Each coordinate is scaled by IFCWriter2x3.RN, rounded to the nearest whole number and
		// scaled back, which snaps it to steps of 1/RN.
		this.pA = new Point3f(Math.round((double)pA.x()*IFCWriter2x3.RN)/IFCWriter2x3.RN,Math.round((double)pA.y()*IFCWriter2x3.RN)/IFCWriter2x3.RN,Math.round((double)pA.z()*IFCWriter2x3.RN)/IFCWriter2x3.RN);
		this.pB = new Point3f(Math.round((double)pB.x()*IFCWriter2x3.RN)/IFCWriter2x3.RN,Math.round((double)pB.y()*IFCWriter2x3.RN)/IFCWriter2x3.RN,Math.round((double)pB.z()*IFCWriter2x3.RN)/IFCWriter2x3.RN);
		this.pC = new Point3f(Math.round((double)pC.x()*IFCWriter2x3.RN)/IFCWriter2x3.RN,Math.round((double)pC.y()*IFCWriter2x3.RN)/IFCWriter2x3.RN,Math.round((double)pC.z()*IFCWriter2x3.RN)/IFCWriter2x3.RN);
		
		vertex.add(this.pA);
		vertex.add(this.pB);
		vertex.add(this.pC);
		
		loop.add(this.pA);
		loop.add(this.pB);
		loop.add(this.pC);
		
		// Each edge is named after the corner opposite it: eA joins pB and pC.
		eA = new IFCEdge(this.pB, this.pC);
		eB = new IFCEdge(this.pC ,this.pA);
		eC = new IFCEdge(this.pA ,this.pB);
		
		edges.add(eA);
		edges.add(eB);
		edges.add(eC);
		
		// Centroid: for example, corners (0,0,0), (3,0,0) and (0,3,0) give (1,1,0).
		basePoint = new Point3f((this.pA.x()+this.pB.x()+this.pC.x())/3.0f,(this.pA.y()+this.pB.y()+this.pC.y())/3.0f,(this.pA.z()+this.pB.z()+this.pC.z())/3.0f);
		// Runs again here because the superclass constructor ran it before the vertices existed.
		calculateNormal();
	}
	
	public IFCTriangle(IFCTriangle triangle)
	{
		super(triangle);
		pA = triangle.pA.clone();
		pB = triangle.pB.clone();
		pC = triangle.pC.clone();
		eA = triangle.eA.clone();
		eB = triangle.eB.clone();
		eC = triangle.eC.clone();
		basePoint = triangle.basePoint.clone();
	}
	
	public Point3f getBasePoint()
	{
		return basePoint;
	}
	
	public IFCTriangle clone()
	{
		return new IFCTriangle(this);
	}
	
	public boolean equals(Object a)
	{
		if(a instanceof IFCTriangle)
		{
			IFCTriangle b = (IFCTriangle)a;
			// Triangles are equal when their centroids agree within 0.001 on every axis; the
			// corners themselves are not compared.
			if(MathUtilities.isSameFloat(this.getBasePoint().x(), b.getBasePoint().x(), 0.001f) && MathUtilities.isSameFloat(this.getBasePoint().y(), b.getBasePoint().y(), 0.001f) && MathUtilities.isSameFloat(this.getBasePoint().z(), b.getBasePoint().z(), 0.001f))
				return true;
		}
		return false;
	}
	
	public String toString()
	{
		return "[" + pA + "," + pB + "," + pC + "," + normal + "]"; 
	}
	
}
