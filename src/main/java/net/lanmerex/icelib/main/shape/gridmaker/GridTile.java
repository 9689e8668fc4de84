package net.lanmerex.icelib.main.shape.gridmaker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;

/**
 * used extensively by the grid maker class - the basic unit of a grid - has methods to play nice with shapes (not just full tiles)
 */
public class GridTile{

	//static properties - not static properties of all grid tiles but instead for all the icetiles that are rendered from a grid tile
	
	/** for the basic floor tiles how much the individual icetile objects are inset relative to the grid tiles (grid tile geometry - tile inset = ice tile geometry */
	public static float TILE_INSET = 0.25f;
	
	/** basic floor tile thickness WS - gives every floor tile a slight non 0 z thickness */
	public static float BASIC_FLOOR_TILE_THICKNESS = 1f;
	
	/** size of basic floor tile textures */
	public static float BASIC_FLOOR_TILE_TEXTURE_SIZE = 19f;
	
	/** z level in WS that all tops of tiles are set to */
	public static float BASIC_FLOOR_DEFAULT_TILE_TOP_EDGE_LEVEL = BASIC_FLOOR_TILE_THICKNESS * -0.5f;
	
	/** basic floor tile base_thickness WS - all tiles have a base so that we don't see dark vertices floating everywhere */
	public static float BASIC_FLOOR_TILE_BASE_THICKNESS = 0.25f;
	
	/** z level in WS of the top edge of the tile bases */
	public static float BASIC_FLOOT_TILE_BASE_TOP_EDGE_Z = BASIC_FLOOR_TILE_BASE_THICKNESS * -1;

	

	
	//member object attributes
	
	/** the centerpoint of the tile as placed in the grid - the tile origin is this center putting the tile at 0,0,0 in local */
	private Point3f tileCenter = null;
	
	/** the width of the tile */
	private float tileWidth = 0;
	
	/** the z rotation of the tile */
	private float rotationZWS = 0f;
	
	/** the shape of the tile is used when drawing tiling, otherwise the corners are used in shape drawing mostly */
	private ArrayList<Point3f> tileShape = null;
	
	/**
	 * Untrimmed square in tile-local space, centered on the origin; used for the world-space
	 * outline and the containment tests.
	 */
	private ArrayList<Point3f> corners = null;
	
	/** if we need to clip the tiles to use in a shape then we hold onto the various versions (one or more) split up into appropriate pieces here,
	 * keyed by the hash code of each piece's edge list */
	private HashMap<Integer, ArrayList<GridLine>> clippedShapes = null;
	
	/** is the tile clipped */
	private boolean clipped = false;
	
	/** the outer dim radius of a tile for cheap bounds checking */
	private float radius = 0;
	
	/** default constructor requires just a start point, tilewidth and rotation */
	public GridTile(Point3f center, float tileWidth, float zRot){

		//setup the rectangle grid tile in local space
		//tile is centered around the 0
		
		tileCenter = center;
		// The center point is kept by reference, so later changes to the caller's point move this
		// tile too.
		this.tileWidth = tileWidth;
		this.rotationZWS = zRot;
		
		// Corners go (-,-), (+,-), (+,+), (-,+). Width 10 gives (-5,-5), (5,-5), (5,5), (-5,5).
		corners = new ArrayList<Point3f>();
		corners.add(new Point3f( -tileWidth/2, -tileWidth/2, 0));
		corners.add(new Point3f( tileWidth/2, -tileWidth/2, 0));
		corners.add(new Point3f( tileWidth/2, tileWidth/2, 0));
		corners.add(new Point3f( -tileWidth/2, tileWidth/2, 0));
		
		// Same square inset by TILE_INSET on every side. Width 10 gives (-4.75,-4.75) to
		// (4.75,4.75). The width must exceed 2 * TILE_INSET (0.5) or the inset square turns inside
		// out.
		tileShape = new ArrayList<Point3f>();
		tileShape.add(new Point3f( -tileWidth/2 + TILE_INSET, -tileWidth/2 + TILE_INSET, 0));
		tileShape.add(new Point3f( tileWidth/2 - TILE_INSET, -tileWidth/2 + TILE_INSET, 0));
		tileShape.add(new Point3f( tileWidth/2 - TILE_INSET, tileWidth/2 - TILE_INSET, 0));
		tileShape.add(new Point3f( -tileWidth/2 + TILE_INSET, tileWidth/2 - TILE_INSET, 0));
		
		// This is the full diagonal of the untrimmed square (width 10 gives about 14.14);
		// validateShape uses it as the length limit for a single line.
		radius = (float)Math.sqrt(2 * (tileWidth * tileWidth));
	}
	
