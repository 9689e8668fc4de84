package net.dalmedex.icecore.basemodule.baseclasses.architecture;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.QTreeNode;
import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

/**
 * ArchitecturalSnapManager
 * 
 * Used to create a graph based upon the bounding box edges of the Architectural Walls.
 */
public class ArchitecturalSnapManager
{
    private GeneralSnapSet                  snapSet       = null;
    private ArrayList< SnapManagerEdge >    snapEdges     = null;
    private ArrayList< ArchWallSet >        archWalls     = null;
    
    public ArchitecturalSnapManager(GeneralSnapSet snapSet)
    {
        this.snapSet = snapSet;
    }
    
    /**
     * Rebuilds the snap graph from scratch on each call. It gathers every ArchWallSet
     * breadth-first, outlines each wall with four edges, splits those edges where they cross, and
     * drops the pieces that fall inside a wall. snapEdges and archWalls stay null until this has
     * run.
     */
    public void solve()
    {
        // ******** GATHER ALL THE WALLS *************************//
        archWalls = new ArrayList< ArchWallSet >();
        Iterator iter = this.snapSet.getBreadthFirstEnumerationIterator(ArchWallSet.class);
        while(iter.hasNext())
        {
            ArchWallSet archWall = (ArchWallSet)iter.next();
            archWalls.add(archWall);
        }
        
        // ******** GENERATE BOUNDARY LINES FOR THE WALLS ********//
        ArrayList< SnapManagerEdge > tempEdges = new ArrayList< SnapManagerEdge >();
        ArrayList< Point3f > tempPoints = new ArrayList<Point3f>();
        for(int q = 0; q < this.archWalls.size(); q++)
        {
            // Get the wall
            ArchWallSet archWall = this.archWalls.get(q);
            
            // Get the bounding points of the wall (local coordinates)
            float extend = archWall.getThickness();
            // The outline is 0.2 wider and 0.2 longer than the wall (0.1 per side), while removeColliding tests
            // against the unwidened wall. For thickness 5 the outline sits at y = ±2.6 and the
            // faces at ±2.5, so a wall's own outline is not counted as inside that wall.
            extend = extend + 0.2f;
            Point3f sp1 = new Point3f(-0.1f, extend/2.0f, 0f);
            Point3f sp2 = new Point3f(archWall.getXDimension() + 0.1f, extend/2.0f, 0f);
            Point3f ep1 = new Point3f(archWall.getXDimension() + 0.1f, -extend/2.0f, 0f);
            Point3f ep2 = new Point3f(-0.1f, -extend/2.0f, 0f);

            // Transform the Wall points to World coordinates
            Matrix4f matrix = archWall.getEntWorldSpaceMatrix();
            matrix.transform(sp1);
            matrix.transform(sp2);
            matrix.transform(ep1);
            matrix.transform(ep2);
            
            // Represent the [Wall to Wall] with 4 SnapManager Boundary Edges
            tempEdges.add(new SnapManagerEdge(sp1, sp2));
            tempEdges.add(new SnapManagerEdge(sp2, ep1));
            tempEdges.add(new SnapManagerEdge(ep1, ep2));
            tempEdges.add(new SnapManagerEdge(ep2, sp1));

            // Save the bounding points
            tempPoints.add(sp1);
            tempPoints.add(sp2);
            tempPoints.add(ep1);
            tempPoints.add(ep2);
        }
        
        // ******** NOW SPLIT THEM ALL ****************************//
        ArrayList< SnapManagerEdge > list = this.createAllSegments(tempEdges, tempPoints);
        
        // ******** NOW REMOVE THOSE LINE BOUNDARIES THAT ARE INSIDE ONE
        // ******** OF THE WALLS.
        this.removeColliding(this.archWalls, list);
        
        // ******** Now set the list ****************//
        this.snapEdges = list;
    }
    
