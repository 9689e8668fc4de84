/*
 * Builds side elevation drawings of a polygon entity, both as filled 2D shape nodes for a canvas
 * and as 3D polylines for CAD output. It takes each polygon in the entity's PolygonHostAspect map,
 * closes its outline, takes its bounds, and sets a vertical plane on the side of the bounding box
 * that matches the view. Each edge whose perpendicular ray from its midpoint reaches that plane is
 * drawn as a face as tall as the polygon's thickness. The canvas path places rectangles with a
 * transform matrix and skips edge indices already recorded in paintedFaces, while the CAD path
 * emits five-point outlines moved into world space and corrected for the cluster.
 */
package com.dalmedex.icebox.icecore.simplepolygon;

import com.dalmedex.icebox.icecore.aspects.BasicElevationSetAspect;
import com.dalmedex.icebox.icecore.gridtool.painters.PolyPaintingUtilities;
import com.dalmedex.icebox.icecore.simplepolygon.util.PolygonElevationShapeNode;
import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.points.MeshPoint3d;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterGroup;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;

public class SimplePolygonElevationAspect extends BasicElevationSetAspect{

    /**
     * Same entity passed to the superclass, kept with its concrete type to reach getLayerName,
     * getXDimension, named points and the world matrix.
     */
    private SimplePolygonEntity polygonEntity=null;
    /**
     * Edge indices of the current polygon that already have a canvas shape node; read by
     * ifPaintedAlready and replaced by an empty list per polygon and by
     * initializePaintingTransforms. The CAD path never touches it.
     */
    private List<Integer> paintedFaces=new ArrayList<Integer>();
    
    
    /**
     * Constructor
     * @param e
     */
    public SimplePolygonElevationAspect(SimplePolygonEntity e){
        super(e);
        polygonEntity=e;
    }
    /*Painting*/
    public void initializePaintingTransforms() {
        // Discards indices recorded earlier so the next painting pass can build nodes for every
        // edge again.
        paintedFaces=new ArrayList<Integer>();
    }
    
    public void drawTopElevationImage(int rowIndex, Ice2DContainer cont, SolutionSetting setting) {
    	
    }
    public void drawBottomElevationImage(int rowIndex, Ice2DContainer cont, SolutionSetting setting) {
    	
    }
    public void drawLeftElevationImage(int rowIndex, Ice2DContainer cont, SolutionSetting setting) {
    	
        // View code 2 selects the bounding line at bounds[0].x in getBoundingFaceFromSide; the
        // right, front and rear methods pass 3, 5 and 4.
        Collection<PolygonElevationShapeNode> edges = collectEdgeShapesInViewFromPolygons(2);
        
        for (Ice2DLightNode edge : edges) {
        	cont.add(edge);
        }

    }
    public void drawRightElevationImage(int rowIndex, Ice2DContainer cont, SolutionSetting setting) {
    	
        Collection<PolygonElevationShapeNode> edges = collectEdgeShapesInViewFromPolygons(3);
        
        for (Ice2DLightNode edge : edges) {
        	cont.add(edge);
        }
    }
    public void drawFrontElevationImage(int rowIndex, Ice2DContainer cont, SolutionSetting setting) {
    
    	Collection<PolygonElevationShapeNode> edges = collectEdgeShapesInViewFromPolygons(5);
        for (Ice2DLightNode edge : edges) {
        	cont.add(edge);
        }
        
    }
    public void drawRearElevationImage(int rowIndex, Ice2DContainer cont, SolutionSetting setting) {
    	
        Collection<PolygonElevationShapeNode> edges = collectEdgeShapesInViewFromPolygons(4);
        
        for (Ice2DLightNode edge : edges) {
        	cont.add(edge);
        }
    }
    
   
   /**
    * Returns null when the entity has no PolygonHostAspect, and the collect methods then return
    * null instead of a list.
    */
   protected Map<String, SimplePolygon> getPolygonMap(){
       PolygonHostAspect ph=polygonEntity.findAspect(PolygonHostAspect.class);
       if(ph!=null){
           return ph.getPolygonMap();
       }else{
           return null;
       }
   }
   