	//modifier methods

	/** clip the tiles using the supplied shape */
	public void clipTile(ArrayList<Point3f> shape){

		// Set even when no pieces survive, in which case clippedShapes stays null.
		this.clipped = true;
		ArrayList<GridLine> clippedTilePieces = new ArrayList<GridLine>();

		//turn our shape into glines
		ArrayList<GridLine> inputShapeEdges = GridMaker.convertPointListToEdges(shape);
		// Clipping works against the inset square, not the untrimmed corners.
		ArrayList<GridLine> boundEdges = GridMaker.convertPointListToEdges(getShapeCornersWS());
		
		ArrayList<GridLine> newEdges = new ArrayList<GridLine>();
		
		//start with whether the first shape point lies inside the tile
		boolean insideTile = MathUtilities.shapeContainsPoint(getShapeCornersWS(), shape.get(0));
		
		//for the input shape find any overlaps with the grid tile and trim what's left
		for(GridLine iline : inputShapeEdges){
			
			// Keyed by distance from the edge start, so crossings come out ordered along the edge.
			// Crossings at the same distance collapse into one entry.
			TreeMap<Float, Point3f> tileIntersects = new TreeMap<Float, Point3f>();
			
			for(GridLine boundLine : boundEdges){

				Point3f intersect = getGLineIntersect(iline, boundLine);
				
				if(intersect != null){
			
					// The edge is added once per crossing, so it may appear twice; the second pass
					// keys by distance too, so repeats give no extra split points.
					newEdges.add(iline);
					tileIntersects.put(intersect.distance(iline.getStartPoint()),intersect);
					insideTile = !insideTile;
				}
			}
			
			// An edge with no crossing is kept whole only when it lies inside the tile.
			if(tileIntersects.size() == 0 && insideTile){
					clippedTilePieces.add(new GridLine(iline.getStartPoint(),iline.getEndPoint()));
			}
			else if(tileIntersects.size() == 1){
						
				// The flag has already been flipped for this crossing, so false means the edge
				// started inside and left: keep the start-to-crossing part.
				if(! insideTile){
				
					clippedTilePieces.add(new GridLine(iline.getStartPoint(),tileIntersects.firstEntry().getValue()));
					
				} else {
					
					clippedTilePieces.add(new GridLine(tileIntersects.firstEntry().getValue(),iline.getEndPoint()));
				}
			} else if(tileIntersects.size() == 2){
				
				// Two crossings: keep only the span between them. Edges with three or more
				// crossings add no piece.
				clippedTilePieces.add(new GridLine(tileIntersects.firstEntry().getValue(),tileIntersects.lastEntry().getValue()));
				
			} 
		}
		
		//for the bound edges find corner pieces that contain points from the shape
		for(GridLine boundLine : boundEdges){
			
			//find away how to break up the bounding edges by intersect points
			//order the split points
			TreeMap<Float, Point3f> orderedIntersects = new TreeMap<Float, Point3f>();
			
			for(GridLine inputLine : newEdges){
				
				Point3f intersect = getGLineIntersect(inputLine, boundLine);
				
				if(intersect != null){
					
					// Split points are ordered by distance from this bound edge's start so the
					// pieces below come out in sequence.
					orderedIntersects.put(boundLine.getStartPoint().distance(intersect),intersect);
					
				}
			}
			
			Point3f prevPoint = boundLine.getStartPoint();
			
			for(Point3f intPoint : orderedIntersects.values()){
				
				GridLine newLine = new GridLine(prevPoint,intPoint);
				
				// Pieces of 1/50 or shorter are skipped; this matches the tolerance used in
				// getGLineIntersect.
				if(newLine.getLength() > 1.0f/50f){
					boolean insideShape = MathUtilities.shapeContainsPoint(shape, newLine.getMidPoint());
					if(insideShape){
						clippedTilePieces.add(newLine);
					}
				}
				
				prevPoint = intPoint;
				
			}
			
			// The last piece, from the final split point to the end of the bound edge; with no
			// crossings this is the whole edge.
			GridLine newLine = new GridLine(prevPoint,boundLine.getEndPoint());
			
			if(newLine.getLength() > 1.0f/50f){
				boolean insideShape = MathUtilities.shapeContainsPoint(shape, newLine.getMidPoint());
				
				if(insideShape){
					clippedTilePieces.add(newLine);
				}
			}
		}
		
		if(clippedTilePieces.size() > 0){
			// validateShape needs a non-empty list and consumes it.
			clippedShapes = validateShape(clippedTilePieces);
		}
	}
	
