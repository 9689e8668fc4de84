package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TransformableEntityFilter;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.main.shape.IShape;
import net.lanmerex.icelib.main.shape.IShapeFactory;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;

import org.apache.log4j.Logger;

/**
 * The Factory that makes {@link BasicFloor}s.
 */
public class BasicFloorFactory extends IShapeFactory implements RevealLightRegionProvider {

	private static Logger logger = Logger.getLogger(BasicFloorFactory.class);

	private static final long serialVersionUID = 1L;
	
	/**
	 * Defines the amount of farther out beyond the items the auto floor will exist.
	 */
	private static float AUTO_FLOOR_FUZZ_ADDITION = 240;

	/**
	 * Half the side length of the default auto floor polygon.
	 */
	private static float AUTO_FLOOR_SIDE_LENGTH = 240;
	
	
	/**
	 * The Area points that this {@link BasicFloorFactory} represents.
	 */
	private ArrayList<Point3f> solutionExtents = null;
	
	/**
	 * Polygon used when no entity contributes to the auto floor bounds.
	 */
	private static ArrayList<Point3f> defaultPolygon = new ArrayList<Point3f>();
	static {
		// A square centred on the origin with corners at plus or minus 240, so 480 units per side.
		// Every caller that falls back to the default gets this same shared list.
		defaultPolygon.add(new Point3f(-AUTO_FLOOR_SIDE_LENGTH, -AUTO_FLOOR_SIDE_LENGTH, 0f));
		defaultPolygon.add(new Point3f(-AUTO_FLOOR_SIDE_LENGTH, AUTO_FLOOR_SIDE_LENGTH, 0f));
		defaultPolygon.add(new Point3f(AUTO_FLOOR_SIDE_LENGTH, AUTO_FLOOR_SIDE_LENGTH, 0f));
		defaultPolygon.add(new Point3f(AUTO_FLOOR_SIDE_LENGTH, -AUTO_FLOOR_SIDE_LENGTH, 0f));
	}


	public BasicFloorFactory(final String id, final TypeObject type, final OptionObject opt) {
		super(id, type, opt);
	}
	
	/**
	 * @returns a {@link Object} that is a clone of this {@link BasicFloorFactory}.
	 */
	@Override
	public Object clone(){
		// The clone starts from the current id, type and option, then buildClone copies the rest.
		return buildClone(new BasicFloorFactory(this.getId(), currentType, currentOption));
	}
	
	/**
	 * Build the passed in clone.
	 * 
	 * @param factoryClone the {@link BasicFloorFactory} to use in the construction of this new instance.
	 * @return the {@link BasicFloorFactory} that is a clone.
	 */
	public BasicFloorFactory buildClone(BasicFloorFactory factoryClone){
		super.buildClone(factoryClone);
		return factoryClone;
	}
	

	/**
	 * solves the floor after the factory has solved.
	 */
	@Override
	public void solve() {
		// The factory is reset to the world origin before every solve.
		setBasePoint(0f, 0f, 0f);
		// The flag is read before super.solve() so the auto floor handling below still runs for
		// this solve.
		boolean wasModified = isModified();
		// Solve this factory. 
		super.solve();

		if (wasModified) {
			// With floors hidden, every auto floor in the solution is destroyed. Togglers that are
			// not auto floors are kept.
			if (!IceApp.SHOW_FLOOR) {
				// remove all auto floors. 
				this.destroyAutoFloor(getAllFloorTogglers(getSolution()));
			}
			// A new auto floor is created only when the factory has no children at all, so any
			// existing floor blocks it.
			if (this.getChildrenVector().size() == 0 && IceApp.SHOW_FLOOR) {
				
				// add new auto floor
				TypeObject type = Solution.typeObjectByName("BasicFloorType");
				BasicFloor newfloor = (BasicFloor) BasicFloor.createNewEntity("AutoFloor", type, type.getDefaultOption());
				newfloor.setAutoFloor(true);

				// Calculate new extents
				this.solutionExtents = calculateSolutionExtents();
				// Passing false keeps the new auto floor from being destroyed straight away.
				addPolygon(this.solutionExtents, newfloor, false);
			}
		}
	}

