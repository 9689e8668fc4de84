package net.lanmerex.icelib.main.shape.gridmaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

/**
 * Builds grid lines and grid tiles over a polygon shape, using a grid origin, rotation and size.
 */
public class GridMaker
{
	private final static Logger logger 			= Logger.getLogger(GridMaker.class);
	
	private Vector3f gridOrigin = null;
	private float gridRotation = 0;
	private ArrayList<Point3f> shape = null;
	private ArrayList<GridLine> finalSegments = null;
	private ArrayList<GridTile> finalTiles = null;
	
	private float width;
	private float height;
	
	public static float EXTENSION_FACTOR = 10000000.0f;
	public static float MIN_GRID_SIZE = 0.001f;
	
	private boolean calcGridLines = false;
	private boolean calcGridTiles = false;
	
	/**
	 * The origin is kept only if it lies inside the shape, otherwise it is moved in by whole grid
	 * steps. Cells are square and the grid is built right away.
	 */
	public GridMaker (ArrayList<Point3f> shape, float rotation, Point3f origin, float gridSize, boolean calcGridLines, boolean calcGridTiles)
	{
		if (MathUtilities.shapeContainsPoint(shape, origin))
		{
			this.gridOrigin = new Vector3f(origin.x, origin.y, origin.z);
		}
		else
		{
			Point3f gOrigin = calculateGridOrigin(shape, rotation, origin, gridSize);
			this.gridOrigin = new Vector3f(gOrigin.x, gOrigin.y, gOrigin.z);
		}
		gridRotation = rotation;
		this.shape = shape;
		width = gridSize;
		height = width;
		this.calcGridLines = calcGridLines;
		this.calcGridTiles = calcGridTiles;
		createGrid();
	}

	/**
	 * Moves o toward the shape's bounding box by whole steps so the grid keeps its phase. Example:
	 * minX 3, o.x 0, step 2 gives ceil(1.5) = 2 steps, so x becomes 4.
	 */
	private Point3f calculateGridOrigin(ArrayList<Point3f> shape, float rot, Point3f o, float gridSize)
	{
		Point3f retPt = new Point3f();

		float minX = MathUtilities.getLowestXFromPoints(shape);
		float maxX = MathUtilities.getHighestXFromPoints(shape);
		float minY = MathUtilities.getLowestYFromPoints(shape);
		float maxY = MathUtilities.getHighestYFromPoints(shape);
		float cellSize = gridSize;


		// adjust the grid size for rotation if there is one
		if (rot != 0)
		{
			// rot is in radians; a rot of PI/3 halves the step. At or past PI/2 the cosine is zero
			// or negative, so the clamp takes over.
			gridSize = (float) (gridSize * Math.cos(rot));
			// We don't want the grid size to get too small so let's limit the shrinkage
			if (gridSize < MIN_GRID_SIZE)
			{
				gridSize = MIN_GRID_SIZE;
			}
		}
		
		float stepSize = gridSize;
		
		
		if ( o.x < minX)
		{
			int steps = (int) Math.ceil((minX - o.x)/stepSize);
			retPt.x = o.x + (stepSize * steps);
		}
		else if ( o.x > maxX)
		{
			int steps = (int) Math.ceil((o.x - maxX)/stepSize);
			retPt.x = o.x - (stepSize * steps);
		}
		else
		{
			retPt.x = o.x;
		}
		
		if ( o.y < minY)
		{
			int steps = (int) Math.ceil((minY - o.y)/stepSize);
			retPt.y = o.y + (stepSize * steps);
		}
		else if ( o.y > maxY)
		{
			int steps = (int) Math.ceil((o.y - maxY)/stepSize);
			retPt.y = o.y - (stepSize * steps);
		}
		else
		{
			retPt.y = o.y;
		}
		
		if (!MathUtilities.shapeContainsPoint(shape, retPt))
		{
			// originally calculated point is not inside the shape so we need to check all points on a grid
			// shift the point within one grid spacing and again check for a point in the shape
			int xSteps = (int) Math.ceil((maxX-minX)/stepSize);
			int ySteps = (int) Math.ceil((maxY-minY)/stepSize);
			
			// Fallback scan: x from the grid step at or below minX plus one step, then y tried at its
			// current value and at the same kind of steps from minY, x kept. If nothing is inside,
			// the last scanned point is returned.
			for (int x = 1; x < xSteps; x++)
			{		
				retPt.x = o.x + stepSize * ((float) Math.floor((minX - o.x) / stepSize) + x);
				
				if (MathUtilities.shapeContainsPoint(shape, retPt))
				{
					break;
				}
			}
			
			for (int y = 1; y < ySteps; y++)
			{		
				if (MathUtilities.shapeContainsPoint(shape, retPt))
				{
					break;
				}
				retPt.y = o.y + stepSize * ((float) Math.floor((minY - o.y) / stepSize) + y);
			}
		}
		
		if (rot != 0)
		{
			// a rotated grid's points are not reached by world-axis steps, so snap to the nearest one
			// that lies inside the shape
			int maxRing = (int) Math.ceil(Math.hypot(maxX - minX, maxY - minY) / cellSize) + 1;
			retPt = snapToGrid(shape, retPt, o, rot, cellSize, maxRing);
		}
		
		return retPt;
	}