	//query methods
	
	/** get the tile shape */
	public ArrayList<Point3f> getTileShape(){
		// The internal list in local space, unrotated and untranslated.
		return tileShape;
	}
	
	/** get whether the tile edges intersect a given shape */
	public boolean intersectsShape(ArrayList<Point3f> shape){
	
		ArrayList<GridLine> shapeLines = GridMaker.convertPointListToEdges(shape);
		// Tests the untrimmed corners. A tile lying wholly inside the shape has no crossings and
		// returns false.
		ArrayList<GridLine> tileEdges = GridMaker.convertPointListToEdges(getCornersWS());
		
		for(GridLine tileEdge : tileEdges){
			
			for(GridLine shapeLine : shapeLines){
				
				Point3f intersect = GridTile.getGLineIntersect(tileEdge, shapeLine);
				if(intersect != null)
					return true;
			}
		}
		
		return false;
	}
	
	
	/** utility method provided for use to find out if a tile is at least partially inside a shape - true if any tile corner lies in the shape */
	public boolean isContainedInShape(ArrayList<Point3f> shape){

		// Corner based: a shape lying wholly inside the tile returns false.
		for(Point3f p3d : getCornersWS()){
			if(MathUtilities.shapeContainsPoint(shape, p3d)) return true;
		}
		
		return false;
	}
	
	/** returns whether or not the tile cane ven partially fit inside a bound (inside is target - outside is ignored) */
	public boolean isContainedInBB(Point3f []bound){

		for(Point3f pt : getCornersWS()){
			// bound must hold at least two points: bound[0] and bound[1].
			if(MathUtilities.rectangleContains(bound[0], bound[1], pt)) return true;
	
		}
		
		return false;
	}
	
		/** get whether a tile used in a solve (is there an intersects rectangle */
	public boolean useForSolve(Point3f []bound){
		
		
		//make shapes marry them and then test for being empty
		Point3f boundCorner1 = bound[0];
		// bound[0] and bound[1] are opposite corners of an axis-aligned rectangle; z is ignored.
		Point3f boundCorner2 = new Point3f(bound[1].x, bound[0].y,0.0f);
		Point3f boundCorner3 = bound[1];
		Point3f boundCorner4 = new Point3f(bound[0].x, bound[1].y,0.0f);
		
		Path2D.Double boundPolygon = new Path2D.Double();
		boundPolygon.moveTo(boundCorner1.x, boundCorner1.y);
		boundPolygon.lineTo(boundCorner2.x, boundCorner2.y);
		boundPolygon.lineTo(boundCorner3.x, boundCorner3.y);
		boundPolygon.lineTo(boundCorner4.x, boundCorner4.y);
		boundPolygon.lineTo(boundCorner1.x, boundCorner1.y);
		
		// Axis-aligned untrimmed square; the rotation is applied below with the transform.
		Point3f tileCorner1 = new Point3f(this.tileCenter.x - this.tileWidth/2f,this.tileCenter.y - this.tileWidth/2f,0);
		Point3f tileCorner2 = new Point3f(this.tileCenter.x + this.tileWidth/2f,this.tileCenter.y - this.tileWidth/2f,0);
		Point3f tileCorner3 = new Point3f(this.tileCenter.x + this.tileWidth/2f,this.tileCenter.y + this.tileWidth/2f,0);
		Point3f tileCorner4 = new Point3f(this.tileCenter.x - this.tileWidth/2f,this.tileCenter.y + this.tileWidth/2f,0);
		
		Path2D.Double tilePolygon = new Path2D.Double();
		tilePolygon.moveTo(tileCorner1.x, tileCorner1.y);
		tilePolygon.lineTo(tileCorner2.x, tileCorner2.y);
		tilePolygon.lineTo(tileCorner3.x, tileCorner3.y);
		tilePolygon.lineTo(tileCorner4.x, tileCorner4.y);
		tilePolygon.lineTo(tileCorner1.x, tileCorner1.y);
		
		Area boundArea = new Area(boundPolygon);
		Area tileArea = new Area(tilePolygon);
		
		//rotate the tile about its center, then intersect
		float centerX = -this.getCenterWS().x;
		float centerY = -this.getCenterWS().y;
		
		// AffineTransform applies the last call first: move the center to the origin, rotate, then
		// move back.
		AffineTransform translateMatrix = new AffineTransform();
		translateMatrix.translate(-centerX, -centerY);
		translateMatrix.rotate(this.rotationZWS);
		translateMatrix.translate(centerX, centerY);
		
		// Finds overlap even when no tile corner falls inside the rectangle, which isContainedInBB
		// would miss.
		boundArea.intersect(tileArea.createTransformedArea(translateMatrix));
		
		return(! boundArea.isEmpty());
		
	}
	