   /**
    * Gathers the canvas shape nodes of all polygons for one view code, or returns null when
    * getPolygonMap is null.
    */
   private List<PolygonElevationShapeNode> collectEdgeShapesInViewFromPolygons(int view) {
       
       List<PolygonElevationShapeNode> edges = new ArrayList<PolygonElevationShapeNode>();
       
       Map<String, SimplePolygon> polys = getPolygonMap();
       if(polys!=null){
           for (Object key : polys.keySet()) {
               SimplePolygon poly = polys.get(key);
               LinkedList<Point3d> polyPoints = poly.getTransformedPolyData();
               // Appends a copy of the first vertex so consecutive pairs also cover the closing
               // edge: four vertices become five points and edges 0 to 3, with edge 3 running from
               // the last vertex back to the first.
               polyPoints.add(new Point3d(polyPoints.get(0)));
               Point3d[] bounds = PolyPaintingUtilities.calculateBounds(polyPoints);
               // Must run before this polygon's edges are built, since edge indices restart at 0
               // for each polygon; otherwise edges 0 to 3 of one polygon would suppress edges 0 to
               // 3 of the next.
               paintedFaces=new ArrayList<Integer>();
               edges.addAll(buildEdgeShapesInView(view, bounds, polyPoints, poly));
           }
           return edges;           
       }else{
           return null;
       }
       
   }
   /**
    * Same walk as collectEdgeShapesInViewFromPolygons, but yields point lists for CAD and neither
    * resets nor reads paintedFaces.
    */
   private List<List<Point3f>> collectPointsInViewFromPolygons(int view) {
       
       List<List<Point3f>> edges = new ArrayList<List<Point3f>>();
       
       Map<String, SimplePolygon> polys = getPolygonMap();
       if(polys!=null){
           for (Object key : polys.keySet()) {
               SimplePolygon poly = polys.get(key);
               LinkedList<Point3d> polyPoints = poly.getTransformedPolyData();
               polyPoints.add(new Point3d(polyPoints.get(0)));
               Point3d[] bounds = PolyPaintingUtilities.calculateBounds(polyPoints);
               edges.addAll(buildEdgeShapePointsInView(view, bounds, polyPoints, poly));
           }
           return edges;           
       }else{
           return null;
       }
       
   }

   
   
   
   /**
    * Keeps an edge when the ray from its midpoint along the perpendicular (-dy, dx) meets the view
    * plane at a parameter above zero or within 1.0E-5 of it, and drops it on NaN. Example with
    * bounds (0,0) and (1,1) in the front view: the plane lies on y = 0, and edge (0,0)->(1,0)
    * casts direction (0,1,0) from midpoint (0.5,0), which starts on the plane, giving a parameter
    * of zero that the tolerance keeps.
    */
   private Collection<PolygonElevationShapeNode> buildEdgeShapesInView(int view, Point3d[] bounds, LinkedList<Point3d> polyPoints, SimplePolygon poly) {
       Collection<PolygonElevationShapeNode> nodes = new ArrayList<PolygonElevationShapeNode>();
       Plane3d plane=buildPlaneForEdgeCalculations(getBoundingFaceFromSide(view, bounds));
       
       for(int i=0;i<polyPoints.size()-1;i++){
           Point3d p1=polyPoints.get(i);
           Point3d p2=polyPoints.get(i+1);
           
           Point3d midPoint=MathUtilities.calculateMidpoint(p1, p2);
           
           double deltaU=p2.x-p1.x;
           double deltaV=p2.y-p1.y;
           // Only x and y feed the direction, so the ray stays horizontal and vertex z values do
           // not affect the test.
           Point3d direction=new Point3d(-deltaV, deltaU, 0.0);

           Vector3d ray=new Vector3d(direction);
           ray.normalize();
           double pointOfIntersect=plane.rayIntersectionParametric(midPoint, ray, new Point3d());
           if(Double.isNaN(pointOfIntersect)==false){
               if(pointOfIntersect>0.0 ||  MathUtilities.isSameDouble(0.0, pointOfIntersect, 1.0E-5f)){
                   // Returns null when the index is already in paintedFaces, hence the null check.
                   PolygonElevationShapeNode nextNode=createShapeNodeForEdgeFace(i, p1, p2, poly);
                   if(nextNode!=null){
                       nodes.add(nextNode);                       
                   }
               }
           }
       }
       return nodes;
       
   }
   /**
    * Same visibility test as buildEdgeShapesInView, but every kept edge yields a point list and no
    * index bookkeeping is done.
    */
   private Collection<List<Point3f>> buildEdgeShapePointsInView(int view, Point3d[] bounds, LinkedList<Point3d> polyPoints, SimplePolygon poly) {
       Collection<List<Point3f>> nodes = new ArrayList<List<Point3f>>();
       Plane3d plane=buildPlaneForEdgeCalculations(getBoundingFaceFromSide(view, bounds));
       
       for(int i=0;i<polyPoints.size()-1;i++){
           Point3d p1=polyPoints.get(i);
           Point3d p2=polyPoints.get(i+1);
           
           Point3d midPoint=MathUtilities.calculateMidpoint(p1, p2);
           
           double deltaU=p2.x-p1.x;
           double deltaV=p2.y-p1.y;
           Point3d direction=new Point3d(-deltaV, deltaU, 0.0);

           Vector3d ray=new Vector3d(direction);
           ray.normalize();
           double pointOfIntersect=plane.rayIntersectionParametric(midPoint, ray, new Point3d());
           if(Double.isNaN(pointOfIntersect)==false){
               if(pointOfIntersect>0.0 ||  MathUtilities.isSameDouble(0.0, pointOfIntersect, 1.0E-5f)){
                   nodes.add(createShapePointsForFace(p1, p2, poly));
               }
           }
       }
       return nodes;
       
   }
   /**
    * Builds a vertical plane: face[0] and face[1] sit at z = 0 and the third point lies at z = 1
    * straight above face[0], so the plane holds the bounding line and the Z direction.
    */
   public Plane3d buildPlaneForEdgeCalculations(Point3f[] face) {
       MeshPoint3d p0=new MeshPoint3d(face[0]);
       MeshPoint3d p1=new MeshPoint3d(face[1]);
       MeshPoint3d p2=new MeshPoint3d(new Point3d(face[0].x, face[0].y, 1.0));
       LinkedList<MeshPoint3d> planePoints=new LinkedList<MeshPoint3d>();
       planePoints.add(p0);
       planePoints.add(p1);
       planePoints.add(p2);
       Plane3d plane=PolyhedronPlaneUtilities.getPlane(planePoints);
       return plane;
   }


