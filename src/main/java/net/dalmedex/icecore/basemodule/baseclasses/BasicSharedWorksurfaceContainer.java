package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.WorksurfaceSegmentIntent;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersectionCollection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

import org.apache.log4j.Logger;

/**
 * Holds WorksurfaceIntersection (WSI) children that are rebuilt from the snap set's line
 * intersections. WSIs that are no longer needed are kept in a cache for a few passes so they can
 * be reused.
 */
public class BasicSharedWorksurfaceContainer extends TypeableEntity implements SharedWorksurfaceContainer{

	public BasicSharedWorksurfaceContainer(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	public BasicSharedWorksurfaceContainer buildClone(BasicSharedWorksurfaceContainer target)
	{
		super.buildClone(target);

	    return target;
	}

	public BasicSharedWorksurfaceContainer buildClone2(BasicSharedWorksurfaceContainer target)
	{
		super.buildClone2(target);

	    return target;
	}

	public Object clone()
	{
		return buildClone(new BasicSharedWorksurfaceContainer(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicSharedWorksurfaceContainer target, EntityObject clonedParent)
	{
		super.buildFrameClone(target, clonedParent);

		return target;
	}

	/**
	 * Callers always get null, whatever segment intents are passed.
	 */
	public WorksurfaceInterface getWorksurface(Collection<WorksurfaceSegmentIntent> wssegmentintent) {
		//not implemented
		return null;
	}

	/**
	 * Maps a WSI that was cut from the tree to the number of cleanUpCache passes it has survived.
	 * A cached WSI is out of the tree but not yet destroyed, so a later match can put it back.
	 */
	private HashMapWithUndo cachedUnusedChildren = new HashMapWithUndo();
	private static Logger logger = Logger.getLogger(BasicSharedWorksurfaceContainer.class);
	/**
	 * A count starts at 0 and goes up by one on each pass. An unused WSI therefore survives six
	 * validation passes and is destroyed on the seventh, unless a match reclaims it first.
	 */
	private static int CACHE_MAX_COUNT = 5;

	/**
	 * Intersections are validated before super.solve(), so WSIs added or cut here are already in
	 * place when the base solve runs.
	 */
	public void solve()
	{
		GeneralSnapSet generalSnapSet = getGeneralSnapSet();
		boolean autoFix = false;
		if(generalSnapSet != null)
			autoFix = generalSnapSet.isAutoFixSolve();

		// Skipped unless this container is modified or the snap set asks for an auto-fix solve.
		// Otherwise the children stay as they are.
		if(isModified() || autoFix)
			simpleValidateIntersections(getILineIntersectionCollection());

		super.solve();
	}

	public ILineIntersectionCollection getILineIntersectionCollection()
	{
		GeneralSnapSet generalSnapSet = getGeneralSnapSet();
		if(generalSnapSet != null){
			return generalSnapSet.getILineIntersectionCollection();
		}
		return null;
	}

	/**
	 * Validates the WSIs of this container against the line intersections. The current WSIs are the children of this container.
	 */
	private void simpleValidateIntersections(ILineIntersectionCollection shardLineIntersectionContainer){
		// With no intersection collection, existing WSIs are left untouched and only a debug line
		// is logged.
		if(shardLineIntersectionContainer != null){

			//create a hashset of all of the WSIs so we don't duplicate them whenever possible.
			HashSet<WorksurfaceIntersection> currentWorksurfaceIntersections = new HashSet();
			for(Iterator iter = children.iterator(); iter.hasNext();){
				Object entityObject = iter.next();
				if(entityObject instanceof WorksurfaceIntersection){
					WorksurfaceIntersection workSurfaceIntersection = (WorksurfaceIntersection) entityObject;
					currentWorksurfaceIntersections.add(workSurfaceIntersection);
				}
			}

			//calculate the WSrequest structure. This is a point with a (start,end) rotation pair.
			Vector<WSIntersectionRecord> worksurfaceIntersectionRequests = new Vector();
			for(ILineIntersection lineIntersection : shardLineIntersectionContainer.getILineIntersections()){
				// NOTE: collect all requests first and merge them in later, instead of adding to a collection that is being iterated.
				worksurfaceIntersectionRequests.addAll(calculateWorksurfaceIntersection(lineIntersection));
			}

			//match existing WSIs to the requests and create the unmatched requests. Matched WSIs are removed from the set.
			setupWorksurfaceIntersections(worksurfaceIntersectionRequests, currentWorksurfaceIntersections);

			//cull the unmatched WSIs.
			for(WorksurfaceIntersection currentWorksurfaceIntersection : currentWorksurfaceIntersections){
				// Only the tree link, the 3D and the CAD are torn down here. The object itself
				// stays alive in the cache so it can be reused.
				currentWorksurfaceIntersection.cutFromTree();
				currentWorksurfaceIntersection.destroy3DIncludingChildren();
				currentWorksurfaceIntersection.destroyCad();
			}
			// Must run before cleanUpCache, so a WSI culled in this pass starts at 0 and has its
			// count raised to 1 in the same pass.
			addToCache(currentWorksurfaceIntersections);

			//clean up the cache
			cleanUpCache();
		} else {
			logger.debug("BasicSharedWorksurfaceContainer - Cannot validate intersections because lineIntersectionContainer is null");
		}
	}

	/**
	 * Uses all of the perfect matches first, then the remaining best matches, and creates new WSIs for the requests left over.
	 * The requests are the intersections that should exist, the currentWorksurfaceIntersections are the intersections that currently exist.
	 * @param worksurfaceIntersectionRequests
	 * @param currentWorksurfaceIntersections
	 */
	protected void setupWorksurfaceIntersections(Vector<WSIntersectionRecord> worksurfaceIntersectionRequests,
			HashSet<WorksurfaceIntersection> currentWorksurfaceIntersections) {
		// use all the perfect matches, remove all of the perfect matches from requests.
		for(WSIntersectionRecord wsIntersectionRecord : new Vector<WSIntersectionRecord>(worksurfaceIntersectionRequests)){
			// Perfect matches are claimed first, so a WSI that fits one request exactly is not
			// taken by another request's looser match. Both loops iterate a copy because they
			// remove from the vector.
			WorksurfaceIntersection worksurfaceIntersection = findBestMatchWorksurfaceIntersection(currentWorksurfaceIntersections, wsIntersectionRecord.basePoint, wsIntersectionRecord.startRotation, wsIntersectionRecord.startILine, wsIntersectionRecord.endRotation, wsIntersectionRecord.endILine, true);
			if(worksurfaceIntersection != null){
				// A matched WSI has already been reconfigured to this request and taken out of the
				// set, so it will not be culled.
				worksurfaceIntersectionRequests.remove(wsIntersectionRecord);
			}
		}

		// find all the remaining matches
		for(WSIntersectionRecord wsIntersectionRecord : new Vector<WSIntersectionRecord>(worksurfaceIntersectionRequests)){
			WorksurfaceIntersection worksurfaceIntersection = findBestMatchWorksurfaceIntersection(currentWorksurfaceIntersections, wsIntersectionRecord.basePoint, wsIntersectionRecord.startRotation, wsIntersectionRecord.startILine, wsIntersectionRecord.endRotation, wsIntersectionRecord.endILine, false);
			if(worksurfaceIntersection != null){
				worksurfaceIntersectionRequests.remove(wsIntersectionRecord);
			}
		}

		// create the new WSIs for the remaining requests.
		for(WSIntersectionRecord wsIntersectionRecord : worksurfaceIntersectionRequests){
			createNewWorksurfaceIntersection(wsIntersectionRecord.basePoint, wsIntersectionRecord.startRotation, wsIntersectionRecord.startILine,
					wsIntersectionRecord.endRotation,wsIntersectionRecord.endILine);
		}
	}

	/**
	 * Add the WSIs into the cache and set the appropriate count
	 * @param unusedChildren
	 */
	@SuppressWarnings("unchecked")
	void addToCache(Set<WorksurfaceIntersection> unusedChildren){
		// add the current set of all WSIs into the cache
		for(Iterator iter = unusedChildren.iterator(); iter.hasNext();){
			WorksurfaceIntersection currentWorksurfaceIntersection = (WorksurfaceIntersection) iter.next();
			// An entry that is already cached keeps its count, so culling it again does not reset
			// its age.
			Integer count = (Integer) cachedUnusedChildren.get(currentWorksurfaceIntersection);
			if(count == null)
				cachedUnusedChildren.put(currentWorksurfaceIntersection, 0);
		}
	}

	/**
	 * Destroys the WSIs in the cache if the lifetime is greater than the CACHE_MAX_COUNT
	 */
	@SuppressWarnings("unchecked")
	void cleanUpCache(){
		//clean up the cache
		Vector cachedKeys = new Vector( cachedUnusedChildren.keySet());
		for(Iterator iter2 = cachedKeys.iterator(); iter2.hasNext();){
			WorksurfaceIntersection currentWorksurfaceIntersection = (WorksurfaceIntersection) iter2.next();
			int count = (Integer) cachedUnusedChildren.get(currentWorksurfaceIntersection);
			if(count > CACHE_MAX_COUNT){
				cachedUnusedChildren.remove(currentWorksurfaceIntersection);
				// This is the only place a cached WSI is fully destroyed.
				currentWorksurfaceIntersection.destroy();
			} else {
				cachedUnusedChildren.put(currentWorksurfaceIntersection, count+1);
			}
		}
	}

	/**
	 * Returns a vector of WS requests, one for each pair of neighbouring arms of the intersection that passes the creation checks.
	 * @param intersection
	 * @return
	 */
	protected Vector<WSIntersectionRecord> calculateWorksurfaceIntersection(ILineIntersection intersection)
	{
		Vector<WSIntersectionRecord> newWsIntersectionRecords = new Vector<WSIntersectionRecord>();
		// Arms that are consecutive in the map's key iteration order are paired. The map must not
		// be empty, or iterator().next() throws NoSuchElementException.
		Map arms = intersection.getArms();

		ILineInterface previousILineInterface = null;
		Rotation previousRotation = null;

		Set rotations = arms.keySet();

		//add a duplicate of the first rotation to the end, so it goes all the way around
		Collection rotations2 = new Vector(rotations);
		// For example, arms at rotations A, B, C give the pairs (A,B), (B,C) and (C,A). A single
		// arm A gives one pair (A,A).
		rotations2.add(arms.keySet().iterator().next());

		for (Iterator iter = rotations2.iterator(); iter.hasNext();)
		{
			Rotation currentRotation = (Rotation) iter.next();
			ILineInterface currentILineInterface = ((ILineInterface) arms.get(currentRotation));

			// The first element only primes previous*, so n arms give n candidate pairs.
			if (previousILineInterface != null && previousRotation != null)
			{
				float start = previousRotation.getRotation();
				float end = currentRotation.getRotation();

				if(start > end)
				{
					end += 2 * Math.PI;
				}

				//Add a Worksurface Intersection request between the two angles when checks pass
				if(shouldCreateWorksurfaceIntersection(intersection.getIntersectionPoint(), previousILineInterface, previousRotation, currentILineInterface, currentRotation)){
					newWsIntersectionRecords.add(new WSIntersectionRecord(intersection.getIntersectionPoint(), previousRotation, previousILineInterface,
							currentRotation,currentILineInterface));
				}
			}
			previousILineInterface = currentILineInterface;
			previousRotation = currentRotation;
		}
		return newWsIntersectionRecords;
	}

	private WorksurfaceIntersection findBestMatchWorksurfaceIntersection(Set<WorksurfaceIntersection> currentWorksurfaceIntersections,
			Point3f point3f, Rotation previousRotation,
			ILineInterface previousILineInterface, Rotation currentRotation,
			ILineInterface currentILineInterface, boolean isCheckingPerfectMatch) {

		// Live children are searched before the cache, so a current WSI is preferred over reviving
		// a cached one.
		WorksurfaceIntersection liveBestMatch = doFindBestMatchWorksurfaceIntersection(currentWorksurfaceIntersections, point3f,
				previousRotation, previousILineInterface, currentRotation,
				currentILineInterface, isCheckingPerfectMatch);
		if(liveBestMatch != null){
			// Removing the match keeps it from being claimed by another request and from being
			// culled.
			currentWorksurfaceIntersections.remove(liveBestMatch);
			return liveBestMatch;
		}

		WorksurfaceIntersection cachedWorksurfaceIntersection = doFindBestMatchWorksurfaceIntersection(cachedUnusedChildren.keySet(), point3f,
				previousRotation, previousILineInterface, currentRotation,
				currentILineInterface, isCheckingPerfectMatch);
		if(cachedWorksurfaceIntersection != null){
			cachedUnusedChildren.remove(cachedWorksurfaceIntersection);
			// A revived WSI leaves the cache and goes back into the tree. Otherwise cleanUpCache
			// could destroy it while it is in use.
			addToTree((EntityObject) cachedWorksurfaceIntersection);
			return cachedWorksurfaceIntersection;
		}

		return null;
	}

	private static WorksurfaceIntersection doFindBestMatchWorksurfaceIntersection(Set<WorksurfaceIntersection> currentWorksurfaceIntersections,
			Point3f point3f, Rotation previousRotation,
			ILineInterface previousILineInterface, Rotation currentRotation,
			ILineInterface currentILineInterface, boolean isCheckingPerfectMatch)
	{
		TreeMap<Float, WorksurfaceIntersection> scoreToWSI = new TreeMap<Float, WorksurfaceIntersection>();
		for(WorksurfaceIntersection worksurfaceIntersection : currentWorksurfaceIntersections){
			float score = 0;
			if(isCheckingPerfectMatch){
				score = worksurfaceIntersection.calculatePerfectMatchScore(point3f, previousRotation, previousILineInterface, currentRotation, currentILineInterface);
			} else {
				score = worksurfaceIntersection.calculateMatchScore(point3f, previousRotation, previousILineInterface, currentRotation, currentILineInterface);
			}
			// A score within 0.001 of zero means no match.
			if(!MathUtilities.isSameFloat(0, score, 0.001f)){
				// Equal scores share one key, so only the last WSI iterated with that score is
				// kept.
				scoreToWSI.put(score, worksurfaceIntersection);
			}
		}
		Object[] scores = scoreToWSI.keySet().toArray();
		if(scores.length > 0){
			// since this is a tree map, then the last element is the best (it is sorted)
			WorksurfaceIntersection bestMatch = scoreToWSI.get(scores[scores.length - 1]);
			// The winner is reconfigured to the request even in the perfect-match pass.
			bestMatch.setBasePoint(point3f);
			bestMatch.setArm1(previousILineInterface, previousRotation);
			bestMatch.setArm2(currentILineInterface, currentRotation);
			return bestMatch;
		}
		return null;
	}

	/**
	 * This implementation does nothing.
	 * @param angle1
	 * @param angle2
	 * @param firstArm
	 * @param secondArm
	 * @param collector
	 */
	protected void checkOtherAngles(float angle1,
			float angle2,
			ILineInterface firstArm,
			ILineInterface secondArm,
			ILineIntersection collector)
	{
	}

	/**
	 * This is used for determining if a WS request should be generated. Inside the method is a list of checks that is done between two ILineInterfaces.
	 * @param point
	 * @param firstArm
	 * @param firstRotation
	 * @param secondArm
	 * @param secondRotation
	 * @return
	 */
	private boolean shouldCreateWorksurfaceIntersection(Point3f point,
			ILineInterface firstArm,
			Rotation firstRotation,
			ILineInterface secondArm,
			Rotation secondRotation
			){
		//both arms must use this container's type
		String baseLineType1 = firstArm.getSharedWorksurfaceContainerTypeName();
		// Both arms must name this container's type id. A null name means no request.
		String baseLineType2 = secondArm.getSharedWorksurfaceContainerTypeName();
		boolean canCreate =
			baseLineType1 != null &&
			baseLineType2 != null &&
			baseLineType1.equals(baseLineType2) &&
			baseLineType1.equals(getCurrentType().getId());
		if(!canCreate)
			return false;
		// The first arm's segment is searched in the quarter turn after its rotation, and the
		// second arm's segment in the quarter turn before its rotation. With arms at 0 and π/2,
		// both searches cover the wedge from 0 to π/2.
		WorksurfaceSegment firstIiWsSegment =  firstArm.findWorksurfaceSegmentForWorksurfaceIntersection(point, firstRotation, new Rotation(firstRotation.getRotation()+ (float) Math.PI/2f));
		if(firstIiWsSegment == null)
			return false;
		WorksurfaceSegment secondIiWsSegment = secondArm.findWorksurfaceSegmentForWorksurfaceIntersection(point, new Rotation(secondRotation.getRotation()- (float) Math.PI/2f), secondRotation);
		if(secondIiWsSegment == null)
			return false;

		// both are WS quads, then allow the creation of the Intersection
		if(!firstIiWsSegment.isBlank() &&
				!secondIiWsSegment.isBlank())
			return true;
		// first is blank, second is not, the arms are 90 degrees apart and the blank length matches the other's Y dimension
		if(firstIiWsSegment.isBlank() &&
				!secondIiWsSegment.isBlank() &&
				new Rotation((float) Math.toRadians(90)).equals(secondRotation.minus(firstRotation)) &&
				MathUtilities.isSameFloat(firstIiWsSegment.getLength(), secondIiWsSegment.getYDimension(), 0.001f)
		)
			return true;
		// first is not blank, second is, the arms are 90 degrees apart and the blank length matches the other's Y dimension
		if(!firstIiWsSegment.isBlank() &&
				secondIiWsSegment.isBlank() &&
				new Rotation((float) Math.toRadians(90)).equals(secondRotation.minus(firstRotation)) &&
				MathUtilities.isSameFloat(secondIiWsSegment.getLength(), firstIiWsSegment.getYDimension(), 0.001f)
		)
			return true;
		return false;
	}

	private WorksurfaceIntersection createNewWorksurfaceIntersection(Point3f point,
			Rotation firstRotation,
			ILineInterface firstArm,
			Rotation secondRotation,
			ILineInterface secondArm) {

		// If this type has no child type for WSIs, the request is dropped and only an error is
		// printed.
		WorksurfaceIntersection worksurfaceIntersection = getNewWorksurfaceIntersection();
		if(worksurfaceIntersection != null){
			worksurfaceIntersection.setBasePoint(point);
			worksurfaceIntersection.setArm1(firstArm, firstRotation);
			worksurfaceIntersection.setArm2(secondArm, secondRotation);
			worksurfaceIntersection.calculate();
			addToTree((EntityObject) worksurfaceIntersection);
			// firstCreatedValidate runs only after calculate() and after the WSI is in the tree.
			worksurfaceIntersection.firstCreatedValidate();
			return worksurfaceIntersection;
		} else {
			System.err.println("Having troubles creating worksurface intersection");
			return null;
		}

	}

	private WorksurfaceIntersection getNewWorksurfaceIntersection() {
		TypeObject wsi = getChildTypeFor(WorksurfaceIntersection.class);
		if (wsi != null)
		{
			return (WorksurfaceIntersection) EntityObject.createNewEntity(wsi.getId(), wsi, wsi.getDefaultOption());
		}
		return null;
	}

	public WorksurfaceIntersection getWorksurfaceIntersection(Point3f point3f, Rotation rotation) {
		Collection<WorksurfaceIntersection> worksurfaceIntersections = getWorksurfaceIntersections();
		for(WorksurfaceIntersection worksurfaceIntersection : worksurfaceIntersections){
			// The first WSI that contains the point and rotation is returned, even if others also
			// do.
			if(worksurfaceIntersection.contains(point3f, rotation))
				return worksurfaceIntersection;
		}
		return null;
	}

	/**
	 * Returns all child WSIs at the point.
	 */
	public Vector<WorksurfaceIntersection> getWorksurfaceIntersection(Point3f point3f) {
		Vector<WorksurfaceIntersection> worksurfaceIntersections = new Vector();
		for(WorksurfaceIntersection worksurfaceIntersection : getWorksurfaceIntersections()){
			// Compares X and Y only, within 0.01. Z is ignored.
			if(MathUtilities.isSamePointXY(point3f, worksurfaceIntersection.getBasePointWorldSpace(), 0.01f)){
				worksurfaceIntersections.add(worksurfaceIntersection);
			}
		}
		return worksurfaceIntersections;
	}

	/**
	 * Returns all child WSIs and cached WSIs at the point.
	 * It doesn't check to see if the cached value is in fact part of the children.
	 */
	public Vector<WorksurfaceIntersection> getWorksurfaceIntersectionFromContainerAndCache(Point3f point3f) {
		Vector<WorksurfaceIntersection> worksurfaceIntersections = getWorksurfaceIntersection(point3f);
		for(WorksurfaceIntersection worksurfaceIntersection : (Set<WorksurfaceIntersection>) cachedUnusedChildren.keySet()){
			if(MathUtilities.isSamePointXY(point3f, worksurfaceIntersection.getBasePointWorldSpace(), 0.01f)){
				worksurfaceIntersections.add(worksurfaceIntersection);
			}
		}
		return worksurfaceIntersections;
	}

	public Collection<WorksurfaceIntersection> getWorksurfaceIntersections() {
		Collection<WorksurfaceIntersection> worksurfaceIntersections = new Vector<WorksurfaceIntersection>();
		for(Iterator iter = getChildren(); iter.hasNext();){
			Object entityObject = iter.next();
			if(entityObject instanceof WorksurfaceIntersection){
				WorksurfaceIntersection worksurfaceIntersection = (WorksurfaceIntersection) entityObject;
				worksurfaceIntersections.add(worksurfaceIntersection);
			}
		}
		return worksurfaceIntersections;
	}

	public void getWorksurfaceIntersectionsForILine(ILineInterface ili, Collection<WorksurfaceIntersection> matches){
		for(WorksurfaceIntersection worksurfaceIntersection : getWorksurfaceIntersections()){
			if(worksurfaceIntersection.contains(ili))
				matches.add(worksurfaceIntersection);
		}
	}

	public void setModified(boolean b) {
		super.setModified(b);
		// Setting the flag to true also requests an auto-fix solve. Setting it to false leaves
		// that request as it is.
		if(b){
			setNeedsAutoFixSolve();
		}
	}

	public void destroy() {
		super.destroy();
	}

	public void merge(SharedWorksurfaceContainer swc) {
		// Clones of the other container's children are added, not the originals.
		for(Iterator iter = ((EntityObject)swc).getClonedChildren(); iter.hasNext();){
			Object object = iter.next();
			addToTree((EntityObject)object);
		}
	}

	protected void rebuildMyFields()
	{
		super.rebuildMyFields();

		// remove any objects that are already stored as children
		for(Object object : children){
			if(object instanceof WorksurfaceIntersection && cachedUnusedChildren.containsKey(object)){
				cachedUnusedChildren.remove((WorksurfaceIntersection)object);
			}
		}
	}

    public GeneralSharedWorksurfaceContainer getGeneralSharedWorksurfaceContainer()
    {
        // Returns null when the parent is not a GeneralSharedWorksurfaceContainer.
        EntityObject eo = getParentEntity();

        if (eo instanceof GeneralSharedWorksurfaceContainer)
        {
            return (GeneralSharedWorksurfaceContainer) eo;
        }

        return null;
    }
}