	/** get the world matrix for the gridtile */
	public Matrix4f getTileWSMatrix(){
	
		Matrix4f concatTransform = new Matrix4f();
		concatTransform.setIdentity();
		
		Matrix4f tmpTransform = new Matrix4f();
		tmpTransform.setIdentity();
		tmpTransform.setTranslation(new Vector3f(tileCenter));
		
		Matrix4f rotTransform = new Matrix4f();
		rotTransform.setIdentity();
		rotTransform.rotZ(rotationZWS);
		
		// The result is T * R, so points are rotated about the local origin and then moved to the
		// tile center.
		concatTransform.mul(tmpTransform);
		concatTransform.mul(rotTransform);
			
		return concatTransform;
	}
	
	/** returns the cornerpoints of the GridTile in WS - the method to get the tile points for absolute placement in WS */
	public ArrayList<Point3f> getCornersWS(){
		
		ArrayList<Point3f> wsCorners = new ArrayList<Point3f>();
		
		for(Point3f corner : corners){
			
			Point3f ptWS = new Point3f(corner);
			
			// The matrix is rebuilt for every corner.
			this.getTileWSMatrix().transform(ptWS);
			
			wsCorners.add(ptWS);
		}

		return wsCorners;
	}

	/** returns the cornerpoints of the GridTile in WS - the method to get the tile points for absolute placement in WS 
	 *  uses the shape corners - TODO fix the real corners to be the shape corners
	 */
	public ArrayList<Point3f> getShapeCornersWS(){
		
		ArrayList<Point3f> wsCorners = new ArrayList<Point3f>();
		
		// Same as getCornersWS, but it uses the inset square.
		for(Point3f corner : tileShape){
			
			Point3f ptWS = new Point3f(corner);
			
			this.getTileWSMatrix().transform(ptWS);
			
			wsCorners.add(ptWS);
		}

		return wsCorners;
	}
	
	/** return the centerpoint of the tile WS */
	public Point3f getCenterWS(){
		// Returns the stored reference; it is not a copy.
		return tileCenter;
	}

	
	
	// Paintable methods
	