   protected PolygonElevationShapeNode createShapeNodeForEdgeFace(int index, Point3d p1, Point3d p2,SimplePolygon polygon) {
       PolygonElevationShapeNode edgeShapeNode = null;
       
       // The index is the edge's position within its own polygon. paintedFaces is reset for each
       // polygon of each view in collectEdgeShapesInViewFromPolygons, so an index only repeats
       // within the same polygon and view.
       if(ifPaintedAlready(index)==false){
           paintedFaces.add(new Integer(index));
           Matrix4f edgeTransform=new Matrix4f();
           edgeTransform.setIdentity();

           Matrix4f translationMatrix=new Matrix4f();
           translationMatrix.setIdentity();
           translationMatrix.setTranslation(new Vector3f(p1));
         
           Vector3d standardXaxis=new Vector3d(1.0, 0.0, 0.0);
           Vector3d face=new Vector3d(p2.x-p1.x,p2.y-p1.y,0.0);
           
           // Vector3d.angle only returns 0 to pi, so the sign of the edge's y restores direction:
           // p1 (0,0) to p2 (0,-2) gives pi/2, negated to -pi/2, and rotZ then turns the X axis
           // onto (0,-1).
           boolean negative=false;
           if(face.y<0){
               negative=true;
           }
           face.normalize();
           double alpha = face.angle(standardXaxis);
           
           Matrix4f angleToStandard=new Matrix4f();
           angleToStandard.setIdentity();
           if(negative){
              alpha=-alpha; 
           }
           angleToStandard.rotZ((float)alpha);
           
           Matrix4f baseRotation=new Matrix4f();
           baseRotation.setIdentity();
           // A 90 degree turn about X maps (x, y, 0) to (x, 0, y), so the rectangle's height
           // becomes vertical thickness.
           baseRotation.rotX((float)Math.toRadians(90.0));
           
           // Each mul post-multiplies, so points get baseRotation first, then angleToStandard,
           // then the translation to p1; changing the order would rotate about the wrong origin.
           edgeTransform.mul(translationMatrix);
           edgeTransform.mul(angleToStandard);
           edgeTransform.mul(baseRotation);
           
           Shape faceShape=createShapeForFace(p1, p2, polygon);
           edgeShapeNode = buildShapeNodeForEdge(faceShape);
           edgeShapeNode.setManipulationMatrix(edgeTransform);
       }
       return edgeShapeNode;
   }
   
