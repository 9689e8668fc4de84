package net.lanmerex.icelib.main;

import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;

import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;

import org.openmali.spatial.bodies.Plane;
import org.openmali.spatial.bounds.BoundingBox;
import org.openmali.vecmath2.Vector3f;

/**
 * This is a bounding cube or box and note this operates similar to open mali in that this
 * is a world coordinate to world coordinate vector.
 */
public class BoundingCube extends BoundingBox implements Cloneable {
	private static boolean DEBUG_DIV_PLANE = false;

	/**
	 * Temporary point used for doing intersection testing.
	 */
	private static Point3f tempSp = new Point3f();
	private static Point3f tempEp = new Point3f();
	
	/**
	 * Temporary rays used for doing intersection testing.
	 */
	private static Ray tempRay1 = new Ray();
	private static Ray tempRay2 = new Ray();

	/**
	 * Shared cube used by the transform helpers; access is synchronized on it.
	 */
	private static final BoundingCube temporaryCube = new BoundingCube();

	private static final long serialVersionUID = 4365798723862153673L;
	
	/**
	 * Same order as the planes returned by getFacePlanesForIntersection.
	 */
	public static String[] planeIds = {
		"Bottom", "East", "North", "West", "South", "Top",
	};


	/**
	 * The extent of the bounding cube along the x axis.
	 */
	private float xDimension = 1;

	/**
	 * The extent of the bounding cube along the y axis.
	 */
	private float yDimension = 1;

	/**
	 * The extent of the bounding cube along the z axis.
	 */
	private float zDimension = 1;
	
	/**
	 * The transform to apply to the lower and upper points prior to intersection testing.
	 */
	private Matrix4f transform = null;
	
	/**
	 * Cached inverse transform matrix.
	 */
	private Matrix4f inverseTransform = null;

	/**
	 * This point is the geometric center of this bounding cube. So if this is 1 X 1 X 1 cube 
	 * and the lower point is 0,0,0 this will be set to .5,.5,.5
	 */
	private Point3f geometricCenterPoint = new Point3f();
		
	
	public BoundingCube(){
		this(new Point3f(), new Point3f());
	}

	
	/**
	 * Constructs a bounding cube given two points (which opposite corners on the cube.)
	 * @param lowerPoint The lower point of this lower cube.
	 * @param upperPoint The upper point of this upper cube.
	 */
	public BoundingCube(Point3f lowerPoint, Point3f upperPoint){
		super( (new org.openmali.vecmath2.Point3f(lowerPoint.x, lowerPoint.y, lowerPoint.z)),
				(new org.openmali.vecmath2.Point3f(upperPoint.x, upperPoint.y, upperPoint.z)) );
	}
	

	/**
	 * This creates a bounding cube as a copy of another bounding cube.
	 */
	public BoundingCube(BoundingCube cube){
		// The transform and its cached inverse are not copied, so the copy starts untransformed.
		super(cube.getLower(), cube.getUpper());
		
		// Copy the variables from the other cube.
		this.xDimension = cube.xDimension;
		this.yDimension = cube.yDimension;
		this.zDimension = cube.zDimension;
		
		// Set the cube's geometric center.
		this.setGeometricCenterPoint(cube.geometricCenterPoint);
	}
	
	
	/**
	 * Clones through the copy constructor, so clones also start without a transform.
	 */
	public Object clone(){
		return new BoundingCube(this);
	}
	
	
	/**
	 * Index 4 repeats corner 0 so the five-point array from getLowerCorners closes the ring. Any
	 * other index outside 0 to 4 throws.
	 */
	private Point3f calculateLowerCorners(int i) {
		Point3f basePoint = null;
		switch (i) {
		case 0:
		case 4:
			basePoint = new Point3f(lower.getX(), lower.getY(), lower.getZ());			
			break;
		case 1:
			basePoint = new Point3f(upper.getX(), lower.getY(), lower.getZ());			
			break;
		case 2:
			basePoint = new Point3f(upper.getX(), upper.getY(), lower.getZ());			
			break;
		case 3:
			basePoint = new Point3f(lower.getX(), upper.getY(), lower.getZ());			
			break;
		default:
			throw new IllegalArgumentException("Invalid corner index");
		}		
		return basePoint;
	}
	
	
	private Point3f calculateUpperCorners(int i) {
		Point3f basePoint = null;
		switch (i) {
		case 0:
		case 4:
			basePoint = new Point3f(lower.getX(), lower.getY(), upper.getZ());			
			break;
		case 1:
			basePoint = new Point3f(upper.getX(), lower.getY(), upper.getZ());			
			break;
		case 2:
			basePoint = new Point3f(upper.getX(), upper.getY(), upper.getZ());			
			break;
		case 3:
			basePoint = new Point3f(lower.getX(), upper.getY(), upper.getZ());			
			break;
		default:
			throw new IllegalArgumentException("Invalid corner index");
		}		
		return basePoint;
	}

	
	