	public void paint(Graphics2D gfx, Transform3D vTr3d, Ice2DPaintableNode cNode){
	
		//draw the tile outline
		ArrayList<Point3f> tileCorners = this.getCornersWS();
		
		Point3f lastCorner = tileCorners.get(0);
		
		Point3f lastPoint = null;
		
		// Draws the segments 0-1, 1-2 and 2-3 only.
		for(int i = 1; i < tileCorners.size(); ++i){
			
			//render the line from the prev point to this one WS
			Point3f corner = tileCorners.get(i);
			
			Point3f tmpCPt = new Point3f(lastCorner);
			Point3f tmpNPt = new Point3f(corner);
			
			vTr3d.transform(tmpCPt);
			vTr3d.transform(tmpNPt);
			
			gfx.drawLine((int)tmpCPt.x,(int)tmpCPt.y, (int)tmpNPt.x, (int)tmpNPt.y);
			
			lastCorner = corner;
			
		}
		
		if(clippedShapes != null){
			
			Iterator<ArrayList<GridLine>> clips = clippedShapes.values().iterator();
			
			while(clips.hasNext()){
		
				ArrayList<GridLine> clippedTileRepresentation = clips.next();
				
				Color c = gfx.getColor();
				gfx.setColor(Color.GREEN);
				// The fill polygon uses each line's start point in list order, so it relies on the
				// lines being chained end to start.
				int[] xArray = new int[clippedTileRepresentation.size()];
				int[] yArray = new int[clippedTileRepresentation.size()];
				int i = 0;
				
				for(GridLine gline : clippedTileRepresentation){
					Point3f startPt = new Point3f(gline.getStartPoint());
					Point3f endPt = new Point3f(gline.getEndPoint());
		
		
					vTr3d.transform(startPt);
					vTr3d.transform(endPt);
					gfx.drawLine((int)startPt.x,(int)startPt.y, (int)endPt.x, (int)endPt.y);
					
					xArray[i] = (int)startPt.x;
					yArray[i] = (int)startPt.y;
					
					++i;
					
					gfx.fillOval((int)startPt.x - 3,(int)startPt.y - 3, 6, 6);
					gfx.fillOval((int)endPt.x - 3,(int)endPt.y - 3, 6, 6);
				}
				
				gfx.fillPolygon(xArray, yArray, clippedTileRepresentation.size());
				
			// The color is restored after each clipped piece.
			gfx.setColor(c);
			}
		}
		
		
	}
	
	
	public static Point3f getGLineIntersect(GridLine line1, GridLine line2){
		
		// Lines are treated as bounded segments with a 1/50 tolerance.
		Point3f intersect = MathUtilities.getIntersectionPoint(line1.getStartPoint(), line1.getEndPoint(), line2.getStartPoint(), line2.getEndPoint(), false, (1.0f/50f));
		
		return intersect;
	}
	
	/** groups the loose lines into connected shapes, dropping very short lines and shapes with lines longer than the tile */
	public HashMap<Integer, ArrayList<GridLine>> validateShape(ArrayList<GridLine> sloppyLines){
		
		int iterations = 0;
		
		HashMap<Integer, ArrayList<GridLine>> cleanedShapes = new HashMap<Integer, ArrayList<GridLine>>();
		
		ArrayList<GridLine> currShape = new ArrayList<GridLine>();
		
		// Throws IndexOutOfBoundsException on an empty list. The input list is consumed.
		GridLine currLine = sloppyLines.remove(0);
		currShape.add(currLine);
		
		while(sloppyLines.size() > 0){
			
			iterations++;
			
			Point3f currPoint = currShape.get(currShape.size() - 1).getEndPoint();
			
			int prevListSize = sloppyLines.size();
			
			//iterate over the remaining lines - try finding a connection to remove - remove invalid (too small) lines
			for(int i = sloppyLines.size() - 1; i >= 0; i--){
				
				currLine = sloppyLines.get(i);
				
				if(currLine.getLength() < (1.0f/50f)){
					
					System.err.println(" Validate Shape removing Gline due to small length: " + currLine);
					sloppyLines.remove(i);
					continue;
				}
				
				if(MathUtilities.isSamePoint(currPoint, currLine.getStartPoint(),0.001f)){
				
					GridLine removed = sloppyLines.remove(i);
					currShape.add(removed);
					
				} else if(MathUtilities.isSamePoint(currPoint, currLine.getEndPoint(),0.001f)) {
					
					GridLine removed = sloppyLines.remove(i);
					// Flipped so the chain always runs end to start.
					removed.flip();
					currShape.add(removed);
				}
			}
			
			boolean valid = true;
			//sanity check for lines longer than the tile
			for(GridLine line : currShape){
				
				// The limit is the tile diagonal plus 0.2. Width 10 gives about 14.34.
				if (line.getLength() > (radius + 0.2f)){
					System.err.println(" Validate Shape, Line too long: " + line);
					valid = false;
				}
				
			}
			
			// The key is the list's identity hash code, which stays the same as the list grows.
			if(valid)
				cleanedShapes.put(System.identityHashCode(currShape),currShape);
			
			//if list size hasn't changed nothing connects to the current shape, so start a new one from the next line
			if(prevListSize == sloppyLines.size()){
				currShape = new ArrayList<GridLine>();
				currShape.add(sloppyLines.remove(0));
			}
			
			//guard against endless looping
			if(iterations > 1000){
				break;
			}
		}
		
		return cleanedShapes;		
	}
	