	/**
	 * Searches the grid points in rings around the one nearest to p and returns the first inside
	 * the shape, or the nearest one if none within maxRing rings is inside.
	 */
	private static Point3f snapToGrid(ArrayList<Point3f> shape, Point3f p, Point3f o, float rot, float size, int maxRing)
	{
		double c = Math.cos(rot);
		double s = Math.sin(rot);
		double dx = (double) p.x - o.x;
		double dy = (double) p.y - o.y;
		double u0 = Math.rint((dx * c + dy * s) / size);
		double v0 = Math.rint((dy * c - dx * s) / size);
		for (int r = 0; r <= maxRing; r++)
		{
			for (int i = -r; i <= r; i++)
			{
				for (int j = -r; j <= r; j++)
				{
					if (Math.max(Math.abs(i), Math.abs(j)) != r)
						continue;
					double u = (u0 + i) * size;
					double v = (v0 + j) * size;
					Point3f q = new Point3f((float) (o.x + u * c - v * s), (float) (o.y + u * s + v * c), p.z);
					if (MathUtilities.shapeContainsPoint(shape, q))
						return q;
				}
			}
		}
		double u = u0 * size;
		double v = v0 * size;
		return new Point3f((float) (o.x + u * c - v * s), (float) (o.y + u * s + v * c), p.z);
	}
	private void createGrid()
	{
		ArrayList<GridLine> floorEdges = getFloorEdges();
		long startTime = System.currentTimeMillis();
		if (floorEdges != null)
		{
			if (calcGridLines)
			{
				ArrayList<GridLine> boundingGrid = createBoundingGrid(floorEdges);
				ArrayList<GridLine> sortedShapeEdges = sortEdgesWindingCCW(shape);
				finalSegments = calculateFinalSegments(boundingGrid, sortedShapeEdges);
			}
			
			if (calcGridTiles)
			{
				calculateFinalTiles();
			}
		}
		long endTime = System.currentTimeMillis();
	}
	