	public void setLower(Tuple3f lower) {
		setLower(lower.x, lower.y, lower.z);
	}

	public void setUpper(Tuple3f upper) {
		setUpper(upper.x, upper.y, upper.z);
	}



	public boolean intersect(float x, float y, float z) {
		return super.contains(x, y, z);
	}
	

	public boolean intersect(Point3f point) {
		return super.contains(point.x, point.y, point.z);
	}
	
	/**
	 * Checks for an intersection between the given ray and this bounding cube. If checkBothDirections is true
	 * then if no forward intersection is found, the negative or backward direction of the ray will be also
	 * checked. Note that the length of the ray (unlimited) is not accounted for in the intersection testing,
	 * for that see <code>intersectsLine</code>.
	 * @param ray The <code>Ray</code> that should be checked for intersections with this bounding cube.
	 * @param includeBothDirections If true, will check for intersections of the ray in the opposite direction as well
	 *         if no intersections are found along the ray's positive direction. If false, only the positive ray
	 *         direction will be checked for intersections.
	 * @return <code>True</code> if an intersection is found, false otherwise.
	 */
	public boolean intersect(Ray ray, boolean includeBothDirections) {
		org.openmali.vecmath2.Point3f start = ray.getXithBasePoint();
		Vector3f direction = ray.getXithDir();
		boolean result = intersects(start, direction);
		// Only tried when the forward ray misses; the same direction object is negated in place
		// before the second test.
		if (!result && includeBothDirections){
			direction.negate();
			result = intersects(start, direction);
		}
		return result;
	}
	
	
	/**
	 * Checks if this bounding cube intersects against the line specified by the two given points. This does include
	 * checks for intersections against the line segment between these points as well.
	 * @param sp The line's start point.
	 * @param ep The line's end point.
	 * @return    <code>True</code> if an intersection is found in both directions, false otherwise.
	 */
	public boolean intersectsLine(Point3f sp, Point3f ep) {
		// The lock on tempSp guards all four static temporaries, which every instance shares.
		synchronized (tempSp) {
			tempSp.x = sp.x;
			tempSp.y = sp.y;
			tempSp.z = sp.z;
			tempEp.x = ep.x;
			tempEp.y = ep.y;
			tempEp.z = ep.z;
				
			// The line is moved into the cube's local frame. The inverse is cached until
			// setTransform replaces the matrix.
			if (transform !=null) {
				if (inverseTransform ==null) {
					inverseTransform = new Matrix4f(transform);
					inverseTransform.invert();
				}
				inverseTransform.transform(tempSp);
				inverseTransform.transform(tempEp);
			}
	
			//Test for line coming out of the bounding cube
			tempRay1.setRayBaseAndAnother(tempSp, tempEp);
			boolean result = intersect(tempRay1, false);
			if (result){
				tempRay2.setRayBaseAndAnother(tempEp, tempSp);
				result = intersect(tempRay2, false);
			}
			return result;
		}
	}
	
	
	/**
	 * Checks for an intersection between this bounding cube and the given bounding cube.
	 * @param cube The cube that should be checked for intersections with this bounding cube.
	 * @return <code>True</code> if an intersection is found, false otherwise.
	 */
	public boolean intersect(BoundingCube cube){
		if (DEBUG_DIV_PLANE) {
			System.out.println("----INTERSECTION TEST");
			System.out.println("-       this ="+System.identityHashCode(this));
			System.out.println("-       other="+System.identityHashCode(cube));
		}
		
		return intersectsCube(cube);
	}
	
	
	public Point3f[] getCubeCorners() {
		return getCubeCorners(transform);
	}
	
