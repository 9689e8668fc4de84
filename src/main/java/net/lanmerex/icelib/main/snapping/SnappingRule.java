package net.lanmerex.icelib.main.snapping;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

/**
 * The class SnappingRule is a rule class that defines how snappers should deal with snappees.
 * It has a Snappable snapper, a Snappable snappee, and a best fit snapping entity for each snappee
 * and snapper. It also has an internal vector of subrules.
 * 
 * when the getRuleQuality() function is run, is stores the best matching entities. 
 * The processRule() function is then responsible for computing the shift of a
 * snapper relative to the best snappee entity.
 */

public class SnappingRule implements Cloneable
{
  /** the SnapKey that describes the snapper properties */
  protected SnapKey mySnapKey;
  /** the SnapKey that describes the snappee properties */
  protected SnapKey otherSnapKey;

  /**
   * vector of rules that describe how this snapper reacts to snappees connected
   * to it.
   */
  protected Vector subRules;

  /**
   * the snapper used in the snapping transformation, if we're to the point
   * where there is a solution to be found
   */
  protected Snappable snapper;

  /**
   * the snappee used in the snapping transformation, if we're to the point
   * where there is a solution to be found
   */
  protected Snappable snappee;

  /**
   * our best fit snappee entity. This is a temporary guess at every step of the
   * search.
   */
  protected SnappingEntity bestSnappeeSnapEntity;

  /**
   * our best fit snapper entity. This is a temporary guess at every step of the
   * search.
   */
  protected SnappingEntity bestSnapperSnapEntity;

  /**
   * a temp variable used to store the current evaluation of the bestSnapperSnapEntity
   */
  protected float tempDistance;

  /** the current distance between the best snapping entities */
  protected float distance;

  /**
   * the center of the solution of the snapper. Similar to snapperCenter, but in
   * cases where a snapper has translated the solution, we have to check
   * relative to the solution center.
   */
  protected Point3f snapperSolutionCenter;

  /**
   * the center of the object based on its start point, ie a non-translated
   * snapper
   */
  protected Point3f snapperCenter;

  /**
   * a variable that describes how close two snapping points or edges need to be
   * to be considered snapping.
   */
  public static float qualityTreshold = 1.0f;

 /**
   * a variable that describes the distance of the quality rule, above which a 
   * rule is not applied.
   */
  public static float maxSnapDistance = 24 * 24 * 4;
  
  

  /**
    * a multiplier for the quality of a rule
    */

  public static float qualityMultiplier = 1.0f; 
 

  /**
   * the rule can have a description that is attached to it to describe what it
   * does in english.
   */
  protected static String description = "";

  /**
   * A higher value means a higher priority. setPriority takes an int, so a value set through it
   * has no fractional part.
   */
  protected float priority = 1.0f;

  private boolean active = true;

  /** The flag to point that current snapper should snap to panel after panel is snapped to something else*/
  private boolean worksurfaceSideSnapToPanel = false;

  /**
   * These hold the best pair while checkOtherRuleCoincidence runs nested rule evaluations, so the
   * pair can be restored afterwards.
   */
  private SnappingEntity bestSnappeeSnapEntityClone = null;
  private SnappingEntity bestSnapperSnapEntityClone = null;

  /**
   * create a blank rule based on a test snap key name and a test other snap key
   * name.
   * 
   * @param mySnapKeyName
   *          the string used to build the snapKey
   * @param otherSnapKeyName
   *          the string used to build the snapKey
   */
  public SnappingRule(String mySnapKeyName, String otherSnapKeyName)
  {
    // With this constructor subRules stays null, and getSubRules returns null.
    mySnapKey = new SnapKey(mySnapKeyName);
    otherSnapKey = new SnapKey(otherSnapKeyName);
  }