	/**
	 * Walks lines parallel to the grid axes outward from the origin in both directions, keeping
	 * each while it still crosses a floor edge; the first miss ends that direction.
	 */
	private ArrayList<GridLine> createBoundingGrid(ArrayList<GridLine> floorEdges)
	{
		
		ArrayList<GridLine> gridLines = new ArrayList<GridLine>();

		Matrix4f gMatrix = getGridMatrix();
		Point3f pt1 = new Point3f(0, 0, 0);
		Point3f pt2 = new Point3f(width, 0, 0);
		gMatrix.transform(pt1);
		gMatrix.transform(pt2);
		GridLine gLine = new GridLine(pt1, pt2);
		float offset = 0;
		
		// The offset-0 line is added by the next loop only, so it appears once in the list.
		while (gridLineIntersectsAnyEdge(gLine, floorEdges))
		{
			offset += height;
			pt1 = new Point3f(0, offset, 0);
			pt2 = new Point3f(width, offset, 0);
			gMatrix.transform(pt1);
			gMatrix.transform(pt2);
			gLine = new GridLine(pt1, pt2);
			gridLines.add(gLine);
		}
		
		pt1 = new Point3f(0, 0, 0);
		pt2 = new Point3f(width, 0, 0);
		gMatrix.transform(pt1);
		gMatrix.transform(pt2);
		gLine = new GridLine(pt1, pt2);
		offset = 0;
		while (gridLineIntersectsAnyEdge(gLine, floorEdges))
		{
			gridLines.add(gLine);

			offset -= height;
			pt1 = new Point3f(0, offset, 0);
			pt2 = new Point3f(width, offset, 0);
			gMatrix.transform(pt1);
			gMatrix.transform(pt2);
			gLine = new GridLine(pt1, pt2);
		}

		pt1 = new Point3f(0, 0, 0);
		pt2 = new Point3f(0, height, 0);
		gMatrix.transform(pt1);
		gMatrix.transform(pt2);
		gLine = new GridLine(pt1, pt2);
		offset = 0;
		while (gridLineIntersectsAnyEdge(gLine, floorEdges))
		{
			offset += width;
			pt1 = new Point3f(offset, 0, 0);
			pt2 = new Point3f(offset, height, 0);
			gMatrix.transform(pt1);
			gMatrix.transform(pt2);
			gLine = new GridLine(pt1, pt2);
			gridLines.add(gLine);
		}

		pt1 = new Point3f(0, 0, 0);
		pt2 = new Point3f(0, height, 0);
		gMatrix.transform(pt1);
		gMatrix.transform(pt2);
		gLine = new GridLine(pt1, pt2);
		offset = 0;
		while (gridLineIntersectsAnyEdge(gLine, floorEdges))
		{
			gridLines.add(gLine);

			offset -= width;
			pt1 = new Point3f(offset, 0, 0);
			pt2 = new Point3f(offset, height, 0);
			gMatrix.transform(pt1);
			gMatrix.transform(pt2);
			gLine = new GridLine(pt1, pt2);
		}

		return gridLines;
	}