	/**
	 * Order is 0-3 around the low z face, 4 the upper corner, then 5-7 on the high z face. This
	 * differs from the ring order of calculateLowerCorners and calculateUpperCorners. Fresh points
	 * are made, so the transform never alters the bounds.
	 */
	private Point3f[] getCubeCorners(Matrix4f transform) {
		Point3f x0y0z0 = new Point3f(lower.getX(), lower.getY(), lower.getZ());
		Point3f x1y0z0 = new Point3f();
		Point3f x1y1z0 = new Point3f();
		Point3f x0y1z0 = new Point3f();
		Point3f x1y1z1 = new Point3f(upper.getX(), upper.getY(), upper.getZ());
		Point3f x0y1z1 = new Point3f();
		Point3f x0y0z1 = new Point3f();
		Point3f x1y0z1 = new Point3f();
		x1y0z0.x = x1y1z1.x; x1y0z0.y = x0y0z0.y; x1y0z0.z = x0y0z0.z;
		x1y1z0.x = x1y1z1.x; x1y1z0.y = x1y1z1.y; x1y1z0.z = x0y0z0.z;
		x0y1z0.x = x0y0z0.x; x0y1z0.y = x1y1z1.y; x0y1z0.z = x0y0z0.z;
		x0y1z1.x = x0y0z0.x; x0y1z1.y = x1y1z1.y; x0y1z1.z = x1y1z1.z;
		x0y0z1.x = x0y0z0.x; x0y0z1.y = x0y0z0.y; x0y0z1.z = x1y1z1.z;
		x1y0z1.x = x1y1z1.x; x1y0z1.y = x0y0z0.y; x1y0z1.z = x1y1z1.z;

		if (transform != null) {
			// Translate the local cube corners to world coordinates.
			transform.transform(x0y0z0);
			transform.transform(x1y0z0);
			transform.transform(x1y1z0);
			transform.transform(x0y1z0);
			transform.transform(x1y1z1);
			transform.transform(x0y1z1);
			transform.transform(x0y0z1);
			transform.transform(x1y0z1);
		}
		Point3f[] corners = new Point3f[8];
		corners[0] = x0y0z0;
		corners[1] = x1y0z0;
		corners[2] = x1y1z0;
		corners[3] = x0y1z0;
		corners[4] = x1y1z1;
		corners[5] = x0y1z1;
		corners[6] = x0y0z1;
		corners[7] = x1y0z1;
		return corners;
	}
	
	
	/**
	 * Separating-plane test: the cubes are reported apart as soon as any of the six face planes of
	 * either cube has them on opposite sides, else they count as intersecting. Only face planes
	 * are tried, not edge-pair axes. The transforms are copied so the centring below leaves both
	 * cubes' stored transforms untouched.
	 */
	public boolean intersectsCube(BoundingCube cube2) {
		float tolerance = 0.001f;
		if (DEBUG_DIV_PLANE) System.out.println("-       tolerance="+tolerance);
		Matrix4f transform1 = transform != null ? new Matrix4f(transform) : null;
		Matrix4f transform2 = cube2.transform != null ? new Matrix4f(cube2.transform) : null;
		// Both translations are shifted by their midpoint, so relative placement is unchanged but
		// coordinates stay small for float precision near the planes. Example: x translations 1000
		// and 1002 become -1 and +1.
		if (transform1 != null && transform2 != null) {
			// Shift the origin of the world to one midway between the two cubes.
			centerHeteroMatrices(transform1, transform2);
		}
		Point3f[] a = getCubeCorners(transform1);
		Point3f[] b = cube2.getCubeCorners(transform2);
		
		//Get the set of face planes for each cube.
		Plane[] aPlanes = getFacePlanesForIntersection(a);
		Plane[] bPlanes = getFacePlanesForIntersection(b);
		
		//Check for planes dividing cubes.
		int ix = 0;
		for (Plane plane : aPlanes) {
			if (DEBUG_DIV_PLANE) System.out.println("-   CUBE1 plane "+(ix++));
			if (planeDivides(plane,a,b,tolerance)) return false;
		}
		for (Plane plane : bPlanes) {
			if (DEBUG_DIV_PLANE) System.out.println("-   CUBE2 plane "+(ix++));
			if (planeDivides(plane,b,a,tolerance)) return false;
		}
		if (DEBUG_DIV_PLANE) System.out.println("-   ----cubes intersect");
		return true;
	}