	@Override
	public void afterSolve(Collection<EntityObject> solveSet) {
		super.afterSolve(solveSet);
		
		if (IceApp.SHOW_FLOOR) {
			// With more than one toggler, every auto floor is removed. With zero or one, the auto
			// floor is resized to the current extents.
			List<AutoFloorToggler> floorTogglers = this.getAllFloorTogglers(getSolution());
			
			// Check the count of floors
			if (floorTogglers.size() > 1)
				// remove all auto floors. 
				this.destroyAutoFloor(floorTogglers);
			else
				// resize floors only. 
				handleAutoFloorBoundsUpdate(floorTogglers);
		}
		
		// The camera limit is refreshed after every solve, even when floors are hidden.
		setCameraMinLimit();
	}
	
	/**
	 * Cached extents are cleared, then recalculated for each auto floor. With no auto floor, they
	 * are computed only when lighting needs them.
	 */
	protected void handleAutoFloorBoundsUpdate(List<AutoFloorToggler> floorTogglers) {
		
		// resize floors only. 
		this.solutionExtents = null;
		
		// Iterate through AutoFloors and resize them. 
		for (AutoFloorToggler toggler : floorTogglers) {
			if (toggler.isAutoFloor()) {
				
				// Calculate new extents
				this.solutionExtents = calculateSolutionExtents();
				
				// re-assign the shape to auto-floor
				BasicFloor floor = (BasicFloor) toggler;
				// The order is new shape, origin reset, base point at the origin, calculate. This
				// is the same order addPolygon uses.
				floor.setIShape(new IShape(solutionExtents));
				floor.resetOrigin();
				floor.setBasePoint(new Point3f());
				floor.calculate();
				// The floor and all its layers are marked modified so solve rebuilds them for the
				// new outline.
				floor.setModified(true);
				
				// mark all layers as modified.
				for (Iterator iterator = floor.getChildrenByClass(BasicFloorLayer.class, false, true).iterator(); iterator.hasNext();) {
					BasicFloorLayer child = (BasicFloorLayer) iterator.next();
					child.setModified(true);
				}
				floor.solve();
				floor.modifyFloorDependents(true);
			}
		}
		
		// set extents if needed
		if (this.solutionExtents == null && LightingOptions.isLightingEnabled())
			this.solutionExtents = calculateSolutionExtents();
	}
	
	/**
	 * Only togglers reporting isAutoFloor are destroyed; the others in the list are left alone.
	 */
	protected void destroyAutoFloor(List<AutoFloorToggler> floorTogglers) {
		for (AutoFloorToggler toggler : floorTogglers)
			if (toggler.isAutoFloor())
				toggler.destroy();
	}
	
	private List<AutoFloorToggler> getAllFloorTogglers(Solution solution) {
		// Searches from the solution, not only this factory's children.
		return solution.getChildrenByClass(AutoFloorToggler.class, true, true);
	}

	/**
	 * sets the mimimum level the camera can go down to by finding the mimimium depth for all raised floors.
	 */
	private void setCameraMinLimit() {
		// Starts at 0 so floors that are not raised never move the limit below ground.
		float min = 0.0f;
		
		Iterator<BasicFloor> floorIter = getChildrenByClass(BasicFloor.class, true, true).iterator();
		while (floorIter.hasNext()) {
			BasicFloor floor = floorIter.next();
			
			if (floor.isRaisedFloor()) {
				// The depth is negated, so a raised floor 12 deep gives -12.
				float depth = -floor.getFloorDepth();
				min = Math.min(depth, min);
			}
		}
		
		// Magnitudes are compared: a limit of -5 and min of -12 set the limit to -12. The limit is
		// never moved back toward 0 here.
		if (Math.abs(IceBoxApp.CAMERA_HEIGHT_LIMIT) < Math.abs(min)) {
			IceBoxApp.CAMERA_HEIGHT_LIMIT = min;
		}
	}