  /**
   * create a blank rule based on a test snap key name, a test other snap key
   * name and a priority.
   * 
   * @param mySnapKeyName
   *          the string used to build the snapKey
   * @param otherSnapKeyName
   *          the string used to build the snapKey
   * @param description
   *          not used
   * @param priority
   *          the priority of this rule 0.00 to 99999.0f or something like that.
   */
  public SnappingRule(String mySnapKeyName, String otherSnapKeyName,
      String description, float priority)
  {
    this.mySnapKey = new SnapKey(mySnapKeyName);
    this.otherSnapKey = new SnapKey(otherSnapKeyName);
    this.priority = priority;
  }

  /**
   * utility constructor.
   */
  public SnappingRule(String mySnapKeyName, String otherSnapKeyName,
      SnappingRule subRule)
  {
    mySnapKey = new SnapKey(mySnapKeyName);
    otherSnapKey = new SnapKey(otherSnapKeyName);
    subRules = new Vector();
    subRules.add(subRule);
  }

  /**
   * create a blank rule based on a test snap key name, a test other snap key
   * name and its subrules.
   * 
   * @param mySnapKeyName
   *          the name of a snap key for our object - expected form
   *          collection.prim.alignment.object.subobject
   * @param otherSnapKeyName
   *          the name of a snap key for some other object - expected form
   *          collection.prim.alignment.object.subobject
   * @param subRules
   *          the subRule Vector filled with its subRules
   */
  public SnappingRule(String mySnapKeyName, String otherSnapKeyName,
      Vector subRules)
  {
    mySnapKey = new SnapKey(mySnapKeyName);
    otherSnapKey = new SnapKey(otherSnapKeyName);
    this.subRules = subRules;
  }

  /**
   * create a blank rule based on a snap key, an other snap key and its subrules.
   * 
   * @param mySnapKey
   *          our snapkey
   * @param otherSnapKey
   *          the pivot snapkey
   * @param subRules
   *          the subRule Vector filled with its subRules
   */
  public SnappingRule(SnapKey mySnapKey, SnapKey otherSnapKey, Vector subRules)
  {
    this.mySnapKey = mySnapKey;
    this.otherSnapKey = otherSnapKey;
    this.subRules = subRules;
  }

  /**
   * create a blank rule based on a snap key, an other snap key, a description
   * and a priority.
   * 
   * @param mySnapKey
   *          our snapkey
   * @param otherSnapKey
   *          the pivot snapkey
   * @param description
   *          the text used to describe this rule, such as "pin to paper"
   * @param priority
   *          the priority of this rule 0.00 to 99999.0f or something like that.
   */
  public SnappingRule(SnapKey mySnapKey, SnapKey otherSnapKey,
      String description, float priority)
  {
    this.mySnapKey = mySnapKey;
    this.otherSnapKey = otherSnapKey;
    // description is static, so this changes the text reported by every rule, and it appears in
    // each rule name set by processRule.
    SnappingRule.description = description;
    this.priority = priority;
  }

  /**
   * create a copy of our rule with cloned snap keys; the snap entities,
   * snapper and snappee are shared with this rule.
   * 
   * @return an identical, but not same object as this
   */
  public Object clone()
  {
    // The centres are copied only when set. active, the worksurface flag and subRules are
    // copied as well.
    return buildClone(new SnappingRule((SnapKey) mySnapKey.clone(),
        (SnapKey) otherSnapKey.clone(), description, priority));
  }

  /**
   * Protected so subclasses can pass in their own instance and reuse this field copying.
   */
  protected SnappingRule buildClone(SnappingRule clone)
  {
    clone.bestSnappeeSnapEntity = bestSnappeeSnapEntity;
    clone.bestSnapperSnapEntity = bestSnapperSnapEntity;
    clone.distance = distance;
    clone.snappee = snappee;
    clone.snapper = snapper;
    clone.snapperCenter = snapperCenter == null ? null : new Point3f(snapperCenter);
    clone.snapperSolutionCenter = snapperSolutionCenter == null ? null : new Point3f(snapperSolutionCenter);
    clone.subRules = subRules;
    clone.active = active;
    clone.worksurfaceSideSnapToPanel = worksurfaceSideSnapToPanel;
    clone.tempDistance = tempDistance;
    clone.priority = priority;
    return clone;
  }