    /**
     * Marks an edge for removal when its midpoint lies inside any wall (ray-crossing parity) or it
     * is shorter than 4 units. Removal happens after the scan.
     */
    private void removeColliding(ArrayList< ArchWallSet > walls, ArrayList< SnapManagerEdge > snapEdges)
    {
        // The list of ItemEdges that collide with the Wall
        ArrayList< SnapManagerEdge > collideList = new ArrayList< SnapManagerEdge >();
        
        // For each Edge, test if its Mid-Point Collides with any of the Walls.
        Iterator< SnapManagerEdge > allEdgesIter = snapEdges.iterator();
        while(allEdgesIter.hasNext())
        {
            SnapManagerEdge itemEdge = allEdgesIter.next();
            
            // Get mid-point of edge
            Point3f midPoint = MathUtilities.calculateMidpoint(itemEdge.getSP(), itemEdge.getEP());

            for(int q = 0; q < walls.size(); q++)
            {
                // Get a wall
                ArchWallSet archWall = walls.get(q);

                // Get the bounding points of the wall (local coordinates)
                float extend = archWall.getThickness();
                // Unlike solve, no 0.2 is added here, so this is the wall's actual footprint.
                Point3f sp1 = new Point3f(0f, extend/2.0f, 0f);
                Point3f sp2 = new Point3f(archWall.getXDimension(), extend/2.0f, 0f);
                Point3f ep1 = new Point3f(archWall.getXDimension(), -extend/2.0f, 0f);
                Point3f ep2 = new Point3f(0f, -extend/2.0f, 0f);

                // Transform the Wall points to World coordinates
                Matrix4f matrix = archWall.getEntWorldSpaceMatrix();
                matrix.transform(sp1);
                matrix.transform(sp2);
                matrix.transform(ep1);
                matrix.transform(ep2);

                // Represent the [Wall to Wall] with 4 SnapManager Boundary Edges
                ArrayList< SnapManagerEdge > wallEdges = new ArrayList< SnapManagerEdge >();
                wallEdges.add(new SnapManagerEdge(sp1, sp2));
                wallEdges.add(new SnapManagerEdge(sp2, ep1));
                wallEdges.add(new SnapManagerEdge(ep1, ep2));
                wallEdges.add(new SnapManagerEdge(ep2, sp1));
                
                // Get a point outside the range of the bounding box of the wall.
                Point3f outPoint = new Point3f(100000.0f, 100000.0f, 0.0f);
                Point3f f;
                int count = 0;
                
                // Now Run through each of the edges of that wall. If they intersect, increase the count
                Iterator< SnapManagerEdge > iter2 = wallEdges.iterator();
                while(iter2.hasNext())
                {
                    SnapManagerEdge with = iter2.next();
                    f = MathUtilities.getIntersectionPoint(with.getSP(), with.getEP(), midPoint, outPoint, false);
                    if(f != null)
                        count++;
                }
                
                // An odd count means the mid-point is inside the wall; short edges are dropped as well
                if( count % 2 != 0 || 
                   (MathUtilities.calculateLength(itemEdge.getSP(), itemEdge.getEP()) < 4) )
                    collideList.add(itemEdge);
                
            }
            
        } // end of while loop
        
        // ******** REMOVE THE COLLIDING ITEMEDGES ***************//
        Iterator< SnapManagerEdge > iter2 = collideList.iterator();
        while(iter2.hasNext())
        {
            SnapManagerEdge bozo = iter2.next();
            // SnapManagerEdge does not override equals, so this removes by identity.
            snapEdges.remove(bozo);
        }
        
    }
    
    // ********** INTERSECTION FUNCTIONS ***********************************/
    