   protected PolygonElevationShapeNode buildShapeNodeForEdge(Shape shape) {
       // Black outline, white fill and a 2-unit stroke, tagged with the entity and its layer name.
       PolygonElevationShapeNode node=new PolygonElevationShapeNode(polygonEntity.getLayerName(),polygonEntity,shape, Color.BLACK);
       node.setFill(true);
       node.setFillColor(Color.WHITE);
       node.setStroke(new BasicStroke(2));
       node.setVisible(true);
       return node;
   }

   /**
    * Linear scan, so the cost grows with the number of edges already painted in the current
    * polygon.
    */
   protected  boolean ifPaintedAlready(int counter){
   	Iterator iter=paintedFaces.iterator();
   	while(iter.hasNext()){
   		Integer thisInt=(Integer)iter.next();
   		if(thisInt.intValue()==counter){
   			return true;
   		}
   	}
       return false;
   }

   /**
    * Traces a closed loop around the edge's side face: along the edge at z = 0, to depth, back,
    * and to the start. Depth is the thickness, negated for a TOP reference point to match
    * createShapeForFace, and vertex z values are dropped.
    */
   private List<Point3f> createShapePointsForFace(Point3d p1, Point3d p2, SimplePolygon polygon) {
       List<Point3f> face=new ArrayList<Point3f>();
       double depth=polygon.getThickness();
       if(polygon.getReferencePoint().equals(PolygonReferencePoint.TOP)){
           depth=-polygon.getThickness();
       }
       Point3f pp1=new Point3f((float)p1.x,(float)p1.y,(float)0.0);
       Point3f pp2=new Point3f((float)p2.x,(float)p2.y,(float)0.0);
       Point3f pp3=new Point3f((float)p2.x,(float)p2.y,(float)depth);
       Point3f pp4=new Point3f((float)p1.x,(float)p1.y,(float)depth);
       // A separate object rather than pp1 again, because drawCADLinesForShape transforms each
       // list entry in place and a shared point would be transformed twice.
       Point3f pp5=new Point3f((float)p1.x,(float)p1.y,(float)0.0);
       
       face.add(pp1);
       face.add(pp2);
       face.add(pp3);
       face.add(pp4);
       face.add(pp5);
    
       return face;
   }
   
   /**
    * Rectangle in the edge's local frame: width is the edge length and height is the thickness,
    * starting at y = 0 or, for TOP, at y = -thickness so it hangs below the edge. Example: p1
    * (0,0), p2 (3,4), thickness 2 and TOP give (0, -2, 5, 2).
    */
   private Shape createShapeForFace(Point3d p1, Point3d p2,SimplePolygon polygon) {
       double width= p1.distance(p2);
       double x=0.0;
       double y=0.0;
       double h=width;
       double depth=polygon.getThickness();
       if(polygon.getReferencePoint().equals(PolygonReferencePoint.TOP)){
           y=-polygon.getThickness();
       }
               
       
       return new Rectangle2D.Double(x, y, h, depth);
       
   }
   