  /**
   * decide if our two snapkeys will work for this rule.
   * 
   * @param testMySnapKey
   *          trial snap key for our object
   * @param testOtherSnapKey
   *          trial snap key for a object we desire to snap to
   * @return true if they match
   */
  public boolean satisfied(SnapKey testMySnapKey, SnapKey testOtherSnapKey)
  {
    boolean satisfied = false;
    int compare = 0;
    // Both keys must match. A rule never matches on only one side.
    if (mySnapKey.match(testMySnapKey) && otherSnapKey.match(testOtherSnapKey))
      satisfied = true;
    return satisfied;
  }

  /**
   * decide if our other snapkey will work for this rule.
   * 
   * @param testOtherSnapKey
   *          trial snap key for a object we desire to snap to
   * @return true if they match
   */
  public boolean satisfied(SnapKey testOtherSnapKey)
  {
    if (otherSnapKey.match(testOtherSnapKey))
      return true;
    else
      return false;
  }

  /**
   * get the quality metric for this solution
   * 
   * @param snapper
   *          our object
   * @param snappee
   *          the object we want to snap relative to
   * @return a quality metric - 0.0 means perfect fit - float.MAX_VALUE means no
   *         fit at all
   */
  public float getRuleQuality(Snappable snapper, Snappable snappee)
  {
    return getRuleQuality(snapper, snappee, false);
  }

  /**
   * get the quality metric for this solution
   * 
   * @param snapper
   *          our object
   * @param snappee
   *          the object we want to snap relative to
   * @param reflect
   *          not used
   * @return a quality metric - 0.0 means perfect fit - float.MAX_VALUE means no
   *         fit at all
   */
  public float getRuleQuality(Snappable snapper, Snappable snappee,
      boolean reflect)
  {
    // This stores snapper, snappee, both centres and the best pair as side effects, and
    // processRule reads them. Distances are squared. A result of Float.MAX_VALUE means nothing
    // qualified, and the best pair from any earlier call is left in place.
    this.snappee = snappee;
    this.snapper = snapper;

    // by default we return max float so we don't apply
    // this rule in the app
    float minDistance = Float.MAX_VALUE;

    Vector snapInstances;
    Vector otherSnapInstances;
    SnappingEntity thisOne;

    WorldSnappingData mySnapData = snapper.getWorldSnapData();
    WorldSnappingData otherSnapData = snappee.getWorldSnapData();

    // set up the center points for our test object.
    snapperCenter = ((EntityObject) snapper).getBasePoint3f(); // relative to (0,0)
    // Only x and y are summed; z is always 0. For example, snapper base (10,5) with solution base
    // (100,200) gives (110,205,0).
    snapperSolutionCenter = new Point3f(snapperCenter.x
        + ((EntityObject) snapper).getSolution().getBasePoint3f().x, snapperCenter.y
        + ((EntityObject) snapper).getSolution().getBasePoint3f().y, 0);

    // get all SnapEntities with our key.
    snapInstances = mySnapData.getAllInstancesByKey(mySnapKey);

    // get all entities that have the other snapping key

    otherSnapInstances = otherSnapData.getAllInstancesByKey(otherSnapKey);

    for (Iterator otherSnapEens = otherSnapInstances.iterator(); otherSnapEens
        .hasNext();)
    {
      // iterate through them, pulling out otherEnt
      SnappingEntity otherEnt = (SnappingEntity) otherSnapEens.next();
      // Entities that are not free are skipped on both sides.
      if (otherEnt.isFree())
      {
        for (Iterator snapEens = snapInstances.iterator(); snapEens.hasNext();)
        {
          // iterate through them, pulling out thisEnt
          SnappingEntity thisEnt = (SnappingEntity) snapEens.next();

          // only try and snap to things not ourself
          if (otherEnt != thisEnt && thisEnt.isFree())
          {
        	// This measures from the snappee entity midpoint to the snapper owner's base point in
        	// world space, not to the snapper entity midpoint.
        	tempDistance = otherEnt.getWorldMidPoint3f().distanceSquared(
                ((EntityObject) thisEnt.getOwner()).getBasePointWorldSpace());

            // The cut-off is 1500 * qualityTreshold, which is about 38.7 units at the default 1.0.
            // The comparison is strict, so on a tie the pair found first stays.
            if (tempDistance < minDistance && tempDistance < (1500 * qualityTreshold ))
            {
              minDistance = tempDistance;
              thisOne = thisEnt;
              resetRelatedSnapFields(otherEnt, thisOne);
            }
          }
        } // end of snapper loop
      } // if otherEnt is free
    } // end of snappee loop

    return minDistance;
  }