	// This function checks to see if a manufacturable grid line intersects any edges in the room's floor shape
	// It also alters the grid line to be the size required to check for intersections with every edge
	// That's why it's here instead of inline in the while loops, so we don't repeat ourselves
	private boolean gridLineIntersectsAnyEdge(GridLine gridLine, ArrayList<GridLine> floorEdges)
	{
		boolean retVal = false;
		
		float gridLength = gridLine.getLength();
		Vector3f vec = new Vector3f(
									(gridLine.getEndPoint().x - gridLine.getStartPoint().x) / gridLength, 
		                            (gridLine.getEndPoint().y - gridLine.getStartPoint().y) / gridLength,
		                            (gridLine.getEndPoint().z - gridLine.getStartPoint().z) / gridLength);
		
		// Stretches the line each way so a one-cell segment acts as an unbounded line; gridLine
		// changes only on a hit, and then runs reversed. A zero-length line gives a NaN direction.
		Point3f newStart = new Point3f(vec.x * EXTENSION_FACTOR, vec.y * EXTENSION_FACTOR, vec.z * EXTENSION_FACTOR);
		Point3f newEnd = new Point3f(vec.x * (-EXTENSION_FACTOR), vec.y * (-EXTENSION_FACTOR), vec.z * (-EXTENSION_FACTOR));
		
		newStart.add(gridLine.getStartPoint());
		newEnd.add(gridLine.getEndPoint());
		
		for (GridLine e : floorEdges)
		{
			
			Point3f is = MathUtilities.getIntersectionPoint(newStart, newEnd, e.getStartPoint(), e.getEndPoint(), false);
			if (is != null)
			{
				retVal = true;
				gridLine.setStartPoint(newStart);
				gridLine.setEndPoint(newEnd);
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * helper method that takes a shape and returns its edge list in CCW winding order
	 * @param shape
	 * @return
	 */
	public static ArrayList<GridLine> sortEdgesWindingCCW(ArrayList<Point3f> shape)
	{
		// Builds new edge points with z flattened to 0, closing edge included, so the input points
		// are not mutated.
		ArrayList<GridLine> floorEdges = null;
		if ( shape != null )
		{
			floorEdges = new ArrayList<GridLine>();
			
			for (int i = 1; i < shape.size(); i++)
			{
				floorEdges.add(new GridLine(new Point3f(shape.get(i-1).x, shape.get(i-1).y, 0), new Point3f(shape.get(i).x, shape.get(i).y, 0)));
			}
			floorEdges.add(new GridLine(new Point3f(shape.get(shape.size()-1).x, shape.get(shape.size()-1).y, 0), new Point3f(shape.get(0).x, shape.get(0).y, 0)));
		}
		
		return sortGridLinesWindingCCW(floorEdges);
	}
	
	/**
	 * take a shape's edges and return them in CCW winding order
	 * @param shape
	 * @return
	 */
	public static ArrayList<GridLine> sortGridLinesWindingCCW(ArrayList<GridLine> shape)
	{
		//first do the sorting
		float leftTurns = 0;
		float rightTurns = 0;
		// Sums signed turns between consecutive edges, using the smallest of three wrapped
		// differences; the last-to-first turn is not counted. Example: 350 then 10 degrees gives
		// i0 = 20, a left turn. More right than left means CW, so the list is reversed and each
		// edge flipped in place; equal totals keep the order.
		for (int i = 1; i < shape.size(); i++)
		{
			float a1 = shape.get(i-1).getZAngle();
			float a2 = shape.get(i).getZAngle();
			float angleDiffDecreasing = 0;
			
			float dec = a2 - a1;
			float i0 = a2 + 360 - a1;
			float i1 = a2 - (a1 + 360);
			float adD = Math.abs(dec);
			float a0 = Math.abs(i0);
			float a1a = Math.abs(i1);
			
			if (adD < a0)
			{
				if (adD < a1a)
					angleDiffDecreasing = dec;
				else
					angleDiffDecreasing = i1;
			}
			else
			{
				if (a0 < a1a)
					angleDiffDecreasing = i0;
			}
			if (angleDiffDecreasing < 0)
			{
				rightTurns = rightTurns - angleDiffDecreasing;
			}
			else
			{
				leftTurns = leftTurns + angleDiffDecreasing;
			}
		}
		if (leftTurns < rightTurns)
		{
			// this is CW so changes are needed
			ArrayList<GridLine> reorderedFloor = new ArrayList<GridLine>();
			for (int i = (shape.size() - 1); i >= 0; i--)
			{
				GridLine floorEdge = shape.get(i);
				floorEdge.flip();
				reorderedFloor.add(floorEdge);
			}
			return reorderedFloor;
		}
		else
		{
			return shape;
		}
	}
	
	/**
	 * Intersections are ordered by distance from each grid line's start and paired 0-1, 2-3 and so
	 * on as inside spans; hits at 2, 5, 7, 9 give segments 2-5 and 7-9.
	 */
	private ArrayList<GridLine> calculateFinalSegments(ArrayList<GridLine> gridLines, ArrayList<GridLine> floorEdges)
	{
		ArrayList<GridLine> retList = new ArrayList<GridLine>();

		for (int j = 0; j < gridLines.size(); j++)
		{
			GridLine gLine = gridLines.get(j);
			
			TreeMap<Double, IntersectInfo> intersectMap = new TreeMap<Double, IntersectInfo>();

			for (int i = 0; i < floorEdges.size(); i++)
			{
				GridLine e = floorEdges.get(i);
				
				Point3f is = MathUtilities.getIntersectionPoint(gLine.getStartPoint(), gLine.getEndPoint(), e.getStartPoint(), e.getEndPoint(), false);
				if (is != null)
				{
					double d = new Point3d(gLine.getStartPoint()).distance(new Point3d(is));
					Double distance = new Double(d);
					// Equal distances, as where the line passes through a vertex joining two
					// edges, overwrite one another, so that vertex counts once.
					intersectMap.put(distance, new IntersectInfo(is, e));
				}
			}

			ArrayList<IntersectInfo> intersectList = new ArrayList<IntersectInfo>();
			
			Set<Double> s = intersectMap.keySet();

			for (Double dKey : s)
			{
				IntersectInfo i = intersectMap.get(dKey);
				intersectList.add(i);
			}

			for (int i = 1; i < intersectList.size(); i++)
			{
				Point3f p2 = intersectList.get(i).getIntersect();
				Point3f p1 = intersectList.get(i - 1).getIntersect();
				if ((i % 2) != 0)
				{
					Point3f startPoint = new Point3f(p1);
					Point3f endPoint = new Point3f(p2);
					GridLine newGL = new GridLine(startPoint, endPoint);
					// and add the line to the final real segment list
					retList.add(newGL);
				}
			}
		}
		
		return retList;
	}

	/**
	 * Result is translate times rotate: points rotate about the local origin (radians) and then
	 * move to gridOrigin.
	 */
	private Matrix4f getGridMatrix()
	{
		Matrix4f xM = new Matrix4f();
		xM.setIdentity();
	
		Matrix4f translateMatrix = new Matrix4f();
		translateMatrix.setIdentity();
		translateMatrix.setTranslation(gridOrigin);

		Matrix4f rotateMatrix = new Matrix4f();
		rotateMatrix.setIdentity();
		rotateMatrix.rotZ(gridRotation);
		
		xM.mul(translateMatrix);
		xM.mul(rotateMatrix);
		
		return xM;
	}
	
	/**
	 * @return the finalSegments
	 */
	public ArrayList<GridLine> getFinalSegments()
	{
		return finalSegments;
	}

	/**
	 * Edges share the shape's point objects and keep their z; needs at least one point.
	 */
	public ArrayList<GridLine> getFloorEdges()
	{
		ArrayList<GridLine> floor = new ArrayList<GridLine>();
		
		Point3f pt1 = shape.get(0);
		Point3f pt2 = null;
		
		for (int i = 1; i < shape.size(); i++)
		{
			pt2 = shape.get(i);
			floor.add(new GridLine(pt1, pt2));
			pt1 = pt2;
		}
		floor.add(new GridLine(shape.get(shape.size()-1), shape.get(0)));
		return floor;
	}

	public void calculateFinalTiles()
	{
		// All four quadrants start from the same half-cell point, so their first row and column
		// repeat; the map below keeps one tile per world-space center, compared by exact
		// coordinate values.
		Point3f pt = new Point3f(width/2, height/2, 0);
		
		finalTiles = new ArrayList<GridTile>();
		finalTiles.addAll(calculateTilesForQuadrant(pt, width, height));
		finalTiles.addAll(calculateTilesForQuadrant(pt, width, -height));
		finalTiles.addAll(calculateTilesForQuadrant(pt, -width, height));
		finalTiles.addAll(calculateTilesForQuadrant(pt, -width, -height));
	
		// Sort this list of tiles by their world space centers
		// so that duplicates can be removed
		HashMap<Point3f,GridTile> hashtiles = new HashMap<Point3f,GridTile>();
		for(GridTile tile : finalTiles)
		{
			GridTile h = hashtiles.put(tile.getCenterWS(), tile);
		}
		// repopulate our finaltiles array from this non duplicate array
		finalTiles.clear();
		for(GridTile t : hashtiles.values())
		{
			boolean mustAdd = false;
			boolean mustClip = false;
			
			if (t.intersectsShape(shape))
			{
				//tiles that intersect the shape, eventually get clipped
				mustClip = true;
				if (!mustAdd)
				{
					mustAdd = true;
				}
			}
			else if (t.isContainedInShape(shape))
			{
				//tiles that are fully inside shape are always big panels
				mustAdd = true;
			}

			if (mustAdd)
			{
				finalTiles.add(t);
			}
			if (mustClip)
			{
				// clip the tile to the area that overlaps the shape
				t.clipTile(shape);
			}
		}
	}
	
	public ArrayList<GridTile> calculateTilesForQuadrant(Point3f startPointWS, float width, float height)
	{
		HashMap<Point3f, GridTile> map = new HashMap<Point3f, GridTile>();
		Point3f pt = new Point3f();
		Point3f pt2 = new Point3f();
		GridTile gridTile;
		Matrix4f xM;

		// The bounding box grows by an eighth of its size on each side: a shape 8 wide gains 1 to
		// the left and right.
		Point3f[] boundBox = MathUtilities.calcAxisAlignedBoundingRectXY(shape);
		float shapeDx = Math.abs(boundBox[1].x - boundBox[0].x);
		float shapeDy = Math.abs(boundBox[1].y - boundBox[0].y);
		float fudgeScale = 8;
		boundBox[0].x = boundBox[0].x - (shapeDx/fudgeScale); 
		boundBox[1].x = boundBox[1].x + (shapeDx/fudgeScale);
		boundBox[0].y = boundBox[0].y - (shapeDy/fudgeScale); 
		boundBox[1].y = boundBox[1].y + (shapeDy/fudgeScale);

		boolean finishedX = false;
		boolean finishedY = false;


		// pt2 walks in grid space with this quadrant's signed width and height; pt is its world
		// position and keys the map. Tile size uses the field width.
		pt2 = new Point3f(startPointWS);
		
		while (!finishedY)
		{
			finishedX = false;
			pt = new Point3f(pt2);
			
			xM = getGridMatrix();
			xM.transform(pt);
			gridTile = new GridTile(pt, this.width, this.gridRotation);
			if (gridTile.useForSolve(boundBox))
			{
				while (!finishedX)
				{
					
					// check to see if we should include this tile
					if (gridTile.useForSolve(boundBox))
					{
						// we are close enough to count, add it to the list
						map.put(pt, gridTile);
						pt2.x += width;
					}
					else
					{
						// we've moved off the shape so, reset so we can advance a row
						finishedX = true;
					}

					pt = new Point3f(pt2);
					xM = getGridMatrix();
					xM.transform(pt);
					gridTile = new GridTile(pt, this.width, this.gridRotation);
				}
				finishedX = false;
				// we've hit the end of a row, go to the next row
				pt2.y += height;
				pt2.x = startPointWS.x;
			}
			else
			{
				finishedY = true;
			}
		}
		
		// Make Array Verson of Hash Tables
		ArrayList<GridTile> retList = new ArrayList<GridTile>();
		retList.addAll(map.values());
		
		return retList;
	}
	
	/**
	 * Generates a rectangular edge loop around the shape's axis-aligned bounding box
	 * 
	 * @return an edge loop starting at the first bounding box corner
	 */
	public ArrayList<GridLine> getAxisAlignedBBEdges()
	{
		Point3f[] bb = MathUtilities.calcAxisAlignedBoundingRectXY(shape);
		Point3f tl = bb[0];
		Point3f br = bb[1];
		Point3f tr = new Point3f(bb[1].x, bb[0].y, 0.0f);
		Point3f bl = new Point3f(bb[0].x, bb[1].y, 0.0f);

		ArrayList<GridLine> shapeEdges = new ArrayList<GridLine>();
		shapeEdges.add(new GridLine(tl, tr));
		shapeEdges.add(new GridLine(tr, br));
		shapeEdges.add(new GridLine(br, bl));
		shapeEdges.add(new GridLine(bl, tl));

		return shapeEdges;
	}

	/**
	 * @return the finalTiles
	 */
	public ArrayList<GridTile> getFinalTiles()
	{
		return finalTiles;
	}

	static public ArrayList<GridLine> convertPointListToEdges (ArrayList<Point3f> polygon)
	{
		ArrayList<GridLine> edges = new ArrayList<GridLine>();
		
		Point3f previousPoint = polygon.get(0);
		
		// The last index wraps to point 0, so n points give n edges including the closing one; the
		// edges share the list's points.
		for (int index = 1; index <= polygon.size(); index++)
		{

			Point3f nextPoint = index == polygon.size() ? polygon.get(0) : polygon.get(index);
			
			edges.add(new GridLine(previousPoint, nextPoint));
			previousPoint = nextPoint;
		}
		
		return edges;
	}

	static public ArrayList<Point3f> convertShapeEdgesToPoints (ArrayList<GridLine> shapeEdges)
	{
		ArrayList<Point3f> newShape = new ArrayList<Point3f>();
		
		newShape.add(shapeEdges.get(0).getStartPoint());

		for (GridLine shapeEdge : shapeEdges)
		{
			newShape.add(shapeEdge.getEndPoint());
		}
		
		// The last end point repeats the first start in a closed loop, so it is dropped: 4 edges
		// give 5 points, then 4.
		newShape.remove(newShape.size() - 1);

		return newShape;
	}
}