    public ArrayList< SnapManagerEdge > createAllSegments(ArrayList< SnapManagerEdge > itemEdges, ArrayList< Point3f > points)
    {
        // Create a HashMap to hold the intersection points of lines
        HashMap< SnapManagerEdge, ArrayList< Point3f > > map = new HashMap< SnapManagerEdge, ArrayList< Point3f > >();
        
        // Quad Tree Bounding box
        Point3f[] rect = MathUtilities.calcAxisAlignedBoundingRectXY(points);
        QTreeNode qtree = new QTreeNode(new float[]{rect[0].x, rect[0].y, rect[1].x, rect[1].y});
        ArrayList< SnapManagerEdge > list = new ArrayList< SnapManagerEdge > ();
        
        // Now, process all the lines for intersections and add them to the map
        Iterator< SnapManagerEdge > iter = itemEdges.iterator();
        Iterator< SnapManagerEdge > iter2 = null;
        while(iter.hasNext())
        {
            SnapManagerEdge edge1 = iter.next();
            iter2 = itemEdges.iterator();
            
            while(iter2.hasNext())
            {
                SnapManagerEdge edge2 = iter2.next();
                
                // Skip over if the same edges
                if(edge1 != edge2)
                {
                    // Find intersection point
                    Point3f intPoint = MathUtilities.getIntersectionPoint(edge1.getSP(), edge1.getEP(), edge2.getSP(), edge2.getEP());
                    
                    // If there is an intersection, add that point to the HashMap
                    if(intPoint != null)
                    {
                        graphEdge(edge1, intPoint, map);
                        graphEdge(edge2, intPoint, map);
                    }
                }
            }
            
        }
        
        // Now map over each edge and clean up the points
        // Then construct edges for each of the points
        ArrayList< SnapManagerEdge > segments = new ArrayList< SnapManagerEdge >();
        // HashMap keys hash by identity and iterate in no fixed order, so segment order can differ
        // between runs.
        Iterator< SnapManagerEdge > edgeIter = map.keySet().iterator();
        while(edgeIter.hasNext())
        {
            SnapManagerEdge edge = edgeIter.next();
            ArrayList< Point3f > edgeList = map.get(edge);
            
            // Remove the points lying on the end points of the edge
            ArrayList< Point3f > tempList = new ArrayList< Point3f >();
            Iterator< Point3f > iterX = edgeList.iterator();
            while(iterX.hasNext())
            {
                Point3f point = iterX.next();
                // Tolerances differ by end: a crossing within 0.02 of SP or within 0.1 of EP is
                // treated as the endpoint itself. This keeps the first and last segments from
                // being degenerate.
                if( point.distance(edge.getSP()) < 0.02f ||
                    point.distance(edge.getEP()) < 0.1f)
                    tempList.add(point);
            }
            // Points are collected first and removed afterwards, so edgeList is not modified while
            // iterX walks it.
            iterX = tempList.iterator();
            while(iterX.hasNext())
            {
                Point3f point = iterX.next();
                edgeList.remove(point);
            }
            
            // If there are no points, add the edge to the list
            if (edgeList.size() == 0)
                segments.add(edge);
            else
            {
                // Now run through each of the points, and add segments
                Point3f current = edge.getSP();
                // Greedy nearest-point walk from SP. Because all points lie on the edge, this
                // orders them along it. It consumes the map's lists.
                while(edgeList.size() > 0)
                {
                    float shortestDistance = Float.MAX_VALUE;
                    Point3f closestPoint = null;
                    
                    Iterator< Point3f > iter4 = edgeList.iterator();
                    while(iter4.hasNext())
                    {
                        Point3f point = iter4.next();
                        float distance = point.distance(current);
                        if(distance < shortestDistance)
                        {
                            shortestDistance = distance;
                            closestPoint = point;
                        }
                    }
                    
                    // Now create a segment between the current and closest point
                    segments.add(new SnapManagerEdge( new Point3f(current), new Point3f(closestPoint) ));
                    current = closestPoint;
                    edgeList.remove(closestPoint);
                }
                
                // Make the last segment from the last point to the end of the original edge
                segments.add(new SnapManagerEdge( new Point3f(current), new Point3f(edge.getEP()) ));
            }

        }
        
        // Return the segments
        return segments;
    }
    
    /**
     * Lazily creates the edge's point list, ignores a point within 0.02 of one already stored, and
     * stores a copy.
     */
    private void graphEdge(SnapManagerEdge edge1, Point3f intPoint, HashMap< SnapManagerEdge, ArrayList< Point3f > > map)
    {
        // Add the Intersection Point to the map
        ArrayList< Point3f > ptList = map.get(edge1);
        if(ptList == null)
        {
            ptList = new ArrayList< Point3f >();
            map.put(edge1, ptList);
        }
        Iterator< Point3f > iter3 = ptList.iterator();
        boolean shouldAdd = true;
        while(iter3.hasNext())
        {
            Point3f candidate = iter3.next();
            if( MathUtilities.isSamePoint(candidate, intPoint, 0.02f) )
            {
                shouldAdd = false;
                break;
            }
        }
        
        // Add the [intersection point] to the list associated with [edge]
        if(shouldAdd)
            ptList.add(new Point3f(intPoint));
    }
    
    // ******** INTERCHANGE FUNCTIONS **********************************/
    
    public ArrayList< SnapManagerEdge > getSnapBoundary()
    {
        // Returns the live list, not a copy, and null before solve.
        return this.snapEdges;
    }
    