  /**
   * get the quality metric for this solution using a global, fixed maxDistance
   * 
   * @param snapper
   *          our object
   * @param snappee
   *          the object we want to snap relative to
   * @param maxDistance
   *          max distance allowed for the rule, in forms of distance squared.
   * @return a quality metric - 0.0 means perfect fit - float.MAX_VALUE means no
   *         fit at all
   */
  public float getRuleQualitySnapEnts(Snappable snapper, Snappable snappee, float maxDistance)
  {
    // This measures midpoint to midpoint, and maxDistance is squared: for 24 units pass 576.
    // Unlike getRuleQuality, it leaves snapperCenter and snapperSolutionCenter untouched.
    this.snappee = snappee;
    this.snapper = snapper;

    // by default we return max float so we don't apply
    // this rule in the app
    float minDistance = Float.MAX_VALUE;

    Vector snapInstances;
    Vector otherSnapInstances;
    SnappingEntity thisOne;

    WorldSnappingData mySnapData = snapper.getWorldSnapData();
    WorldSnappingData otherSnapData = snappee.getWorldSnapData();

    // get all SnapEntities with our key.
    snapInstances = mySnapData.getAllInstancesByKey(mySnapKey);

    // get all entities that have the other snapping key

    otherSnapInstances = otherSnapData.getAllInstancesByKey(otherSnapKey);

    for (Iterator otherSnapEens = otherSnapInstances.iterator(); otherSnapEens
        .hasNext();)
    {
      // iterate through them, pulling out otherEnt
      SnappingEntity otherEnt = (SnappingEntity) otherSnapEens.next();
      if (otherEnt.isFree())
      {
        for (Iterator snapEens = snapInstances.iterator(); snapEens.hasNext();)
        {
          // iterate through them, pulling out thisEnt
          SnappingEntity thisEnt = (SnappingEntity) snapEens.next();

          if (thisEnt.isFree())
          {
        	tempDistance = otherEnt.getWorldMidPoint3f().distanceSquared(
                thisEnt.getWorldMidPoint3f());

            if (tempDistance < minDistance && tempDistance < maxDistance)
            {
              minDistance = tempDistance;
              thisOne = thisEnt;
              resetRelatedSnapFields(otherEnt, thisOne);
            }
          }
        } // end of snapper loop
      } // if otherEnt is free
    } // end of snappee loop

    return minDistance;
  }