	private static void centerHeteroMatrices(Matrix4f m1, Matrix4f m2) {
		float x = (m1.m03 + m2.m03)/2;
		float y = (m1.m13 + m2.m13)/2;
		float z = (m1.m23 + m2.m23)/2;
		m1.m03 -= x;  m2.m03 -= x;
		m1.m13 -= y;  m2.m13 -= y;
		m1.m23 -= z;  m2.m23 -= z;
	}


	/**
	 * Returns false when this cube's own vertices straddle its own face plane, or when the other
	 * cube's vertices straddle it. Points within tolerance are ignored, so cubes that only touch a
	 * face within 0.001 count as divided. If all of this cube's vertices lie within tolerance of
	 * the plane, the plane also counts as dividing.
	 */
	public boolean planeDivides(Plane p, Point3f[] a, Point3f[] b, float tolerance) {
		if (DEBUG_DIV_PLANE) System.out.println("-     my vertices");
		PLANE_SIDE mySide = getPlaneSide(p,a,tolerance);
		if (mySide == PLANE_SIDE.BOTH) {
			if (DEBUG_DIV_PLANE) System.out.println("-     ERROR my vertices straddle my plane");
			return false;
		}
		if (DEBUG_DIV_PLANE) System.out.println("-     other's vertices");
		PLANE_SIDE hisSide = getPlaneSide(p,b,tolerance);
		if (hisSide == PLANE_SIDE.BOTH) {
			return false;
		}
		if (DEBUG_DIV_PLANE) System.out.println("-       is div-plane (i.e. cubes on separate sides of plane)? "+ 
				((mySide != hisSide)||(mySide == PLANE_SIDE.NONE)));
		return (mySide != hisSide)||(mySide == PLANE_SIDE.NONE);
	}


	
	/**
	 * Gives the single side all clearly-off-plane vertices share, BOTH on the first conflict, or
	 * NONE when every vertex is within tolerance of the plane or the array is empty.
	 */
	public PLANE_SIDE getPlaneSide(Plane p, Point3f[] vrtxs, float tolerance) {
		PLANE_SIDE testSide = PLANE_SIDE.NONE;
		PLANE_SIDE side = PLANE_SIDE.NONE;
		int x = 0;
		for (Point3f v: vrtxs) {
			x++;
			float dist = p.distanceTo(v.x, v.y, v.z);
			if (dist<-tolerance) {
				//the point is clearly on the negative side of the plane.
				testSide = PLANE_SIDE.NEG;
			}
			else if (dist>tolerance) {
				//the point is clearly on the positive side of the plane.
				testSide = PLANE_SIDE.POS;
			}
			else {
				//the point is near the plane and is NONE
				testSide = PLANE_SIDE.NONE;
			}
			if (DEBUG_DIV_PLANE) {
			float absDist = Math.abs(dist);
			String dist2 = absDist<=(tolerance/100) ? "NEAR-2    " :
				absDist<=(tolerance/10) ? "NEAR-1    " :
				absDist<=(tolerance) ? "NEAR0     " :
				absDist<=(tolerance*10) ? "NEAR1 WARN" :
				absDist<=(tolerance*100) ? "NEAR2 WARN" :"FAR       ";
			System.out.println("-       vertex "+(x-1)+"  "+dist2+"  dist="+dist+"  side="+testSide);
			}
			if (testSide!=PLANE_SIDE.NONE) {
				if ((side!=PLANE_SIDE.NONE)&&(testSide!=side)) {
					side = PLANE_SIDE.BOTH;
					break;
				}
				else {
					side = testSide;
				}
			}
		}
		if (DEBUG_DIV_PLANE) System.out.println("-       all vertices on side "+side);
		return side;
	}
	
