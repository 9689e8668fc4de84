/*
 * Models a planar face for IFC export as a vertex list, a boundary loop and a set of edges, with a
 * normal taken from the first three vertices. Subclasses fill the lists and then call
 * calculateNormal themselves, since the base constructor runs it while the lists are still empty.
 * Neighbouring faces are found through getSameEdge and joined with mergePolygon, which edits the
 * loops and edge sets of both polygons.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lanmerex.utilities.MathUtilities;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

public class IFCPolygon implements Comparable<IFCPolygon> 
{
	/**
	 * Original corners: calculateNormal, equals and hashCode read these, and the merge methods
	 * leave them unchanged.
	 */
	protected List<Point3f> vertex;
	/**
	 * Boundary points in order; the merge methods insert and remove points here.
	 */
	protected List<Point3f> loop;
	/**
	 * Edges are matched against other polygons through set membership.
	 */
	protected Set<IFCEdge> edges;
	protected Vector3f normal;
	protected boolean ringShape;
	
	public IFCPolygon()
	{
		vertex = new ArrayList<>();
		loop = new ArrayList<>();
		edges = new HashSet<>();
		normal = new Vector3f();
		ringShape = false;
		calculateNormal();
	}
	
	/**
	 * Rejects a polygon with fewer than three vertices or with a NaN component in its normal.
	 */
	public boolean isValidateNormal(){
		if(vertex.size()<3) return false;
		if(Float.isNaN(normal.getX())||Float.isNaN(normal.getY())||Float.isNaN(normal.getZ())) return false;
		return true;
	}
	
	// true if the loop contains two points that are the same within tolerance
	public boolean isNotValidate(){
		boolean valid = false;
		if(loop.size()<3) return valid;
		for(int i=0;i<loop.size()-1;i++){
			Point3f p = loop.get(i);		
			for(int j=loop.size()-1;j>i;j--){
				// Points count as the same when every coordinate agrees within the 0.001
				// tolerance; the first such pair ends the scan.
				if(MathUtilities.isSameFloat(p.getX(),loop.get(j).getX(),0.001f)
					&&MathUtilities.isSameFloat(p.getY(),loop.get(j).getY(),0.001f)
					&&MathUtilities.isSameFloat(p.getZ(),loop.get(j).getZ(),0.001f))
					{
					return true;	
	
				}
				valid = false;
			}
		}
		return valid;		
	}
		
	public IFCPolygon(IFCPolygon polygon)
	{
		vertex = new ArrayList<>();
		for(Point3f p : polygon.vertex)
		{
			vertex.add(p.clone());
		}
		loop = new ArrayList<>();
		for(Point3f p : polygon.loop)
		{
			loop.add(p.clone());
		}
		edges = new HashSet<>();
		for(IFCEdge edge : polygon.edges)
		{
			edges.add(edge.clone());
		}
		normal = polygon.normal;
	}
	
	public IFCPolygon clone()
	{
		return new IFCPolygon(this);
	}
	
	protected void calculateNormal()
	{
		if(vertex.size()>2)
		{
			// For example, (0,0,0), (1,0,0) and (1,1,0) give a=(1,0,0), b=(0,1,0) and a normal of
			// (0,0,1); reversing the vertex order flips its direction.
			Vector3f a = new Vector3f(vertex.get(1).x()-vertex.get(0).x(),vertex.get(1).y()-vertex.get(0).y(),vertex.get(1).z()-vertex.get(0).z());
			a.normalize();
			Vector3f b = new Vector3f(vertex.get(2).x()-vertex.get(1).x(),vertex.get(2).y()-vertex.get(1).y(),vertex.get(2).z()-vertex.get(1).z());
			b.normalize();
			normal.cross(a, b);
			normal.normalize();
		}
	}
	
	public void mergePolygon(IFCPolygon polygon, IFCEdge edge)
	{
		// maybe some checks if the polygons are coplanar, otherwise this could create a mess or at least a potentially not correct one
	
		polygon.edges.remove(edge);
		
		edges.remove(edge);
		edges.addAll(polygon.edges);
		
		polygon.loop.remove(edge.ps);
		polygon.loop.remove(edge.pe);
		
		int indexS = -1;
		int indexE = -1;
		// The lookup uses Point3f.equals, so the edge endpoints must match loop points exactly.
		for (int i = 0; i < loop.size(); i++) {
			if (loop.get(i).equals(edge.ps)) {
				indexS = i;
			} else if (loop.get(i).equals(edge.pe)) {
				indexE = i;
			}
		}
		// Example: this loop is [A,B,C], the other is [C,B,D] and the edge is B-C; the other loop
		// shrinks to [D], the indices are 1 and 2, and D goes in at 2, giving [A,B,D,C]. Endpoints
		// that are not neighbours in the list, such as the last and first points, fall to the
		// append branch. The adjacent branch needs the other loop to keep at least one point.
		if (Math.abs(indexS - indexE) == 1) {
			if (indexS < indexE) {
				loop.add(indexS + 1, polygon.loop.get(0));
			} else {
				loop.add(indexE + 1, polygon.loop.get(0));
			}
		} else {
			if (polygon.loop.size() > 0)
				loop.add(polygon.loop.get(0));
		}		
	}
	
	public void mergePolygon(IFCPolygon polygon, List<IFCEdge> edge)
	{
		// maybe some checks if the polygons are coplanar, otherwise this could create a mess or at least a potentially not correct one
		Point3f pE = null;
		for(IFCEdge e : edge)
		{
			polygon.edges.remove(e);
			edges.remove(e);
			
			// A point that is already gone was an endpoint of an earlier shared edge, so it lies
			// between two shared edges; for edges A-B and B-C it is B, which is then dropped from
			// this loop.
			if(!polygon.loop.remove(e.ps)) pE=e.ps;
			if(!polygon.loop.remove(e.pe)) pE=e.pe;
		}
		edges.addAll(polygon.edges);
		
		if(pE!=null) loop.remove(pE);
	}
	
	public Vector3f getNormal()
	{
		return normal;
	}
	
	public int getCountSameEdge(IFCPolygon polygon)
	{
		return getSameEdge(polygon).size();
	}
	
	public List<IFCEdge> getSameEdge(IFCPolygon polygon)
	{
		List<IFCEdge> edgeList = new ArrayList<IFCEdge>();
		
		for(IFCEdge e : polygon.edges)
		{
			// Matching relies on IFCEdge equality and hashing.
			if(edges.contains(e))
			{
				edgeList.add(e);
			}
		}
		
		return edgeList;
	}
	
	public boolean isSameNormal(IFCPolygon polygon, float tolerance)
	{
		// The normals match when their components lie within the tolerance of each other.
		return normal.epsilonEquals(new Vector3f(polygon.getNormal()), tolerance);
	}
	
	public List<Point3f> getVertex()
	{
		return vertex;
	}
	
	public List<Point3f> getLoop()
	{
		return loop;
	}

	public int compareTo(IFCPolygon polygon)
	{
		return 0;
	}
	
	public boolean equals(Object a)
	{
		if(a instanceof IFCPolygon)
		{
			IFCPolygon b = (IFCPolygon)a;
			// The vertex lists must be equal element by element, in the same order.
			if(b.getVertex().size() == this.getVertex().size() && b.getVertex().equals(this.getVertex()))
				return true;
		}
		return false;
	}
	
	public int hashCode()
	{
		int hashCode = 0;
		for(Point3f p : vertex)
		{
			// Each step adds a float and truncates the total to int; vertex (1,2,3) adds 136. The
			// sum does not depend on vertex order.
			hashCode+=p.x()*111+p.y()*11+p.z();
		}
		return hashCode;
	}
	
	public void setRing(boolean b) {
		ringShape = b;		
	}
	
	public boolean isRing() {
		return ringShape;
	}
}