  /**
   * process the rule based on the geometry we've found in the
   * getRuleQuality() function.
   * @param data the transform data to fill, or null to create a new one
   * @return the instructions to execute the JIT part of the transformation, 
   * if appropriate
   */
  public SnapTransformData processRule(SnapTransformData data)
  {

    // Precondition: both best entities are set, meaning a quality call found a pair. Otherwise the
    // dereferences below throw.
    if (data == null)
      data = new SnapTransformData();

    // set the snap data
    data.setBestSnappeeEnt(bestSnappeeSnapEntity);
    data.setBestSnapperEnt(bestSnapperSnapEntity);
    // The shift moves the snapper midpoint onto the snappee midpoint. For example, snappee
    // (10,0,0) and snapper (4,3,0) give a shift of (6,-3,0).
    float changeX = bestSnappeeSnapEntity.getWorldMidPoint3f().x
        - bestSnapperSnapEntity.getWorldMidPoint3f().x;
    float changeY = bestSnappeeSnapEntity.getWorldMidPoint3f().y
        - bestSnapperSnapEntity.getWorldMidPoint3f().y;
    float changeZ = bestSnappeeSnapEntity.getWorldMidPoint3f().z
        - bestSnapperSnapEntity.getWorldMidPoint3f().z;

    // This is a copy, so the transform data does not share the point object returned by the
    // entity.
    data.setSnapPoint(new Point3f(bestSnapperSnapEntity.getWorldMidPoint3f()));
    data.setSnapShiftX(changeX);
    data.setSnapShiftY(changeY);
    data.setSnapShiftZ(changeZ);

    data
        .setRuleName(this.mySnapKey.toString() + " - "
            + this.description);

    EntityObject ourObject = (EntityObject) bestSnapperSnapEntity.getOwner();
    EntityObject otherObject = (EntityObject) bestSnappeeSnapEntity.getOwner();

    // edge to edge: rotate so the edges face each other
    if ((bestSnappeeSnapEntity instanceof SnappingEdge)
        && (bestSnapperSnapEntity instanceof SnappingEdge))
    {
      // Adding pi turns the snapper edge to face opposite the snappee edge. For example, snappee 0
      // and snapper pi/2 give pi/2.
      float rotation = ((SnappingEdge) bestSnappeeSnapEntity).getEdgeRotation()
          - ((SnappingEdge) bestSnapperSnapEntity).getEdgeRotation();
      data.setSnapRotation(rotation + (float)Math.PI);

    }
    else
      data.setSnapRotation(get15DegreeSnapRotation(ourObject, otherObject));

    return data;

  }

  private float get15DegreeSnapRotation(EntityObject ourObject,
      EntityObject otherObject)
  {
    float rotation = 0;
    return rotation;
  }

  /**
   * get the internal hidden instructions that describe how to deal with
   * subsnappers.
   * 
   * @return the vector of subrules
   */
  public Vector getSubRules()
  {
    return subRules;
  }

  /**
   * get the snapKey that describes the snapper info for this rule.
   * 
   * @return mySnapKey which describing snapper surface.
   */
  public SnapKey getMySnapKey()
  {
    return mySnapKey;
  }

  /**
   * return the snapkey that describes the snappee info for this rule
   * 
   * @return otherSnapKey which describing snappee surface.
   */
  public SnapKey getOtherSnapKey()
  {
    return otherSnapKey;
  }

  public String toString()
  {
    return "\nRule: priority: " + priority + " " + this.hashCode() + " "
        + mySnapKey + " - " + otherSnapKey;
  }

  /**
   * get the local, agreed upon description for this rule.
   * 
   * @return the description string.
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * set the description for this rule.
   * 
   * @param description
   *          The description to set.
   */
  public void setDescription(String description)
  {
    SnappingRule.description = description;
  }

  /**
   * get the priority for this rule.
   * 
   * @return the priority
   */
  public float getPriority()
  {
    return priority;
  }

  /**
   * set the priority for this rule.
   * 
   * @param priority
   *          a value between 0.00 and 99999 or so.
   */
  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  /**
   * see if this rule is active in the snapper
   * 
   * @return active true if active. false implies this rule will not be used in
   *         the snapping engine.
   */
  public boolean isActive()
  {
    return active;
  }

  /**
   * set the active flag for this rule.
   * 
   * @param active
   *          active true if active. false implies this rule will not be used in
   *          the snapping engine.
   */
  public void setActive(boolean active)
  {
    this.active = active;
  }