	/** sorts the edges of each clipped shape into counter-clockwise winding */
	public void sortEdges(){
		
		if(clippedShapes != null){
			
			Set<Integer> cShapeKeys = clippedShapes.keySet();
			for(Integer shapeKey : cShapeKeys){
			
				ArrayList<GridLine> cShape = clippedShapes.get(shapeKey);
				System.err.println("Clip shape num of edges:" + cShape.size());
				// Reorders each list in place; the map keys stay as they were.
				GridMaker.sortGridLinesWindingCCW(cShape);
			}
		}
	}
	
	/** getter method for the tiles clipped shapes */
	public HashMap getClippedShapes(){
		// Null if the tile was never clipped or clipping produced no pieces.
		return clippedShapes;
	}
	
	/** toString Method for debugging initially */
	public String toString(){
		return "GridTile Center: " + tileCenter;
	}

	/** is this tile clipped */
	public boolean isClipped(){
		return clipped;
	}
	

	/** utility method for use in outputing the 3d geom version of the grid tile, one piece per clipped shape if clipped
	 *  this returns the top shape and its extruded sides (except in demo mode) and the bottom shape */
	public ArrayList<Point3f> getTileGeometry3D(float radius){
	
		// The radius parameter shadows the field and is passed only to extrudeShape.
		ArrayList<Point3f> tileGeometry3D = new ArrayList<Point3f>();
		
		if(this.isClipped()){
			
			
			// A clipped tile with no surviving pieces contributes no geometry.
			HashMap cShapes = this.getClippedShapes();
				
			if(cShapes != null){
				
				Iterator<ArrayList<GridLine>> clips = cShapes.values().iterator();
				
				while(clips.hasNext()){
			
					ArrayList<GridLine> clippedTileRepresentation = clips.next();
					
					ArrayList<Point3f> tileShape = GridMaker.convertShapeEdgesToPoints(clippedTileRepresentation);
					
					// In demo mode only the bottom face is produced.
					if(! IceApp.demosAndShows){
						// add the outer top shape
						tileGeometry3D.addAll(Utility3D.triangulateCoords(tileShape));
						// add the shapes extrude
						tileGeometry3D.addAll(Utility3D.extrudeShape(tileShape, radius));
					}
					
					// add the bottom shape
					tileGeometry3D.addAll(Utility3D.triangulateCoords(getReversedOffsetShape(tileShape,-BASIC_FLOOR_TILE_THICKNESS)));

				}
			}
		} else {
			
			// An unclipped tile uses the inset square in world space.
			ArrayList<Point3f> tileShape = this.getShapeCornersWS();
			
			if(! IceApp.demosAndShows){
				// add the outer top shape
				tileGeometry3D.addAll(Utility3D.triangulateCoords(tileShape));
				// add the shapes extrude
				tileGeometry3D.addAll(Utility3D.extrudeShape(this.getShapeCornersWS(), radius));
			}
			
			// add the bottom shape
			tileGeometry3D.addAll(Utility3D.triangulateCoords(getReversedOffsetShape(tileShape,-BASIC_FLOOR_TILE_THICKNESS)));

		}
		
		return tileGeometry3D;
	}
	
	
	/** creates a reversed shape offset in z by the amount needed - useful for the bottoms */
	public static ArrayList<Point3f> getReversedOffsetShape(ArrayList<Point3f> shape, float zOffset){
		
		ArrayList<Point3f> returnShape = new ArrayList<Point3f>();
		
		// Reversing the point order flips the winding so the bottom faces the other way. A, B, C
		// at z=0 with offset -1 gives C, B, A at z=-1.
		for(int i = shape.size() - 1; i >= 0; --i)
			returnShape.add(new Point3f(shape.get(i).x,shape.get(i).y,shape.get(i).z + zOffset));
		
		return returnShape;
	}

	/** getter method for the tile width */
	public float getTileWidth() {
		return tileWidth;
	}
	
}
