package net.dalmedex.icecore.basemodule.baseclasses;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnapLine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.industry.walls.FixedWall;
import net.dalmedex.industry.walls.extrusions.GenericConnector;
import net.dalmedex.industry.walls.utilities.GenericIntersectionCover;

import org.apache.log4j.Logger;

public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable, GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface
{
	private static Logger logger = Logger.getLogger(BasicIntersection.class);

	public void printArms() {
		logger.trace("  -- Intersection " + this.hashCode() + "....ARMS");
		
		for (IntersectionArmInterface arm : getArmVector()) {
			logger.trace("  - " + arm);
		}
	}
	
	/**
	 * Return a list of children that are connectors - exclude our own intersection covers
	 */
	@Override
	public Vector getConnectors()
	{
		Vector v = new Vector();
		
		IceNodeAspect ina = this.getAspect(IceNodeAspect.class);
		
		for (IceEntity entity : ina.getChildren()) {
			// Intersection covers are connectors too, but they are excluded here.
			if (entity instanceof GenericConnector && !(entity instanceof GenericIntersectionCover)) { 
				v.add(entity);
			}
		}
		
		return v;
	}

	protected OptionObject oldOption;
	
	/**
	 * Intersection specific reevaluating
	 */
	@Override
	public void modifyCurrentOption()
	{
		// This is kept in a field so the pull-back comparison can read the option that was in
		// force before this change.
		oldOption = getCurrentOption();
		OptionObject newOption = null;
		// If any arm's wall type is still "UN", the current option is kept instead of searching.
		boolean unknownSegments = hasUnknownSegments();
		
		// TODO: This conditional is pretty dodgy since findOption() can also
		// call reValidateIntersectionArmSegmentType().
		if (unknownSegments)
		{
			newOption = oldOption;
		}
		else
		{
			newOption = findOption();
		}
		
		if (oldOption != newOption) {
			setCurrentOption(newOption);
			 
			// When both attributes exist, the chosen option's connector value is copied onto this
			// entity so the attribute follows the new option.
			Attribute oldConnector = getAttributeObject("IntersectionConnector");
			Attribute newConnector = newOption.getAttributeObject("IntersectionConnector");
			if (oldConnector != null && newConnector != null) {
				oldConnector.setCurrentValueAsString(newConnector.getValueAsString());
			}
			
			hasIntersectionChanged();
		} else if ("Spandrel".equalsIgnoreCase(getAttributeValueAsString("IntersectionConnector"))) {
			// This only happens for a Spandrel connector when the option is unchanged; the fourth
			// arm's wall set is then marked modified.
			IntersectionArmInterface iai = getArmAtIndex(3); // 4th arm
			if (iai != null)
				iai.getWallSet().setModified(true);
		}
	}
	
	protected boolean wallMountIntesectionIsValid()
	{
		return false;
	}
	
	private boolean havePullBacksChanged()
	{
		int counter = 0;
		Vector vOldPullBackValues = getSortedPullBackValues(oldOption);
		Vector vNewPullBackValues = getSortedPullBackValues(getCurrentOption());
		
		// This reports unchanged only when both lists have the same nonzero length and match
		// element by element. Two empty lists count as changed.
		if (vOldPullBackValues.size() == vNewPullBackValues.size()) {
			for (int i = 0; i < vNewPullBackValues.size(); i++) {
				if ((vOldPullBackValues.get(i)).equals(vNewPullBackValues.get(i))) {
					counter++;
				}
			}
		}
		if (counter == vOldPullBackValues.size() && vOldPullBackValues.size() != 0) {
			return false;
		}
		
		return true;
	}
	
	private Vector getSortedPullBackValues(OptionObject oopt)
	{
		Vector v = new Vector();
		IntersectionArmAttribute iaa = null;
		
		// Values follow arm-key order, 1 to 4, and skip arms with no attribute; nothing is sorted.
		for (int ii = 0; ii < armProxyKeys.length; ii++)
		{
			iaa = (IntersectionArmAttribute)this.getAttributeObject(armProxyKeys[ii]);
			if (iaa != null) {
				v.add(Float.valueOf(iaa.getPullBack()));
			}
		}
		return v;
	}
	
	private OptionObject getNoPanelsIntersectionOption()
	{
		OptionObject oopt = null;
		
		// Types outside 1 to 4 give null.
		if (intersectionType == 1) {
			oopt = Solution.optionObjectByName("NoPanels_OneWay_Intersection");
		} else if (intersectionType == 2) {
			oopt = Solution.optionObjectByName("NoPanels_TwoWay_Intersection");
		} else if (intersectionType == 3) {
			oopt = Solution.optionObjectByName("NoPanels_ThreeWay_Intersection");
		} else if (intersectionType == 4) {
			oopt = Solution.optionObjectByName("NoPanels_FourWay_Intersection");
		}
		
		return oopt;
	}
	
	public OptionObject findOption() {
		
		HashMap ioptRotations = new HashMap();
		
		// Try and find an option for a connected arch wall first.
		if (this.isConnectedWithArchWall() && wallMountIntesectionIsValid())
		{
			 // This class returns false from wallMountIntesectionIsValid, so this branch runs only
			 // in a subclass that overrides it. The first option marked ConnectedWithArchWall
			 // "YES" wins, using the first arm's rotation as reference.
			 Vector optionVector = getCurrentType().getPossibleOptionVector();
			 for (Iterator i = optionVector.iterator(); i.hasNext(); ) {
				 OptionObject oopt = (OptionObject)i.next();
				 String connWithArch = oopt.getAttributeValueAsString("ConnectedWithArchWall");
				 
				 if (connWithArch != null && connWithArch.equals("YES") && armVector.size() > 0)
				 {
					 // Set the reference rotation to 1st arm.
					 float rotation = ((IntersectionArmInterface)armVector.get(0)).getWorldRotation();
					 setReferenceRotation(rotation);
					 
					 return oopt;
				 }
			 }
		}
		reValidateIntersectionArmSegmentType();
		
		qualifiedOptions.clear();
		IntersectionArmInterface iam = null;
		int armsValid = 0;
		float startRotation = 0.0f;
		Vector possibleOptions =  getCurrentType().getPossibleOptionVector();
		// Only narrow the options down when a filter leaves some of them
		Vector filteredOptions = getPossibleOptionsLeftFromTriggerIndicatorFilters(possibleOptions, true);
		// A filter that removes every option is ignored rather than leaving nothing to match.
		if (filteredOptions != null && filteredOptions.size() > 0) {
			possibleOptions = filteredOptions;
		}
		Vector triggerOptions = getPossibleOptionsLeftFromTriggerAttributes(possibleOptions);
		if (triggerOptions != null && triggerOptions.size() > 0) {
			possibleOptions = triggerOptions;
		}

		// Go through each option to see if it can have the attached arms (wall attributes should match)
		for (Iterator a = possibleOptions.iterator(); a.hasNext(); ) {
			OptionObject possibleOption = (OptionObject)a.next();	

			// Skip options that require an arch wall.
			String connWithArch = possibleOption.getAttributeValueAsString("ConnectedWithArchWall");
			// Arch-wall options are only chosen through the branch above.
			if (connWithArch != null && connWithArch.equals("YES"))
			{
				continue;
			}
			
			Vector options = getArmsForOption(possibleOption);
			
			// Try all the possible OPTION arms against all of the ACTUAL arms to try and find a match
			// By "all", I mean all the possible reference arms... e.g. 2 arms get tried in 0,1 & 1,0 also
			for (int jj = 0; jj < options.size(); jj++) {
				if (armVector.size() > 0) {
					startRotation = ((IntersectionArmInterface)armVector.get(0)).getWorldRotation();
				}
				else {
					// With no arms there is nothing to match, so the current option stands.
					return this.currentOption;
				}
				// Try and match the REF arm
				for(int matchIndex = 0; matchIndex < armVector.size(); matchIndex++) {
					iam = (IntersectionArmInterface)armVector.get(matchIndex);
					
					// Arms past the option's own arm count are never validated, so an option with
					// fewer arms than are attached never reaches armsValid == armVector.size() and
					// never qualifies.
					if (matchIndex < options.size()) {
						if (!validateIntersectionArmRotation(options, iam, startRotation, matchIndex)) {
							break;
						} else {
							armsValid++;
						}
					}
					if (armsValid == armVector.size()) {
						// Only the first passing reference rotation is kept per option, since a
						// qualified option is not added or recorded again.
						if (!VectorUtilities.vectorContains(qualifiedOptions, possibleOption)) {
							ioptRotations.put(possibleOption, ""+ startRotation);
							qualifiedOptions.add(possibleOption);
						}
					}
				}
				// Moving the first arm to the end makes the next pass use a different arm as the
				// reference, so two arms are tried as 0,1 and then 1,0. armsValid resets so each
				// pass counts only its own matches.
				iam = (IntersectionArmInterface)armVector.remove(0);
				armVector.add(iam);
				armsValid = 0;
			}
			// This runs after all passes. One attached arm at any listed invalid angle removes the
			// option, even if some rotation matched.
			if (isInvalidRotationForOption(possibleOption)) {
				qualifiedOptions.remove(possibleOption); // don't see a single possible way to satisfy this
			}
		}
		
		OptionObject oopt = getBestOption();
		
		// Set the reference rotation to 1st validated arm.
		// set as string value, read as float
		if (ioptRotations.get(oopt) != null) {
			// The rotation is stored as a string and parsed back here.
			float irotation = Float.parseFloat((String)ioptRotations.get(oopt));
			setReferenceRotation(irotation);
		} else if (armVector != null && armVector.size() > 0) {
			// An option chosen without a recorded rotation, such as a default fallback, uses the
			// first arm's rotation.
			float irotation = ((IntersectionArmInterface)armVector.get(0)).getWorldRotation();
			setReferenceRotation(irotation);
		}
		
		return oopt;
	}
	
	protected boolean validateIntersectionArmRotation(Vector<IntersectionArmAttribute> possibleOptions, IntersectionArmInterface iam, float startRotation, int matchIndex)
	{
		return iam.isValidArm(possibleOptions.get(matchIndex), startRotation);
	}
	
	private boolean isInvalidRotationForOption(OptionObject oopt)
	{
		Vector invalidAngles = getInvalidRotations(oopt);
		
		for (int ii = 0; ii < invalidAngles.size(); ii++) {
			// A token that is not a number throws NumberFormatException.
			float angle = Float.parseFloat((String)invalidAngles.get(ii));
			
			for (int jj = 0; jj < armVector.size(); jj++) {
				IntersectionArmInterface iai = (IntersectionArmInterface)armVector.get(jj);
				if (iai.isInvalidRotation(angle, getZeroRotation())) {
					return true;
				}
			}
		}
		return false;
	}
	
	private Vector<String> getInvalidRotations(OptionObject oopt)
	{
		Vector<String> v = new Vector<String>();
		Attribute a = oopt.getAttributeObject("Invalid_Intersection_Angles");
		
		if (a != null) {
			String s = a.getValueAsString();
			StringTokenizer st = new StringTokenizer(s, ",");
			
			while (st.hasMoreElements()) {
				v.add(st.nextToken());
			}
		}
		return v;
	}
	
	private boolean hasUnknownSegments()
	{
		IntersectionArmInterface iai = null;
		
		for (Iterator it = armVector.iterator(); it.hasNext(); ) {
			iai = (IntersectionArmInterface)it.next();
			if (iai.getSegmentType().equalsIgnoreCase("UN")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Option picker logic - by connector first, then the default options
	 */
	protected OptionObject getBestOption()
	{
		OptionObject best = getBestOptionByConnector();
		if (best != null) {
			return best;
		}
		return getBestDefaultOption();
	}
	
	/**
	 * Find and return the option which matches the trigger connection and intersection type
	 */
	protected OptionObject getBestOptionByConnector() {
		Attribute connType = getAttributeObject("IntersectionConnector");
		Attribute optionWBTArm = null;
		Attribute woAWTArm = null;
		boolean requiresWalltobreak = checkWallToBreak();
		Vector optionsWithoutWallToBreak = new Vector(qualifiedOptions);

		if (connType != null) {
			String intersectionType = connType.getValueAsString();
			for (Iterator i = qualifiedOptions.iterator(); i.hasNext(); ) {
				OptionObject oopt = (OptionObject)i.next();
				Attribute cir = oopt.getAttributeObject("IntersectionConnector");
				
				if (cir != null && cir.getValueAsString().equalsIgnoreCase(intersectionType)) {
					Attribute wallToBreakArm = this.getAttributeObject("WallToBreak");
					optionWBTArm = oopt.getAttributeObject("WallToBreak");
					
					// When no qualified option carries WallToBreak, the first option with a
					// matching connector is taken as is.
					if (requiresWalltobreak) {
						if (wallToBreakArm != null) {
							if (optionWBTArm != null) {
								if (wallToBreakArm.getValueAsString().equalsIgnoreCase(optionWBTArm.getValueAsString())) {
									return oopt;
								}
							}
						} else { // wtb not connected to options
							if (optionWBTArm != null) {
								// If this entity has no WallToBreak attribute, the wall is
								// inferred: "CD Wall" when a PullBackArm attribute exists,
								// otherwise "AB Wall".
								String wallToBreak = "AB Wall";
								woAWTArm = this.getAttributeObject("PullBackArm");
								
								if (woAWTArm != null) {
									 wallToBreak = "CD Wall";
								}
								if (wallToBreak.equalsIgnoreCase(optionWBTArm.getValueAsString())) {
									return oopt;
								}
							} else {
								optionsWithoutWallToBreak.add(oopt);
							}
						}
					} else {
						return oopt;
					}
				}
			}
		}
		
		if (optionsWithoutWallToBreak.size() == 1) {
			return (OptionObject)optionsWithoutWallToBreak.get(0);
		}
		return getBestOptionByIntent();
	}
	
	private boolean checkWallToBreak()
	{
		for (OptionObject oopt : (Vector<OptionObject>) qualifiedOptions) {
			if (oopt.containsAttributeKey("WallToBreak")) {
				return true;
			}
		}
		return false;
	}
	
	private OptionObject getBestOptionByIntent()
	{
		// Endpoint matches are preferred; mid-wall matches are tried only when none is found.
		OptionObject result = findOptionByIntent(true);
		if (result == null) {
			result = findOptionByIntent(false);
		}
		return result;
	}
	
	private OptionObject findOptionByIntent(boolean endpoint)
	{
		IntersectionArmInterface intersectionArm = null;
		OptionObject currentOption = null;
		Vector possibleOptions = new Vector();
		int qualifyCount = 0;
		int maxCount = 0;
		
		if (currentType.getDefaultOptions() != null) {
			for (Iterator it = currentType.getDefaultOptions().iterator(); it.hasNext(); ) {
				currentOption = (OptionObject)it.next();
				for (Iterator it2 = armVector.iterator(); it2.hasNext(); ) {
					intersectionArm = (IntersectionArmInterface)it2.next();

					// The endpoint pass counts arms whose wall starts or ends at this base point
					// (within 0.01). The other pass counts arms that meet the intersection
					// mid-wall. Either way, an arm counts only when its intent equals the option's
					// connector value.
					if (endpoint) {
						if (MathUtilities.isSamePoint(getBasePointWorldSpace(), 
								intersectionArm.getWallSet().getStartPoint3f(), 0.01f) 
								|| MathUtilities.isSamePoint(getBasePointWorldSpace(), 
										intersectionArm.getWallSet().getEndPoint3f(), 0.01f)) {
							if (intersectionArm.getIntent().equalsIgnoreCase(currentOption.getAttributeValueAsString("IntersectionConnector"))) {
								qualifyCount++;
							}
						}
					} else {
						if (MathUtilities.isSamePoint(getBasePointWorldSpace(), 
								intersectionArm.getWallSet().getStartPoint3f(), 0.01f) 
								|| MathUtilities.isSamePoint(getBasePointWorldSpace(), 
										intersectionArm.getWallSet().getEndPoint3f(), 0.01f)) {
						} else {
							if (intersectionArm.getIntent().equalsIgnoreCase(currentOption.getAttributeValueAsString("IntersectionConnector"))) {
								qualifyCount++;
							}
						}
					}
				}
				if (qualifyCount >= maxCount && qualifyCount != 0) {
					OptionObject possibleOption = currentOption;
					maxCount = qualifyCount;
					qualifyCount = 0;
					possibleOptions.add(possibleOption);
				}
			}
			
			// Candidates are checked in the order they were collected, and the first one that is
			// also qualified is returned.
			if (possibleOptions.size() > 0) {
				for (Iterator i = possibleOptions.iterator(); i.hasNext(); ) {
					OptionObject oopt = (OptionObject)i.next();
					if (qualifiedOptions.contains(oopt)) {
						return oopt;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Get the default option that matches the current intersection type.
	 */
	protected OptionObject getBestDefaultOption()
	{
		// The order of preference is: the default options list, then the single default option,
		// then the first qualified option. With nothing qualified, the type's default is returned
		// even though it did not qualify.
		if (qualifiedOptions.size() > 0) {
			Vector defaultOptions = currentType.getDefaultOptions();
			if (defaultOptions != null) {
				for (Iterator i = defaultOptions.iterator(); i.hasNext(); ) {
					OptionObject defaultOption = (OptionObject)i.next();
					if (qualifiedOptions.contains(defaultOption)) {
						return defaultOption;
					}
				}
			}
			
			OptionObject defaultOption = currentType.getDefaultOption();
			if (qualifiedOptions.contains(defaultOption)) {
				return defaultOption;
			}
			
			return (OptionObject)qualifiedOptions.get(0);
		} else {
			return getCurrentType().getDefaultOption();
		}
	}
	
	/**
	 * At most four arms are read per option, always in this key order.
	 */
	protected static final String[] armProxyKeys = {"Intersection_Arm_1", 
													"Intersection_Arm_2", 
													"Intersection_Arm_3", 
													"Intersection_Arm_4"};
	
	private Vector<IntersectionArmAttribute> getArmsForOption(OptionObject oopt)
	{
		Vector<IntersectionArmAttribute> v = new Vector<IntersectionArmAttribute>();
		Attribute a = null;
		
		for (int ii = 0; ii < armProxyKeys.length; ii++)
		{
			// Missing arm keys are skipped, so indices shift: arms 1 and 3 become entries 0 and 1.
			a = oopt.getAttributeObject(armProxyKeys[ii]);
			
			if (a != null) {
				v.add((IntersectionArmAttribute)a);
			}
		}
		
		return v;
	}

	private boolean intersectsWithSnapLine()
	{
		if (getSolution() != null) {
			TypeIterator ti = new TypeIterator(getSolution().getChildren(), SnapSetEntity.class);
			while (ti.hasNext()) {
				SnapSetEntity slso = (SnapSetEntity)ti.next();
				
				TypeIterator tti = new TypeIterator(slso.getChildren(), SnapLine.class);
				while (tti.hasNext()) {
					SnapLine sl = (SnapLine)tti.next();
					if (sl.contains(getBasePoint3f())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private HashMap createOptionAttHashMap(Vector v)
	{
		HashMap map = new HashMap();
		float[] angles = (float[])v.get(0);
		String[] walls = (String[])v.get(1);
		
		// Mismatched array lengths give an empty map rather than a partial one.
		if (angles.length == walls.length) {
			for (int ii = 0; ii < angles.length; ii++) {
				map.put(""+ angles[ii], walls[ii]);
			}
		}
		
		return map;
	}
	
	private boolean findMatchByWallType(String[] currentWalls, String[] optionWalls)
	{
  		boolean foundMatch = true;
		
		if (currentWalls.length != optionWalls.length) {
			foundMatch = false;
		} else {
			for (int ii = 0; ii < currentWalls.length; ii++) {
				if (!currentWalls[ii].equalsIgnoreCase(optionWalls[ii])) {
					foundMatch = false;
				}
			}
			
			if (!foundMatch) {
				// Handle case where there are only two arms (reverse the option wall types to see if it matches)
				if (getIntersectionType() == 2) {
					// With exactly two arms the order is ambiguous, so the option's wall types are
					// also tried reversed: {"A","B"} matches {"B","A"}.
					String[] reverseWalls = reverseWallTypes(optionWalls);
					
					for (int ii = 0; ii < currentWalls.length; ii++) {
						if (!currentWalls[ii].equalsIgnoreCase(reverseWalls[ii])) {
							return false;
						}
					}
					return true;
				}
				return false;
			}
		}
		return foundMatch;
	}
	
	public String[] reverseWallTypes(String[] ss) 
	{
		int length = ss.length;
		String[] reverseWallType = new String[ss.length];
		
		for (int ii = 0; ii < ss.length; ii++) {
			reverseWallType[ii] = ss[length - ii - 1];
		}
		return reverseWallType;
	}
	
	private float[] getIntersectionRotations(HashMap hm)
	{
		float[] rotations = new float[hm.size()];
		// HashMap key order is unspecified; callers sort the result before relying on its order.
		Object[] keys = hm.keySet().toArray();
		
		for (int ii = 0; ii < keys.length; ii++) {
			rotations[ii] = Float.parseFloat((String)keys[ii]);
		}
		
		return rotations;
	}
	
	private String[] getIntersectionWalls(HashMap hm, float[] angles)
	{
		String[] walls = new String[hm.size()];
		
		for (int ii = 0; ii < angles.length; ii++) {
			walls[ii] = (String)hm.get(""+ angles[ii]);
		}
		return walls;
	}
	
	private Vector offsetIntersectionAngles(HashMap hm, float rotationOffset)
	{
		HashMap offsetMap = new HashMap();
		
		float[] angles = getIntersectionRotations(hm);
		String[] walls = getIntersectionWalls(hm, angles);
		float offsetAngle;
		
		for (int ii = 0; ii < angles.length; ii++) {
			// Angles that normalize to the same value collapse into a single entry.
			offsetAngle = MathUtilities.normalizeRotation(angles[ii] + rotationOffset);
			offsetMap.put(""+ offsetAngle, walls[ii]);
		}
		return sortOptionAtt(offsetMap);
	}
	
	@Override
	public String getWallTypeAsString(Segment seg, ILineInterface wall) 
	{
		if (wall instanceof FixedWall) {
			return "FX"; 
		}
		if (wall instanceof ArchWallSet) {
			return "AR";
		}
		if (wall instanceof BasicILine) {
			return ((BasicILine)wall).getSegmentTypeForIntersection();
		}
		// "UN" marks an unrecognized wall type, which hasUnknownSegments looks for.
		return "UN";	
	}
	
	// Finds the segment of the wall at the given position along the wall
	protected TransformableEntity getSegmentForRotation(float worldRotation, ILineInterface wall, boolean isStartPoint)
	{
		if (wall == null) {
			return null;
		}
		Object[] segmentVector = wall.getSortedSegments().toArray();
		float convertedRotation = 0.0f;
		Segment segment = null;

		// Non-breaking intersections may need the previous segment in the wall,
		// not just the segment where it should be placed.
		if (!isBreakingIntersection(getAttributeObject("IntersectionConnector"))) {
			for (int m = 0; m < segmentVector.length; m++) {
				segment = (Segment)segmentVector[m];
				
				convertedRotation = MathUtilities.convertSpaces(new Point3f(), (EntityObject)segment, (EntityObject)wall).x;
	
				// This picks the first segment starting at or beyond the position. With segments
				// at x = 0, 48 and 96, position 60 lands on the 96 segment and steps back to the
				// 48 segment that holds it.
				if (convertedRotation >= worldRotation) {
					// On an exact boundary (within 0.001) a start point keeps the segment that
					// begins there, while an end point takes the one that ends there. Position 48
					// gives the 48 segment for a start point and the 0 segment for an end point.
					if (MathUtilities.isSameFloat(convertedRotation, worldRotation, 0.001f)) {
						if (!isStartPoint && m > 0) {
							segment = (Segment)segmentVector[m - 1];
						}
					} else if (m > 0) {
						segment = (Segment)segmentVector[m - 1];
					}
					break;
				}
			}
		} else {
			// Breaking intersections look 2 units before the position. With the segments above,
			// position 50 becomes 48, so a start point gets the 48 segment and an end point the 0
			// segment.
			worldRotation = worldRotation - 2;
			for (int m = 0; m < segmentVector.length; m++) {
				segment = (Segment)segmentVector[m];
				float test = MathUtilities.convertSpaces(new Point3f(), (EntityObject)segment, (EntityObject)wall).x;

				if (test >= worldRotation) {
					if (!isStartPoint && m > 0) {
						segment = (Segment)segmentVector[m - 1];
					}
					break;
				}
			}
		}
		// If no segment reaches the position, the last segment examined is returned; an empty wall
		// gives null.
		return (TransformableEntity)segment;
	}
	
	private Vector getSortedIntersectionAttributes(OptionObject oopt)
	{
		HashMap hm = new HashMap();
		float angle = 0.0f;
		Attribute a = null;
		Attribute w = null;
		
		for (int ii = 0; ii < intersectionType; ii++) {
			a = oopt.getAttributeObject("IntersectionWall"+ (ii + 1) +"Angle");
			w = oopt.getAttributeObject("DWL_IntersectionWall"+ (ii + 1));
			
			if (a != null && w != null) {
				// Option angles are in degrees. Negative values wrap into 0..2π, so -90 becomes
				// 3π/2, about 4.712.
				angle = (float)Math.toRadians(((FloatAttribute)a).getCurrentValue());
				
				if (angle < 0) {
					angle = (float)((Math.PI * 2) + angle); // make positive rotation
				}
				// Keys are the float's string form, so two walls at the same angle collapse into
				// one entry and the later one wins.
				hm.put("" + angle, w.getValueAsString());
			}
		}
		
		return sortOptionAtt(hm);
	}
	
	private Vector sortOptionAtt(HashMap hm)
	{
		float[] angles = getIntersectionRotations(hm);
		Arrays.sort(angles);
		// Looking up by the re-stringified float works because parsing a key and printing it again
		// gives back the same string.
		String[] walls = getIntersectionWalls(hm, angles);
			
		Vector sorted = new Vector();
		sorted.add(angles);
		sorted.add(walls);
		
		return sorted;
	}
	
	private void setQualifiedOption(Vector v) {
		qualifiedOptions = v;
	}
	
	@Override
	public Vector getPossibleOptions() {
		return qualifiedOptions;
	}
	
	protected int intersectionType = 1;
	protected Vector qualifiedOptions = new Vector();
	
	public VectorWithUndo armVector = new VectorWithUndo();
	
}