   // side: 2 left, 3 right, 4 rear, 5 front
   private Point3f[] getBoundingFaceFromSide(int side, Point3d[] bounds) {
       Point3f p1=null;
       Point3f p2=null;
       // Each case takes one line of the bounding box in the XY plane. Left and right fix x at
       // bounds[0].x or bounds[1].x and span y, front and rear fix y at bounds[0].y or bounds[1].y
       // and span x, and any other code leaves both points null.
       switch (side) {
          case 2:
               p1=new Point3f((float)bounds[0].x, (float)bounds[0].y, 0.0f);
               p2=new Point3f((float)bounds[0].x, (float)bounds[1].y, 0.0f);
              break;
          case 3:
               p1=new Point3f((float)bounds[1].x, (float)bounds[0].y, 0.0f);
               p2=new Point3f((float)bounds[1].x, (float)bounds[1].y, 0.0f);
              break;
          case 5:
               p1=new Point3f((float)bounds[0].x, (float)bounds[0].y, 0.0f);
               p2=new Point3f((float)bounds[1].x, (float)bounds[0].y, 0.0f);
              break;
          case 4:
       	   	p1=new Point3f((float)bounds[0].x, (float)bounds[1].y, 0.0f);
       	   	p2=new Point3f((float)bounds[1].x, (float)bounds[1].y, 0.0f);
       	   	break;
           default:
              break;
       }
       Point3f[] face=new Point3f[2];
       face[0]=p1;
       face[1]=p2;
       return face;
   }
   @Override
   public Point3f getStartPointForClusterRotation(ElevationClusterEntity thecluster) {
       // The rotation axis crosses the entity's X dimension at the geometric center's local y, for
       // example local (-2, 1, 0) for an X dimension of 4 and a center y of 1, then converted to
       // world space.
       Point3f center = polygonEntity.getNamedPointLocal("geometricCenterPoint");
       Point3f point = new Point3f(-polygonEntity.getXDimension()/2f, center.y, 0.0f);
       point=polygonEntity.convertPointToWorldSpace(point);
       return point;
   }
   @Override
   public Point3f getEndPointForClusterRotation(ElevationClusterEntity thecluster) {
       // Mirror of the start point at +X dimension/2, so the two points straddle local x = 0.
       Point3f center = polygonEntity.getNamedPointLocal("geometricCenterPoint");
       Point3f point = new Point3f(polygonEntity.getXDimension()/2f, center.y, 0.0f);
       point=polygonEntity.convertPointToWorldSpace(point);

       return point;
   }
   public void drawLeftElevationImageCAD(ElevationClusterEntity cluster,IceCadNodeContainer iceCadShape, IceCadBlock cadBlock) {
       // Each outline from collectPointsInViewFromPolygons becomes one polyline, with the same
       // view codes as the canvas methods.
       List<List<Point3f>> layerList = collectPointsInViewFromPolygons(2);
       
       for(List<Point3f> shape:layerList){
           drawCADLinesForShape(cluster, shape, iceCadShape, cadBlock);
       }
   }
   public void drawRightElevationImageCAD(ElevationClusterEntity cluster,IceCadNodeContainer iceCadShape, IceCadBlock cadBlock) {
       List<List<Point3f>> layerList = collectPointsInViewFromPolygons(3);
       
       for(List<Point3f> shape:layerList){
           drawCADLinesForShape(cluster, shape, iceCadShape, cadBlock);
       }
   }
   
   @SuppressWarnings("deprecation")
   public void drawFrontElevationImageCAD(ElevationClusterEntity cluster,IceCadNodeContainer iceCadShape, IceCadBlock cadBlock) {
       List<List<Point3f>> layerList = collectPointsInViewFromPolygons(5);

       for(List<Point3f> shape:layerList){
           drawCADLinesForShape(cluster, shape, iceCadShape, cadBlock);
       }
   }
   
   @SuppressWarnings("deprecation")
   public void drawRearElevationImageCAD(ElevationClusterEntity cluster,IceCadNodeContainer iceCadShape, IceCadBlock cadBlock) {
       List<List<Point3f>> layerList = collectPointsInViewFromPolygons(4);

       for(List<Point3f> shape:layerList){
           drawCADLinesForShape(cluster, shape, iceCadShape, cadBlock);
       }
   }
   
   private void drawCADLinesForShape(ElevationClusterEntity cluster,List<Point3f> shape, IceCadNodeContainer iceCadShape, IceCadBlock cadBlock) {
    // Computed once per shape and applied after the entity's world matrix, so the correction acts
    // on world coordinates; the loop overwrites the list's points, and the polyline receives the
    // final values.
    Matrix4f correction=ElevationClusterGroup.calculateCADElevationClusterCorrectionMatrix(this, cluster);
       for (Point3f p: shape) {
               polygonEntity.getEntWorldSpaceMatrix().transform(p);
               correction.transform(p);
       }
       if(shape.isEmpty()==false){
           new IceCadPolylineNode(iceCadShape, cadBlock, shape);
       }
  }

}