  public void setWorksurfaceSideSnapToPanel(boolean worksurfaceSideSnapToPanel)
  {
	 
	 this.worksurfaceSideSnapToPanel = worksurfaceSideSnapToPanel;
  }

  public boolean isWorksurfaceSideSnapToPanel()
  {
    return this.worksurfaceSideSnapToPanel;
  }

  /**
   * Returns the distance divided by 10 once for each other snap set rule whose best pair lies
   * coincident, other than the pair under test. For example, 1000 with two such rules returns 10.
   * A lower value wins, so coincidences favour this candidate.
   */
  protected float checkOtherRuleCoincidence(Snappable snapper, Snappable snappee, 
		  SnappingEntity bestSnapperSnapEntityFull, SnappingEntity bestSnappeeSnapEntityFull, float distance)
  {
	  // The reset must come before processRule below, which builds the children's trial transform
	  // from this pair.
	  saveRelatedSnapFileds();
	  this.resetRelatedSnapFields(bestSnappeeSnapEntityFull, bestSnapperSnapEntityFull);
	  float realDistance = distance;
	  
	  // here if the snapper is snap set containing worksurface
	  if (distance < Float.MAX_VALUE)
	  {
		  if ((snapper instanceof SnapSetEntity)&&(((SnapSetEntity)snapper).hasWorksurfaceInside()))
		  {
			  // check for other parts lying each other
			  ((SnapSetEntity)snapper).setSnapMatrixForChildren(processRule(null));
			  SnappingRule relatedRule = null;
			  Collection rules = ((SnapSetEntity)snapper).getSnapSetSnappingRules();
			  Iterator rulesIter = rules.iterator();
			  while (rulesIter.hasNext())
			  {
				  SnappingRule nextRule = (SnappingRule) rulesIter.next();
				  // The threshold is maxSnapDistance, which is 24 * 24 * 4 = 2304, a squared
				  // distance of 48 units.
				  if (nextRule.getRuleQuality(snapper, snappee, false) < SnappingRule.maxSnapDistance)
				  {
					  SnapTransformData transformData = nextRule.processRule(null);
					  SnappingEntity bestSnappeeFull = transformData.getBestSnappeeEnt();
					  SnappingEntity bestSnapperFull = transformData.getBestSnapperEnt();

					  // skip the pair being checked itself
					  if ((bestSnappeeFull != bestSnappeeSnapEntityFull || 
						  bestSnapperFull != bestSnapperSnapEntityFull) &&
						  (bestSnappeeFull.coincidentalWith(bestSnapperFull) || bestSnapperFull.coincidentalWith(bestSnappeeFull)))
					  {
						  realDistance /= 10;
					  }
				  }
			  }
			  ((SnapSetEntity)snapper).setSnapMatrixForChildren(null);
		  }

		  
	  }

	  // Puts back the best pair saved on entry, since the reset above replaced it.
	  restoreRelatedSnapFields();
	  return realDistance;
  }
  
  protected void restoreRelatedSnapFields()
  {
	  bestSnappeeSnapEntity = bestSnappeeSnapEntityClone;
	  bestSnapperSnapEntity = bestSnapperSnapEntityClone;
  }

  protected void resetRelatedSnapFields(SnappingEntity bestSnappeeSnapEntity, SnappingEntity bestSnapperSnapEntity)
  {
	  this.bestSnappeeSnapEntity = bestSnappeeSnapEntity;
	  this.bestSnapperSnapEntity = bestSnapperSnapEntity;
  }

  /**
   * Only one pair is saved. A second save before a restore overwrites the first.
   */
  protected void saveRelatedSnapFileds()
  {
	  bestSnappeeSnapEntityClone = bestSnappeeSnapEntity;
	  bestSnapperSnapEntityClone = bestSnapperSnapEntity;
  }
  
}