	/**
	 * Returns the world point for the upper corner of the bounding cube.
	 * @param transform The transform to apply to the upper corner.
	 */
	public Point3f getUpperWithTransform(Matrix4f transform) {
		// getUpperWorld builds a new point here, so the result stays valid after the lock is
		// released.
		BoundingCube cube = null;
		synchronized (temporaryCube) {
			cube = getSharedBoundingCubeWithTransform(transform);
			Point3f upper = cube.getUpperWorld();
			if (upper == null) {
				upper = new Point3f();
			}
			return upper;
		}
	}


	/**
	 * Returns the world point for the lower corner of the bounding cube.
	 * @param transform The transform that should be applied to the lower corner.
	 */
	public Point3f getLowerWithTransform(Matrix4f transform) {
		BoundingCube cube = null;
		synchronized (temporaryCube) {
			cube = getSharedBoundingCubeWithTransform(transform);
			Point3f lower = cube.getLowerWorld();
			if (lower == null) {
				lower = new Point3f();
			}
			return lower;
		}
	}


	/**
	 * This intersect is used for checking intersections on group control bounding cubes
	 * where each one has a transform associated with it.
	 * 
	 * @param cube     The bounding cube to intersect with this one.
	 * @param transform The transform applied to a copy of the given cube before intersection.
	 */
	public boolean worldIntersect(BoundingCube cube, Matrix4f transform) {
		// The given cube's stored transform is replaced as a side effect, as is this cube's.
		synchronized (temporaryCube) {
			return intersect(cube.getBoundingCubeWithTransform(transform));
		}
	}



	public Point3f[] getWorldCorners(Matrix4f transform) {
		BoundingCube cube = null;
		synchronized (temporaryCube) {
			cube = getSharedBoundingCubeWithTransform(transform);
			// getCubeCorners builds a new array, so it outlives the lock.
			Point3f[] cornerPoints = cube.getCubeCorners();
			if (cornerPoints == null) {
				cornerPoints = new Point3f[0];
			}
			return cornerPoints;
		}
	}
	
	

	public boolean intersectWithTransform(Matrix4f transform, Ray ray, boolean checkBothDirections) {
		BoundingCube cube = null;
		synchronized (temporaryCube) {
			cube = getSharedBoundingCubeWithTransform(transform);
			// Move the world-space ray into the cube's local frame before testing.
			Matrix4f inverse = new Matrix4f(transform);
			inverse.invert();
			return cube.intersect(ray.transform(inverse), checkBothDirections);
		}
	}

	public void addCornerPoints(Vector<Point3f> points, Matrix4f transform) {
		if (transform != null && points != null) {
			synchronized (temporaryCube) {
				BoundingCube cube = getSharedBoundingCubeWithTransform(transform);
				points.add(cube.getLowerWorld());
				points.add(cube.getUpperWorld());
			}
		}
	}