	/**
	 * @return <code>false</code> because we do not contribute to the automatic floor bounds.
	 */
	@Override
	public boolean contributeToAutofloorBounds() {
		// return false because we do not contribtue to the automatic floor bounds
		return false;
	}

	/**
	 * Calculates solution extents for Entity factory 
	 * 
	 * @return
	 */
	private ArrayList<Point3f> calculateSolutionExtents() {
		return calculateSolutionExtents(getSolution());
	}


	/**
	 * Calculates solution extents for given Solution instance .. 
	 * _ Note: this is not an instance method, Please use it to get solution extents only, no side-effect 
	 * 
	 * @return
	 */
	public static ArrayList<Point3f> calculateSolutionExtents(Solution solution) {
		// Returns an axis-aligned rectangle at z = 0 around the world corners of all contributing
		// entities, padded by 240 on each side. Falls back to the shared defaultPolygon outside
		// the main solution or when no corner qualifies.
		ArrayList<Point3f> floorExtents = new ArrayList<Point3f>();

		// Sentinels only; the first accepted corner overwrites them.
		float largestX = -Float.MAX_VALUE;
		float largestY = -Float.MAX_VALUE;
		float smallestX = Float.MAX_VALUE;
		float smallestY = Float.MAX_VALUE;

		// These descriptions feed only the trace logging below.
		String largestXDesc = null;
		String largestYDesc = null;
		String smallestXDesc = null;
		String smallestYDesc = null;

		boolean setDefaultSize = true;

		// if this factory is in the main solution, iterate over contributing
		// children and set the bounds.
		if (solution.isMainSolution()) {
			
			// Use any TransformableEntity to create the bounds
			for (TypeIterator iter = new TypeIterator(solution.breadthFirstEnumeration(), new TransformableEntityFilter()); iter.hasNext();) {
				TransformableEntity child = (TransformableEntity) iter.next();

				// Ignore anything that does NOT contribute to the autofloor
				// bounds.
				if (!child.contributeToAutofloorBounds())
					continue;

				// An entity still at the origin with 1x1x1 dimensions is treated as not yet
				// placed.
				Point3f childBasePoint = child.getBasePointWorldSpace();
				// Ignore any items that are still at zero after being loaded
				if (childBasePoint.x == 0 && childBasePoint.y == 0 && childBasePoint.z == 0 && child.getXDimension() == 1 && child.getYDimension() == 1
						&& child.getZDimension() == 1)
					continue;

				// check corner points for bad values
				boolean skip;
				// A NaN or infinite coordinate drops the rest of this entity's corners. Corners
				// already accepted from it stay in the bounds.
				for (Point3f cornerPoint : child.getBoundingCube().getWorldCorners(child.getEntWorldSpaceMatrix())) {
					
					// validate the values of the corner point, stop at the first invalid one
					skip = !checkCornerPoint(child, cornerPoint.x);
					skip = skip || !checkCornerPoint(child, cornerPoint.y);
					skip = skip || !checkCornerPoint(child, cornerPoint.z);
					if (skip)
						break;

					// don't let the autofloor be huge and 'bad' values 
					if (Math.abs(cornerPoint.x) > 100000000f || 
							Math.abs(cornerPoint.y) > 100000000f || 
							Math.abs(cornerPoint.z) > 100000000f) {
						// Corners beyond 1e8 on any axis are skipped one by one, so the floor
						// cannot stretch to absurd sizes.
						continue;
					}
					
					
					// The first corner point will automatically set the bounds
					// to its location. This is to ensure that the Largest
					// values will contain the first corner and that its values
					// will not be overwritten in the case of not having an
					// existing corner inside.
					if (setDefaultSize) {
						largestX = cornerPoint.x;
						largestY = cornerPoint.y;
						smallestX = cornerPoint.x;
						smallestY = cornerPoint.y;

						setDefaultSize = false;
					}

					// The ties (>=, <=) change only which entity the trace description names; the
					// bound value is the same.
					if (cornerPoint.x >= largestX) {
						largestX = cornerPoint.x;
						largestXDesc = "Type: " + child.getCurrentType().getId() + " Desc: '" + child.getDescription() + "' Class: " + child.getClass().getSimpleName() + " Pos: " + cornerPoint.x;
					}
					if (cornerPoint.y >= largestY) {
						largestY = cornerPoint.y;
						largestYDesc = "Type: " + child.getCurrentType().getId() + " Desc: '" + child.getDescription() + "' Class: " + child.getClass().getSimpleName() + " Pos: " + cornerPoint.y;
					}
					if (cornerPoint.x <= smallestX) {
						smallestX = cornerPoint.x;
						smallestXDesc = "Type: " + child.getCurrentType().getId() + " Desc: '" + child.getDescription() + "' Class: " + child.getClass().getSimpleName() + " Pos: " + cornerPoint.x;
					}
					if (cornerPoint.y <= smallestY) {
						smallestY = cornerPoint.y;
						smallestYDesc = "Type: " + child.getCurrentType().getId() + " Desc: '" + child.getDescription() + "' Class: " + child.getClass().getSimpleName() + " Pos: " + cornerPoint.y;
					}
				}
			}

			logger.trace("Autofloor Largest X: " + largestXDesc);
			logger.trace("Autofloor Largest Y: " + largestYDesc);
			logger.trace("Autofloor Smallest X: " + smallestXDesc);
			logger.trace("Autofloor Smallest Y: " + smallestYDesc);
		}

		if (setDefaultSize) {
			return defaultPolygon;
		}

		// Example: items spanning x -100..300 and y 0..200 give corners (-340,-240), (-340,440),
		// (540,440), (540,-240).
		floorExtents.add(new Point3f(smallestX - AUTO_FLOOR_FUZZ_ADDITION, smallestY - AUTO_FLOOR_FUZZ_ADDITION, 0));
		floorExtents.add(new Point3f(smallestX - AUTO_FLOOR_FUZZ_ADDITION, largestY + AUTO_FLOOR_FUZZ_ADDITION, 0));
		floorExtents.add(new Point3f(largestX + AUTO_FLOOR_FUZZ_ADDITION, largestY + AUTO_FLOOR_FUZZ_ADDITION, 0));
		floorExtents.add(new Point3f(largestX + AUTO_FLOOR_FUZZ_ADDITION, smallestY - AUTO_FLOOR_FUZZ_ADDITION, 0));
		return floorExtents;
	}
	/**
	 * Logs an error and returns <code>false</code> if the value is NaN or infinite.
	 * 
	 * @param child
	 * @param xyz
	 */
	private static boolean checkCornerPoint(TransformableEntity child, float xyz) {
		// The exception is built only to log a stack trace; it is never thrown.
		if (Float.isNaN(xyz) || Float.isInfinite(xyz)) {
			// Log this to have a reference for the problem.
			IllegalArgumentException e = new IllegalArgumentException("Invalid value found calculating floor bounds");
			logger.error("Error calculating floor bounds, invalid value found in entity corner point " + xyz, e);
			logger.error(child.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * @param polygon Points to connect the floor corners with, in world space.
	 * @param newFloor The floor to put the polygon in.
	 * @param multipleSelection Whether the auto floors should be destroyed after a valid floor was added.
	 */
	private void addPolygon(ArrayList<Point3f> polygon, InteractiveIntentClient newFloor, boolean multipleSelection) {
		// For an invalid polygon or a non-BasicFloor, nothing is added and auto floors are kept
		// even on the multi-selection path.
		if (isValidPolygon(polygon) && newFloor instanceof BasicFloor) {
			BasicFloor aFloor = (BasicFloor) newFloor;
			aFloor.setIShape(new IShape(polygon));
			aFloor.resetOrigin();

			// The floor joins the tree before its base point is set and it is calculated.
			addToTree(aFloor);

			// BASE POINT of floor will be set to center of this floor's object space;
			// x = 0;
			// y = 0;
			// z = 0;
			aFloor.setBasePoint(new Point3f());

			aFloor.calculate();

			// calling setModified manually because we use setBasePoint rather than setBasePointWorldSpace
			aFloor.setModified(true);
			aFloor.solve();
			aFloor.modifyFloorDependents(true);
		} else
			multipleSelection = false;

		// A successfully added user floor replaces every auto floor in the solution.
		if (multipleSelection){
			this.destroyAutoFloor(getAllFloorTogglers(getSolution()));
		}
		
		setCameraMinLimit();
	}
	
	@Override
	public void addPolygon(ArrayList<Point3f> polygon, InteractiveIntentClient newFloor) {
		// The public entry always takes the path that replaces auto floors.
		addPolygon(polygon, newFloor, true);
	}
	
	/**
	 * 
	 * @param floor The basic floor to check for
	 * @return whether the current BasicFloorFactory contains the floor
	 */
	public boolean containsFloor(BasicFloor floor) {
		Iterator iter = getChildren();
		while (iter.hasNext()) {
			// Compares by identity, not equals.
			if (floor == iter.next()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 
	 * @return all of the BasicFloors contained within this BasicFloorFactory
	 */
	public Collection<BasicFloor> getAllFloors() {
		// Holds only direct children and is a new Vector on each call.
		Collection<BasicFloor> basicFloors = new Vector();
		Iterator iter = getChildren();
		while(iter.hasNext()) {
			EntityObject entObj = (EntityObject) iter.next();
			if(entObj instanceof BasicFloor) {
				basicFloors.add((BasicFloor) entObj);
			}
		}
		return basicFloors;
	}
	
	/**
	 * Determine the Floor that the entity is in. 
	 * Return the floor's {@link BasicFloor#getEntityFloorLocationID(LocationTagable) }
	 * 
	 * @param tagable
	 * @return The tag for the 2D floor view entity is on.  Return an empty string if it isn't on any floor.
	 */
	@Override
	public String getEntityFloorLocationID(LocationTagable tagable) {
		
		if (tagable != null) {
			Point3f center = tagable.getReferenceForLabeling();
			// Create a Ray aimed at origin from the center of entity's location with the 2D view direction.
			// POSITIVE_RAY_DIRECTION represents drawing with  positive X-direction and positive Z-direction
			Ray toOriginOfEntityRay = new Ray(center, Render2D.VIEW_POSITIVE_RAY_DIRECTION);
		
			for (BasicFloor floor : getAllFloors()) {
				if (floor == null) continue;
				
				Ice2DNode floor2DNode = floor.getIce2DNode();
				if (floor2DNode != null) {
					// The first floor whose 2D node is hit by the ray wins, in getChildren order.
					if (floor2DNode != null && floor2DNode.contains(toOriginOfEntityRay) != null){
						
						// Entities delegating to "FloorFactory" get the floor's own tag. Others
						// are resolved by that floor.
						if ("FloorFactory".equals(tagable.getLocationDelegate())) {
							// get the tag of the floor the entity is on.
							return floor.getFloorTag();
						}
						
						// This is for finding the location of entities that aren't tied directly to a floor.
						return floor.getEntityFloorLocationID(tagable);
					}
				}
			}
		}
		// Empty when tagable is null or no floor's 2D node is hit by the ray.
		return "";
	}
	
	/**
	 * Translate our base point and the base points of our child floors.
	 */
	@Override
	public void translateBasePoint(float dx, float dy, float dz, boolean withoutChildren) {
		// Child floors are translated explicitly after super, and withoutChildren is passed to
		// each one unchanged.
		super.translateBasePoint(dx, dy, dz, withoutChildren);

		// translate all child floors
		for (java.util.Iterator iter = getChildrenByClass(BasicFloor.class, false, true).iterator(); iter.hasNext();) {
			BasicFloor child = (BasicFloor) iter.next();
			child.translateBasePoint(dx, dy, dz, withoutChildren);
		}
	}

	@Override
	public List<Point3f> getLightRegionBoundingPoints() {
		// Computed lazily and cached. handleAutoFloorBoundsUpdate clears and refreshes the cache.
		// The result may be the shared defaultPolygon.
		if (this.solutionExtents == null)
			this.solutionExtents = calculateSolutionExtents();
		return this.solutionExtents;
	}
	
}