    /**
     * Draws the snap edges with their end points and a jittered mid-point.
     */
    public void paint(Graphics g, Matrix4f matrix)
    {
        Iterator< SnapManagerEdge > iter = this.snapEdges.iterator();
        while (iter.hasNext())
        {
            SnapManagerEdge edge = iter.next();
            Point3f sp = new Point3f(edge.getSP());
            Point3f ep = new Point3f(edge.getEP());
            
            Point3f mPt = MathUtilities.calculateMidpoint(sp, ep);
            mPt.x += (float)Math.random();
            mPt.y += (float)Math.random();
            matrix.transform(mPt);
            
            matrix.transform(sp);
            matrix.transform(ep);
            
            g.setColor(Color.ORANGE);
            g.drawLine( (int)sp.x, (int)sp.y, (int)ep.x, (int)ep.y);
            g.setColor(Color.BLACK);
            g.fillOval( (int)sp.x - 2, (int)sp.y - 2, 4, 4);
            g.fillOval( (int)ep.x - 2, (int)ep.y - 2, 4, 4);
            
            g.setColor(Color.blue);
            g.fillOval( (int)mPt.x - 2, (int)mPt.y - 2, 4, 4);
            g.drawLine( (int)sp.x, (int)sp.y, (int)mPt.x, (int)mPt.y);
            g.drawLine( (int)ep.x, (int)ep.y, (int)mPt.x, (int)mPt.y);
            
        }
    }
    
    // ******** ACCESSORS & MUTATORS **********************************/
    
    public ArrayList<ArchWallSet> getArchWalls()
    {
        return archWalls;
    }
    
    // ******** SUB-CLASSES ********************************************/
    
    public final class SnapManagerEdge implements QTreeUserObject
    {
        private Point3f sp;
        private Point3f ep;
        
        private boolean painted = false;
        
        public SnapManagerEdge(Point3f sp, Point3f ep)
        {
            this.sp = sp;
            this.ep = ep;
        }
        
        public Point3f getSP()
        {
            return this.sp;
        }
        
        public Point3f getEP()
        {
            return this.ep;
        }
        
        public void setSP(Point3f p)
        {
            this.sp = p;
        }
        
        public void setEP(Point3f p)
        {
            this.ep = p;
        }
        
        /**
         * @see net.lanmerex.icebox.iceoutput.core.QTreeUserObject#getBounds()
         */
        public float[] getBounds()
        {
            ArrayList< Point3f > list = new ArrayList< Point3f >();
            list.add(this.sp);
            list.add(this.ep);
            Point3f[] points = MathUtilities.calcAxisAlignedBoundingRectXY(list);
            return new float[]{ points[0].x, points[0].y, points[1].x, points[1].y };
        }
        
        /**
         * @see net.lanmerex.icebox.iceoutput.core.QTreeUserObject#isDeleted()
         */
        public boolean isDeleted()
        {
            return false;
        }
        
        /**
         * @see net.lanmerex.icebox.iceoutput.core.QTreeUserObject#isBref()
         */
        public boolean isBref()
        {
            return false;
        }
        
        /**
         * @see net.lanmerex.icebox.iceoutput.core.QTreeUserObject#paint(java.awt.Graphics2D, javax.media.j3d.Transform3D, javax.vecmath.Matrix4f, java.util.ArrayList)
         */
        public void paint(Graphics2D graphics2D, Transform3D t3D,
                Matrix4f matrix, ArrayList<DXFBref> drefs)
        {
        }
        
        /**
         * @see net.lanmerex.icebox.iceoutput.core.QTreeUserObject#paint(java.awt.Graphics2D, javax.media.j3d.Transform3D, java.util.ArrayList)
         */
        public void paint(Graphics2D graphics2D, Transform3D t3D,
                ArrayList<DXFObject> dobjs)
        {
        }
        
        /**
         * @see net.lanmerex.icebox.iceoutput.core.QTreeUserObject#shouldPaintInDXF()
         */
        public boolean shouldPaintInDXF()
        {
            return false;
        }
        
        /**
         * @see net.lanmerex.icebox.iceoutput.core.QTreeUserObject#setVisible(boolean)
         */
        public void setVisible(boolean visible)
        {
        }
        
        /**
         * @see net.lanmerex.icebox.iceoutput.core.QTreeUserObject#didPaint()
         */
        public boolean didPaint()
        {
            return this.painted;
        }
        
        protected void setPainted(boolean painted)
        {
            this.painted = painted;
        }
        
        public String toString()
        {
            return "SnapManagerEdge: " + sp + ":" + ep;
        }
        
    }

}