	/**
	 * Expects the eight corners in the order getCubeCorners returns them. Only the side each point
	 * falls on is compared, so a plane's winding merely fixes which side is POS.
	 */
	public static Plane[] getFacePlanesForIntersection(Point3f[] a) {
		Point3f v0 = a[0];
		Point3f v1 = a[1];
		Point3f v2 = a[2];
		Point3f v3 = a[3];
		Point3f v4 = a[4];
		Point3f v5 = a[5];
		Point3f v6 = a[6];
		Point3f v7 = a[7];
		Plane[] rs = {
			Utility3D.createPlane(v0, v3, v2), //bottomW
			Utility3D.createPlane(v5, v3, v0), //eastN
			Utility3D.createPlane(v3, v5, v4), //northW
			Utility3D.createPlane(v4, v7, v1), //westS
			Utility3D.createPlane(v0, v1, v7), //southE
			Utility3D.createPlane(v4, v5, v6), //topW
		};
		return rs;
	}


	/**
	 * Loads this cube's bounds and the given transform into the shared temporary cube, which
	 * callers must synchronize on. The transform is also stored on this cube.
	 */
	private BoundingCube getSharedBoundingCubeWithTransform(Matrix4f transform) {
		BoundingCube cube = null;
		org.openmali.vecmath2.Point3f lower = getLower();
		org.openmali.vecmath2.Point3f upper = getUpper();
		
		temporaryCube.set(
				lower.getX(), lower.getY(), lower.getZ(), 
				upper.getX(), upper.getY(), upper.getZ());
		temporaryCube.setTransform(transform);
		cube = temporaryCube;
		setTransform(transform);
		return cube;
	}
	
	
	/**
	 * This creates a bounding cube based on the lower and upper point of the current 
	 * BoundingCube and the supplied transform. The transform is also stored on this cube.
	 * @param transform
	 */
	public BoundingCube getBoundingCubeWithTransform(Matrix4f transform) {
		BoundingCube cube = null;
		org.openmali.vecmath2.Point3f lower = getLower();
		org.openmali.vecmath2.Point3f upper = getUpper();
		
		cube = new BoundingCube(
				new Point3f(lower.getX(), lower.getY(), lower.getZ()),
				new Point3f(upper.getX(), upper.getY(), upper.getZ()));
		cube.setTransform(transform);
		setTransform(transform);
		return cube;
	}
	
	

	public void combine(BoundingCube cube) {
		super.combine(cube);
	}


	/**
	 * Extends the BoundingCube bounds to include the given point.
	 * @param x The x ordinate.
	 * @param y The y ordinate.
	 * @param z The z ordinate.
	 */
	public void combineWithPoint(float x, float y, float z) {
		// Modify x dimension.
		if (x < lower.getX()) { 
			// Modify lower.
			lower.setX(x);
		}
		else if (x > upper.getX()) { 
			// Modify upper.
			upper.setX(x);
		}

		// Modify y dimension.
		if (y < lower.getY()) { 
			// Modify lower.
			lower.setY(y);
		}
		else if (y > upper.getY()) { 
			// Modify upper.
			upper.setY(y);
		}

		// Modify z dimension.
		if (z < lower.getZ()) { 
			// Modify lower.
			lower.setZ(z);
		}
		else if (z > upper.getZ()) { 
			// Modify upper.
			upper.setZ(z);
		}
	}

	public String toString() {
		StringBuffer boundingCubeDataDescription = new StringBuffer();
		boundingCubeDataDescription.append("Lower: ");
		boundingCubeDataDescription.append(getLower());
		boundingCubeDataDescription.append(" Upper: ");
		boundingCubeDataDescription.append(getUpper());
		return boundingCubeDataDescription.toString();
	}

	/**
	 * Gets the x,y,z lower corner values corresponding to the i-th corner (0 to 3).
	 * Returns null for any other index.
	 */
	public Point3f getLowerCorner(int i) {
		// If it is outside the range for the lower box
		// it will fall to return null.
		if (i >= 0 && i < 4) {
			// Index 4, valid in calculateLowerCorners, is excluded here and yields null.
			return calculateLowerCorners(i);
		}
		return null;
	}

	/**
	 * Gets the x,y,z upper corner values corresponding to the i-th corner (0 to 3).
	 * Returns null for any other index.
	 */
	public Point3f getUpperCorner(int i) {
		// If it is outside the range for the upper box
		// it will fall to return null.
		if (i >= 0 && i < 4) {
			return calculateUpperCorners(i);
		}
		return null;
	}

	public Point3f[] getLowerCorners() {
		Point3f[] lowerCornerPointsCube = new Point3f[5];
		for (int i = 0; i < lowerCornerPointsCube.length; i++) {
			lowerCornerPointsCube[i] = calculateLowerCorners(i);
		}
		return lowerCornerPointsCube;
	}
	
	

	/**
	 * Gets the upper corners with the same indices as those for the
	 * the lower corners however their Z values are higher.
	 */
	public Point3f[] getUpperCorners() {
		Point3f[] upperCornerPointsCube = new Point3f[5];
		for (int i = 0; i < upperCornerPointsCube.length; i++) {
			upperCornerPointsCube[i] = calculateUpperCorners(i);
		}
		return upperCornerPointsCube;
	}


	/**
	 * Gets the the dimension of the bounding cube in x direction.
	 */
	final public float getXDimension() {
		return xDimension;
	}

	/**
	 * Gets the the dimension of the bounding cube in the y direction.
	 */
	final public float getYDimension() {
		return yDimension;
	}

	/**
	 * Gets the the dimension of the bounding cube in the z direction.
	 */
	final public float getZDimension() {
		return zDimension;
	}

	/**
	 * Sets the dimension of the bounding cube in X direction.
	 */
	final public void setXDimension(float xDimension) {
		this.xDimension = xDimension;
	}

	/**
	 * Sets the the dimension of the bounding cube in the y direction.
	 */
	final public void setYDimension(float yDimension) {
		this.yDimension = yDimension;
	}

	/**
	 * Sets the the dimension of the bounding cube in the z direction.
	 */
	final public void setZDimension(float zDimension) {
		this.zDimension = zDimension;
	}

	/**
	 * Sets the the dimension of the bounding cube in all directions at once.
	 */
	final public void setDimensions(float xDimension, float yDimension,
			float zDimension) {
		this.xDimension = xDimension;
		this.yDimension = yDimension;
		this.zDimension = zDimension;
	}

	/**
	 * Gets the center point of the bounding cube.
	 */
	public Point3f getGeometricCenterPoint() {
		return geometricCenterPoint;
	}


	public void setGeometricCenterPoint(Point3f geometricCenterPoint) {
		setGeometricCenterPoint(geometricCenterPoint.x, geometricCenterPoint.y, geometricCenterPoint.z);
	}

	public void setGeometricCenterPoint(float x, float y, float z) {
		this.geometricCenterPoint.set(x, y, z);
	}

	/**
	 * Calculates the center of the bounding box and the dimensions.
	 *
	 */
	public void calculateCenterAndDimensions() {
		// Example: lower (0,0,0) and upper (2,4,6) give centre (1,2,3) and dimensions 2, 4, 6.
		// Call this after bounds change, since the setters and combineWithPoint leave centre and
		// dimensions stale.
		setGeometricCenterPoint(
			(lower.getX()+upper.getX())*0.5f,
			(lower.getY()+upper.getY())*0.5f,
			(lower.getZ()+upper.getZ())*0.5f );
		setDimensions(
			(upper.getX()-lower.getX()),
			(upper.getY()-lower.getY()),
			(upper.getZ()-lower.getZ()) );
	}

	public static void main(String[] argv) {

		Point3f lowerPoint = new Point3f(33.42f, 43.0f, -2.5f);
		Point3f upperPoint = new Point3f(38.42f, 48.0f, 2.5f);
		
		Point3f lowerPoint2 = new Point3f(33.13f, 46.5f, 0.0f);
		Point3f upperPoint2 = new Point3f(48.0f, 6.5f, 27.0f);

	
		BoundingCube aBoundingCube = new BoundingCube(lowerPoint, upperPoint);
		
		BoundingCube bBoundingCube = new BoundingCube(lowerPoint2, upperPoint2);

	}



	/**
	 * Transforms the corner points of this bounding cube and merges them into the
	 * passed in extreme point array.
	 * @param extremePoints the extreme point array.
	 * @param transformMatrix the transform to apply to the corner points.
	 */
	public void getExtremePoints(float[] extremePoints, Matrix4f transformMatrix) {

		//Calculate the each of the corner points on the bounding cube.
		//First do the lower points.
		for (int i=0; i<5; i++) {
			// An infinite corner ends the scan early, leaving extremePoints merged with only the
			// corners before it. transformMatrix must be non-null. Visiting the repeated fifth
			// corner does not change the extremes.
			Point3f cornerPoint = new Point3f(calculateLowerCorners(i));
			if(MathUtilities.isInfinitePoint(cornerPoint)){
				return;
			}
			transformMatrix.transform(cornerPoint);
			MathUtilities.calculateExtremePoints(extremePoints, cornerPoint);
		}

		for (int i=0; i<5; i++) {
			Point3f cornerPoint = new Point3f(calculateUpperCorners(i));
			if(MathUtilities.isInfinitePoint(cornerPoint)){
				return;
			}
			transformMatrix.transform(cornerPoint);
			MathUtilities.calculateExtremePoints(extremePoints, cornerPoint);
		}
	}


	/**
	 * Precondition: transform is non-null, since copying a null matrix throws
	 * NullPointerException. The cached inverse is cleared so intersectsLine rebuilds it from the
	 * new matrix.
	 */
	public void setTransform(Matrix4f transform) {
		// Copy the matrix instead of just adding the reference.
		this.transform = new Matrix4f(transform);
		this.inverseTransform = null;
	}
	
	

	/** 
	 * This is the world's coordinate to world's coordinate. This will get the upper point.
	 * provided the transform is cached in this class. 
	 */
	public Point3f getUpperWorld() {
		return getUpperWorld(transform, null);
	}
	
	
	public Point3f getUpperWorld(Matrix4f transform, Point3f out) {
		// A supplied point is overwritten and returned, so callers can avoid allocating.
		if (out == null) {
			out = new Point3f();
		}
		org.openmali.vecmath2.Point3f upperPoint = super.getUpper();
		out.set(upperPoint.getX(), upperPoint.getY(), upperPoint.getZ());
		if (transform != null) {
			transform.transform(out);
		}
		return out;
	}

	
	/** 
	 * This is the world's coordinate to world's coordinate. This will get the lower point
	 * with the given transform applied.
	 */
	public Point3f getLowerWorld(Matrix4f transform, Point3f out) {
		if (out == null) {
			out = new Point3f();
		}
		org.openmali.vecmath2.Point3f lowerPoint = super.getLower();
		out.set(lowerPoint.getX(), lowerPoint.getY(), lowerPoint.getZ());
		if (transform != null) {
			transform.transform(out);
		}
		return out;
	}

	
	/**
	 * Gets the world's coordinate to world's  coordinate. This will get the low point.
	 * provided the transform is cached in this class. 
	 */
	public Point3f getLowerWorld() {
		return getLowerWorld(transform, null);
	}


	/**
	 * @param lower the lower to set
	 */
	public void setLower(Point3f lower) {
		super.setLower(lower.x, lower.y, lower.z);
	}

	/**
	 * @param upper the upper to set
	 */
	public void setUpper(Point3f upper) {
		super.setUpper(upper.x, upper.y, upper.z);
	}
	
	
	/**
	 * NONE means no vertex lay clearly off the plane; BOTH means vertices lay clearly on both
	 * sides.
	 */
	enum PLANE_SIDE {NEG(1), POS(2), BOTH(3), NONE(0);
		int v;
		PLANE_SIDE(int v) { this.v = v; }
		public int getValue() { return v; }
	};

}
